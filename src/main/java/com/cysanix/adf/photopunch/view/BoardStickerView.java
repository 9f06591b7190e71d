/*
 * Shows a grid of stickers for one category at a time, chosen by five category buttons. Tapping a
 * different button moves the selected state, stores the new category key in mCategory and asks the
 * AsyncDataLoader to reload. This view is both the loader's data source, through getData, and its
 * progress target, through showProgress. getData requests the sticker list for the current
 * mCategory, and contentChanged turns the result into a fresh BoardStickerAdapter, reporting a
 * ProtocolException with a popup. The first load runs at the end of init with the default
 * category.
 */
package com.cysanix.adf.photopunch.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.cysanix.adf.photopunch.R;
import com.cysanix.adf.photopunch.adapter.BoardStickerAdapter;
import com.cysanix.adf.photopunch.protocol.GetStickerListResponse;
import com.cysanix.adf.photopunch.protocol.item.Stickers;
import com.cysanix.adf.photopunch.utils.PhotoPunchProtocolUtils;
import com.cysanix.adf.utils.LogU;
import com.cysanix.adf.utils.http.ProtocolException;
import com.cysanix.adf.widget.ADFProgressInterface;
import com.cysanix.adf.widget.AsyncDataInterface;
import com.cysanix.adf.widget.AsyncDataLoader;

import java.util.ArrayList;

