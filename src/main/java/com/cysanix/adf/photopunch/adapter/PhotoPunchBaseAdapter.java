package com.cysanix.adf.photopunch.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cysanix.adf.photopunch.utils.RecycleUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base for the app's list adapters. It holds the data list and the inflated rows, and it can
 * release the rows' images without the activity being destroyed.
 */
public abstract class PhotoPunchBaseAdapter extends BaseAdapter {

	private boolean bRecycled = false;
	protected Activity mContext;
	protected LayoutInflater mInflater;
	protected ArrayList mDataList;
	protected boolean bLock = false;
	/**
	 * Subclasses add each inflated row here. Entries are never removed, and get() returns null
	 * once a row has been collected.
	 */
	protected List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();

	public PhotoPunchBaseAdapter(Activity context) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
	}

	/**
	 * Activity가 kill되지 않으면서 image를 release하는 함수
	 */
	public void recycle() {
		Iterator<WeakReference<View>> it = mRecycleList.iterator();
		while (it.hasNext()) {
			WeakReference<View> v = it.next();
			RecycleUtils.recursiveRecycle(v.get());
		}
		// The list is the same object passed to setData or appendData, so the caller's list is
		// emptied too.
		if (mDataList != null)
			mDataList.clear();
		bRecycled = true;
	}

	/**
	 * recycle 여부
	 * 
	 * @return 불완전한 image를 가지고 있을 수 있다.
	 */
	public boolean isRecycled() {
		return bRecycled;
	}

	/**
	 * 아답터에서 사용할 데이터리스트를 채우는 함수
	 * 
	 * @param datalist
	 *            아답터의 데이터리스트
	 */
	public void setData(ArrayList datalist) {
		this.bRecycled = false;
		// The list is kept by reference, not copied. Later changes on either side are seen by
		// both.
		this.mDataList = datalist;
	}

	/**
	 * 데이터리스트의 지정한 위치에 객체를 추가하는 함수
	 * @param obj 추가할 객체
	 * @param index 추가할 위치
	 */
	public void addDataAtIndex(Object obj, int index){
		// Requires setData or appendData to have run first; the list is not created here.
		this.mDataList.add(index, obj);
	}
	/**
	 * 아답터에서 사용할 데이터리스트를 채우는 함수
	 * 
	 * @param datalist
	 *            아답터의 데이터리스트
	 */
	public void appendData(ArrayList datalist) {
		if (this.mDataList == null)
			setData(datalist);
		else
			this.mDataList.addAll(datalist);
	}
	
	
	/**
	 * 아답터의 데이터 객체를 반환하는 함수
	 */
	public ArrayList getData() {
		return this.mDataList;
	}

	/**
	 * 데이터리스트의 현재사이즈를 리턴한다.
	 * 
	 * @return 데이터 리스트 size
	 */
	public int getDataCount() {
		return this.mDataList == null ? 0 : this.mDataList.size();
	}

	@Override
	public int getCount() {
		return this.mDataList == null ? 0 : this.mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this does not check for a null list, so it must only be called after
		// data is set.
		return this.mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public int getLoadedViewCount() {
		return mRecycleList.size();
	}	
	
	public View getLoadedViewAt(int index) {
		// May return null if the row has been collected.
		return mRecycleList.get(index).get();
	}

	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);

}
