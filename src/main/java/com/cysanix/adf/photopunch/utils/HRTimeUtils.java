package com.cysanix.adf.photopunch.utils;

import java.util.Locale;

/**
 * 
 * 시간 표시 유틸 클래서
 */
public class HRTimeUtils {
	private String mLocale = "";
	/**
	 * Row 0 is seconds, 1 minutes, 2 hours, 3 yesterday. Column 0 fills the first result element,
	 * column 1 the plural unit and column 2 the singular unit.
	 */
	private String[][] mTimeText = null;
	/**
	 * All units count seconds (SECOND is 1), so makeHRTime expects an elapsed time in seconds, not
	 * milliseconds.
	 */
	private static final long SECOND = 1;
	private static final long MINUTE = 60 * SECOND;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;
	private static final long YESTERDAY = 2 * DAY;
	private static final long WEEK = 7 * DAY;
	/**
	 * MONTH is a flat 30 days and YEAR a flat 365 days, with no calendar lookup.
	 */
	public static final long MONTH = 30 * DAY;
	private static final long YEAR = 365 * DAY;

	private static HRTimeUtils mInstance = null;

	/**
	 * 시간 표시 클래스의 Singleton 인스턴스를 가져온다.
	 * 
	 * @return 시간 표시 클래스 Singleton 인스턴스
	 */

	public static synchronized HRTimeUtils getInstance() {
		if (mInstance == null) {
			mInstance = new HRTimeUtils();
			mInstance.init();
		}
		return mInstance;
	}

	/**
	 * 초기화
	 */
	private void init() {
		Locale l = Locale.getDefault();
		mLocale = l.getLanguage();
		if ("ko".equals(mLocale)) {
			String[][] time1 = { { "방금", "초", "초" }, { "분 전", "분", "분" }, { "시간 전", "시간", "시간" }, { "어제", "어제", "어제" }, { "", "요일" }, { "", "" }, { "", "" } };
			mTimeText = time1;
		} else {
			String[][] time = { { "Just now", "secs", "sec" }, { " minutes ago", "mins", "min" }, { " hours ago", "hours", "hour" }, { "Yesterday at ", "days", "day" }, { "", "" }, { "", "" }, { "", "" } };
			mTimeText = time;
		}
	}

	/**
	 * time 해당 time 의 표시 형식을 0번 index 는 방금 , 어제 , 요일, 월, 년. 1번 index 에는 월=month, 주=week,
	 * 날짜=day, 시간=hour, 분=min, 초=sec
	 * 
	 * @param time
	 * @return String[]
	 */
	public String[] makeHRTime(long time) {
		String[] result = null;

		if (time < MINUTE) {
			result = makeSecond(time);
		} else if (time < HOUR) {
			result = makeMinute(time);
		} else if (time < DAY) {
			result = makeHour(time);
		} else if (time < WEEK) {
			result = makeDay(time);
		} else if (time < MONTH) {
			result = makeWeek(time);
		} else if (time < YEAR) {
			result = makeMonth(time);
		} else {
			result = makeOther(time);
		}
		return result;
	}

	/**
	 * timedifferent 초 기반으로 시간 표시 형식을 작성
	 * 
	 * @param timedifferent
	 * @return String[]
	 */

	private String[] makeSecond(long timedifferent) {
		String[] result = null;
		// time is below MINUTE here, so the int cast cannot overflow. The first element is the
		// same whatever the count.
		int timediff = (int) (timedifferent / SECOND);
		if (timediff == 1) {
			result = new String[] { mTimeText[0][0], timediff + mTimeText[0][2] };
		} else {
			result = new String[] { mTimeText[0][0], timediff + mTimeText[0][1] };
			// 1초미만이면 0초
		}

		return result;
	}

	/**
	 * timedifferent 분 기반으로 시간 표시 형식을 작성
	 * 
	 * @param timedifferent
	 * @return String[]
	 */

	private String[] makeMinute(long timedifferent) {
		String[] result = null;
		int timediff = (int) (timedifferent / MINUTE);
		if (timediff == 1) {
			result = new String[] { timediff + mTimeText[1][0], timediff + mTimeText[1][2] };
		} else {
			result = new String[] { timediff + mTimeText[1][0], timediff + mTimeText[1][1] };
		}
		return result;
	}

	/**
	 * timedifferent 시간 기반으로 시간 표시 형식을 작성
	 * 
	 * @param timedifferent
	 * @return String[]
	 */
	private String[] makeHour(long timedifferent) {
		String[] result = null;

		int timediff = (int) (timedifferent / HOUR);
		if (timediff == 1) {
			result = new String[] { timediff + mTimeText[2][0], timediff + mTimeText[2][2] };
		} else {
			result = new String[] { timediff + mTimeText[2][0], timediff + mTimeText[2][1] };
		}
		return result;
	}

	/**
	 * posttime 전날 기반으로 시간 표시 형식을 작성
	 * 
	 * @param posttime
	 * @return String[]
	 */
	private String[] makeYesterday(long posttime) {

		System.currentTimeMillis();
		String[] result = null;
		int timediff = (int) (posttime / HOUR);
		if (timediff == 1) {
			result = new String[] { timediff + mTimeText[3][0], timediff + mTimeText[3][2] };
		} else {
			result = new String[] { timediff + mTimeText[3][0], timediff + mTimeText[3][1] };
		}

		return result;
	}

	/**
	 * posttime 일 기반으로 시간 표시 형식을 작성
	 * 
	 * @param posttime
	 * @return String[]
	 */
	private String[] makeDay(long posttime) {
		String[] result = null;
		int timediff = (int) (posttime / DAY);
		if (timediff == 1) {
			result = new String[] { timediff + " day ago", timediff + "day" };
		} else {
			result = new String[] { timediff + " days ago", timediff + "days" };
		}
		return result;
	}

	/**
	 * posttime 주 기반으로 시간 표시 형식을 작성
	 * 
	 * @param posttime
	 * @return String[]
	 */
	private String[] makeWeek(long posttime) {
		String[] result = null;
		// 7 to 29 days map to 1 to 4 weeks, e.g. 20 days is 1,728,000 s / 604,800 = 2 weeks.
		int timediff = (int) (posttime / WEEK);
		if (timediff == 1) {
			result = new String[] { timediff + " week ago", timediff + " week" };
		} else {
			result = new String[] { timediff + " weeks ago", timediff + " weeks" };
		}
		return result;
	}

	/**
	 * posttime 월 기반으로 시간 표시 형식을 작성
	 * 
	 * @param posttime
	 * @return String[]
	 */
	private String[] makeMonth(long posttime) {
		String[] result = null;
		// 30 to 364 days map to 1 to 12 months, e.g. 59 days is 5,097,600 s / 2,592,000 = 1 month.
		int timediff = (int) (posttime / MONTH);
		if (timediff == 1) {
			result = new String[] { timediff + " month ago", timediff + " month" };
		} else {
			result = new String[] { timediff + " months ago", timediff + " months" };
		}
		return result;
	}

	/**
	 * 그 외의 경우 빈 표시 형식을 반환
	 * 
	 * @param posttime
	 * @return String[]
	 */
	private String[] makeOther(long posttime) {
		String[] result = new String[] { "", "" };
		return result;
	}
}
