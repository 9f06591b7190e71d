/*
 * Shows a full-screen overlay with either the main guide or a step-by-step punch guide, and
 * records in shared preferences that the guide was shown. needQuickGuide reads that record, which
 * defaults to true, so callers can decide whether to build the view. init writes false for the
 * matching guide as soon as the view is built. Each tap on the punch guide advances one step
 * through drawBallon; a tap on the main guide hides the view.
 */
package com.cysanix.adf.photopunch.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.cysanix.adf.photopunch.R;

public class TutorialView extends FrameLayout{
	public static final int MAIN = 0;
	public static final int PUNCH = 1;
	/**
	 * drawBallon handles steps 0 to 3, so the punch guide takes four taps.
	 */
	private static final int PUNCH_PAGE_STEP = 4; 
	private static final String QUICKGUIDE_KEY = "quickguide";
	private static final String QUICKGUIDE_MAIN = "mainguide";
	private static final String QUICKGUIDE_PUNCH = "punchguide";
	private int mType = MAIN;
	private int mPunchStep = 0;
	
	public TutorialView(Context context, int type) {
		super(context);
		mType = type;
		init(mType);
	}
	
	/**
	 * Inflates the layout again into this view and re-records the guide; mPunchStep is not reset.
	 */
	public void initialize() {
		init(mType);	
	}
	
	private void init(int type) {
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setLayoutParams(params);
		int resourceID = R.layout.tutorial_main_view;
		switch (type) {
		case PUNCH:
			resourceID = R.layout.tutorial_image_seg_view;
			// Stores false at build time, so needQuickGuide returns false for this guide from then
			// on.
			saveQuickGuideInfo(getContext(), PUNCH, false);
			break;
		// Any type other than PUNCH uses the main layout and records the main guide.
		case MAIN:
		default:
			saveQuickGuideInfo(getContext(), MAIN, false);
			break;
		}
		li.inflate(resourceID, this);
		
		setOnClickListener(new OnClickListener() {    
			public void onClick(View arg0) {
				// Trace: taps one to four call drawBallon with 0, 1, 2 and 3, and step 3 hides the
				// view. A tap on the main guide hides it at once.
				if (mType == PUNCH && mPunchStep < PUNCH_PAGE_STEP) {
					drawBallon(mPunchStep++);
				}else{
					setVisibility(GONE);
				}
			}
		});
	}

	
	private void drawBallon(int step) {
		switch(step){
			case 0:
				findViewById(R.id.step0).setVisibility(View.GONE);
				findViewById(R.id.step1).setVisibility(View.VISIBLE);
				break;
			case 1:
				findViewById(R.id.step1).setVisibility(View.GONE);
				findViewById(R.id.step2).setVisibility(View.VISIBLE);
				break;
			case 2:
				findViewById(R.id.step2).setVisibility(View.GONE);
				findViewById(R.id.step3).setVisibility(View.VISIBLE);
				break;
			case 3:
				findViewById(R.id.step3).setVisibility(View.GONE);
				setVisibility(GONE);
				break;
		}
	}
	
	/**
	 * setOff is stored as given. A key other than PUNCH or MAIN writes nothing but still commits.
	 * Returns commit's success flag.
	 */
	private boolean saveQuickGuideInfo(Context context, int key, boolean setOff) {
		SharedPreferences.Editor editor = context.getSharedPreferences(QUICKGUIDE_KEY, Context.MODE_PRIVATE).edit();
		
		if (key == PUNCH)
			editor.putBoolean(QUICKGUIDE_PUNCH, setOff);
		else if (key == MAIN)
			editor.putBoolean(QUICKGUIDE_MAIN, setOff);
		
		return editor.commit();
	}
	
	/**
	 * A missing entry reads as true, meaning the guide should be shown. Any key other than PUNCH
	 * reads the main flag.
	 */
	public static boolean needQuickGuide(Context context, int key){
		SharedPreferences session = context.getSharedPreferences(QUICKGUIDE_KEY, Context.MODE_PRIVATE);
		boolean ret;
		if (key == PUNCH) {
			ret = session.getBoolean(QUICKGUIDE_PUNCH, true);
		} else
			ret = session.getBoolean(QUICKGUIDE_MAIN, true);
		return ret;
	}
	

}
