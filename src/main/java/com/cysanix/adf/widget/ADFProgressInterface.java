package com.cysanix.adf.widget;

public interface ADFProgressInterface {
	/**
	 * show progress 가 끝난후의 상태
	 * 이상태가 show progress 가 이루어진 이후 위젯의 상태를 결정한다.
	 * @param bShow : bShow true : show progress
	 * 				  bShow false: progress 완료후 위젯상태
	 */
	void showProgress(boolean bShow);
	/**
	 * Used for append loads: true before getMoreData runs, false after it finishes or is
	 * cancelled.
	 */
	void showProgressMore(boolean bShow);
}
