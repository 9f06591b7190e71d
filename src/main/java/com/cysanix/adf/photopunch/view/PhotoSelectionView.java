/*
 * Abstract panel of source buttons: subclasses name a layout, a cancel button and parallel arrays
 * of button IDs and broadcast actions. Each constructor, outside the layout editor, calls
 * initChild and then initialize, which inflates the layout into this LinearLayout and attaches one
 * shared click listener. A tap on item i broadcasts action i with the broadcast.id extra and hides
 * the panel when bDisappear is set; cancel only hides it.
 */
package com.cysanix.adf.photopunch.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 사진 가져오기 목록 화면
 */
public abstract class PhotoSelectionView extends LinearLayout
{
	/**
	 * Sent with every item broadcast as broadcast.id so receivers can tell panels apart; it is 0
	 * unless set.
	 */
	private 	int			broadcastID;
	private 	int			itemCount;
	/**
	 * initialize sets it to true; subclasses clear it after super() to keep the panel shown.
	 */
	private 	boolean		bDisappear;
	private 	View[] 		items;
	private		int[]		resourceIDs;
	private 	String[]	intentMessages;
	protected 	View 	cancelButton;

	public int getBroadcastID()
	{
		return broadcastID;
	}

	public void setBroadcastID(int broadcastID)
	{
		this.broadcastID = broadcastID;
	}

	public boolean isDisappear()
	{
		return bDisappear;
	}


	public void setDisappear(boolean bDisappear)
	{
		this.bDisappear = bDisappear;
	}


	public PhotoSelectionView(Context context)
	{
		super(context);
		if (isInEditMode() == false)
		{
			// initChild must come first because initialize reads the arrays it fills; both run
			// before subclass field initializers and constructor bodies.
			initChild();
			initialize();
		}
	}
	
	public PhotoSelectionView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		if (isInEditMode() == false)
		{
			initChild();
			initialize();
		}
	}
	
	/******************************************************************************************
	 * child init 구현 함수
	 */
	protected abstract int getRootViewID();
	protected abstract int getCancelViewID();
	protected abstract int getItemCount();
	protected abstract int[] getResourceIDs();
	protected abstract String[] getIntentMessages();
	protected abstract void initChild();
	/******************************************************************************************/
	
	
	/**
	 * 초기화 작업
	 */
	private void initialize()
	{
		itemCount 			= getItemCount();
		resourceIDs 		= getResourceIDs();
		intentMessages	 	= getIntentMessages();
		bDisappear			= true;
		
		if (itemCount != resourceIDs.length){}  
		if (itemCount != intentMessages.length){}  	
		
		LayoutInflater		inflater
			= (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
		inflater.inflate(getRootViewID(), this);
		
		// resourceIDs and intentMessages need at least itemCount entries, and each ID must exist
		// in the inflated layout, otherwise findViewById returns null and setOnClickListener
		// throws.
		items = new View[itemCount];
		for (int i=0; i<itemCount; i++ )
		{
			items[i] = findViewById(resourceIDs[i]);
			items[i].setOnClickListener(clickListener);
		}
		cancelButton = findViewById(getCancelViewID());
		cancelButton.setOnClickListener(clickListener);
	}
	
	/**
	 * A field initializer runs before the constructor body, so this listener exists by the time
	 * initialize attaches it.
	 */
	private OnClickListener clickListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			for(int i=0; i<itemCount; i++)
			{
				if (v == items[i])
				{
					Intent	intent = new Intent(intentMessages[i]);
					intent.putExtra("broadcast.id", broadcastID);
					getContext().sendBroadcast(intent);
					
					if(bDisappear)
					{
						// INVISIBLE keeps the panel's space in its parent, unlike GONE.
						setVisibility(View.INVISIBLE);
					}
					return;
				}
			}

			if(v == cancelButton)
			{
				if(bDisappear)
				{
					setVisibility(View.INVISIBLE);
				}
			}
		}
	};
}