public class BoardStickerView extends LinearLayout 
	implements AsyncDataInterface, ADFProgressInterface {

	protected String TAG = BoardStickerView.class.getSimpleName();

	private GridView mListView;
	private BoardStickerAdapter mAdapter;

	/**
	 * These are the category keys passed to the sticker request, and each button maps to one of
	 * them.
	 */
	private static final String FACE = "FACEACCESSORY";
	private static final String EFFECT = "NEWEFFECTS";
	private static final String WORD = "NEWWORDS";
	private static final String SEASON = "SEASON";
	private static final String HILARIOUS = "HILARIOUS";

	// 최초 디폴트 카테고리
	private String mCategory = HILARIOUS;

	/**
	 * Progress indicator inside the inflated layout, toggled by showProgress.
	 */
	private View mProgress;

	private View mFaceButton;
	private View mEffectButton;
	private View mWordButton;
	private View mSeasonButton;
	private View mHilariousButton;

	/**
	 * The listener works in two passes. The first pass returns early when the tapped button
	 * already matches mCategory; otherwise it clears the current button's selection. The second
	 * pass selects the tapped button and switches mCategory. For example, with HILARIOUS current,
	 * tapping the word button deselects mHilariousButton, selects mWordButton, sets NEWWORDS and
	 * reloads. Tapping the hilarious button again returns before any reload.
	 */
	private OnClickListener mClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			if (mCategory .equals(FACE)) {
				if (v == mFaceButton) {
					return; // 같은 버턴이면 리로드 하지 않는다.
				} else {
					mFaceButton.setSelected(false);
				}
			} else if (mCategory .equals(EFFECT)) {
				if (v == mEffectButton) {
					return;
				} else {
					mEffectButton.setSelected(false);
				}
			} else if (mCategory .equals(WORD)) {
				if (v == mWordButton) {
					return;
				} else {
					mWordButton.setSelected(false);
				}
			} else if (mCategory .equals(SEASON)) {
				if (v == mSeasonButton) {
					return;
				} else {
					mSeasonButton.setSelected(false);
				}
			} else if (mCategory.equals(HILARIOUS)) {
				if (v == mHilariousButton) {
					return;
				} else {
					mHilariousButton.setSelected(false);
				}
			}

			if (v == mFaceButton) {
				mFaceButton.setSelected(true);
				mCategory = FACE;
			} else if (v == mEffectButton) {
				mEffectButton.setSelected(true);
				mCategory = EFFECT;
			} else if (v == mWordButton) {
				mWordButton.setSelected(true);
				mCategory = WORD;
			} else if (v == mSeasonButton) {
				mSeasonButton.setSelected(true);
				mCategory = SEASON;
			} else if (v == mHilariousButton) {
				mHilariousButton.setSelected(true);
				mCategory = HILARIOUS;
			}

			// getData reads mCategory, so the category has to be switched before this call.
			mLoader.asyncLoadData();

		}
	};

	/**
	 * Assigned in init. The click listener depends on it being set before any tap arrives.
	 */
	private AsyncDataLoader mLoader;

	public BoardStickerView(Context context) {
		super(context);
		init();
	}

	public BoardStickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	protected void init() {
		LayoutInflater li = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View layout = li.inflate(R.layout.boardsticker_view, this);
		mListView = (GridView) layout.findViewById(R.id.listview);
		mFaceButton = layout.findViewById(R.id.facebutton);
		mEffectButton = layout.findViewById(R.id.effectbutton);
		mWordButton = layout.findViewById(R.id.wordbutton);
		mSeasonButton = layout.findViewById(R.id.seasonbutton);
		mHilariousButton = layout.findViewById(R.id.hilariousbutton);

		// Matches the default mCategory, so the button state agrees with the first load.
		mHilariousButton.setSelected(true);

		mFaceButton.setOnClickListener(mClickListener);
		mEffectButton.setOnClickListener(mClickListener);
		mWordButton.setOnClickListener(mClickListener);
		mSeasonButton.setOnClickListener(mClickListener);
		mHilariousButton.setOnClickListener(mClickListener);

		mProgress = layout.findViewById(R.id.view_progressBar);

		// This view is passed as both arguments, the data interface and the progress interface.
		mLoader = new AsyncDataLoader(this, this);

		// This is the initial load for the default category. It runs only after every button and
		// mProgress have been found.
		mLoader.asyncLoadData();
	}

	/**
	 * Reads mCategory at call time, so the request reflects the most recently tapped button. A
	 * failed request surfaces as a thrown ProtocolException.
	 */
	@Override
	public Object getData() throws ProtocolException {
		Object response = PhotoPunchProtocolUtils.getInstance().sticker(
				mCategory, 0, null);
		return response;
	}

	/**
	 * Returns null, as this view loads no further pages.
	 */
	@Override
	public Object getMoreData() throws ProtocolException {
		return null;
	}

	@Override
	public void contentChanged(Object content) {

		// The exception is logged and shown as a network-error popup, then falls through to the
		// empty-adapter branch below.
		if (content != null && content instanceof ProtocolException) {
			LogU.e(TAG,
						"ProtocolException occured!! (message:"
								+ ((ProtocolException) content).getMessage()
								+ ")");
			PhotoPunchPopup.createOKPopup(R.string.notice_title,
					R.array.networkerror_message_array, null).show(this);
		}

		// Any other non-null object is cast to GetStickerListResponse. The context must be an
		// Activity for the adapter cast to succeed.
		if (content != null && !(content instanceof ProtocolException)) {
			GetStickerListResponse res = (GetStickerListResponse) content;
			ArrayList<Stickers> list = res.stickers;
			mAdapter = new BoardStickerAdapter((Activity) getContext());
			mAdapter.setData(list);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter = new BoardStickerAdapter((Activity) getContext());
			mListView.setAdapter(mAdapter);
		}
	}

	/**
	 * Nothing to append, since getMoreData supplies no page.
	 */
	@Override
	public void contentAppended(Object content) {
	}

	/**
	 * Uses GONE rather than INVISIBLE, so the hidden indicator takes no layout space.
	 */
	@Override
	public void showProgress(boolean bshow) {

		if (bshow) {
			mProgress.setVisibility(View.VISIBLE);
		} else {
			mProgress.setVisibility(View.GONE);
		}

	}

	@Override
	public void showProgressMore(boolean bshow) {
	}

}
