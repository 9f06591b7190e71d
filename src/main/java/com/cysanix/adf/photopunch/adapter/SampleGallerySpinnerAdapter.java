/*
 * Labels every row of an ArrayAdapter of categories, closed or opened, with the category's name
 * field instead of its toString().
 */
package com.cysanix.adf.photopunch.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cysanix.adf.photopunch.protocol.item.Categories;

/**
 * Shows the sample background categories by name in the gallery's spinner.
 */
public class SampleGallerySpinnerAdapter extends ArrayAdapter<Categories> {

	public SampleGallerySpinnerAdapter(Context context, int textViewResourceId, Categories[] objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return setName(super.getView(position, convertView, parent), position);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return setName(super.getDropDownView(position, convertView, parent), position);
	}

	/**
	 * Reuses the row the superclass built and replaces its text, so the row layout's root must be
	 * a TextView for the cast.
	 */
	private View setName(View view, int position) {
		((TextView) view).setText(getItem(position).name);
		return view;
	}
}
