/*
 * Extends ArrayAdapter to restyle each newly created row as a single-line, marquee-ellipsized,
 * black TextView. List rows get text size 16 and dropdown rows get 20, both in the default sp
 * unit. Padding is optional: setPadding and setDropDownPadding store the values and raise a flag,
 * and getView or getDropDownView applies them only when that flag is set.
 */
package com.garravan.android.ambiscience.puresleeplite.app;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

class MyAdapter extends ArrayAdapter<String> {

	/**
	 * While false, rows keep the padding from their layout resource.
	 */
	boolean mPaddingSet = false;
	int mLeftPadding,mTopPadding,mRightPadding,mBottomPadding;

	boolean mDropdownPaddingSet;
	int mDropdownLeftPadding,mDropdownTopPadding,mDropdownRightPadding,mDropdownBottomPadding;

	public MyAdapter(Context context, int textViewResourceId, String[] objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		View returnView = super.getView(pos, convertView, parent);
		// Styling runs only when the superclass made a new view instead of reusing convertView,
		// since a reused view already carries it. Padding set later therefore reaches only rows
		// created after the call.
		if (returnView != null && returnView instanceof TextView && returnView != convertView) {
			TextView listItem = (TextView) returnView;
			listItem.setSingleLine();
			listItem.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			listItem.setTextColor(Color.BLACK);
			listItem.setTextSize(16);

			if (mPaddingSet) {
				listItem.setPadding(mLeftPadding, mTopPadding, mRightPadding, mBottomPadding);
			}
		}
		return returnView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View returnView = super.getDropDownView(position, convertView, parent);
		// Dropdown rows follow the same create-only rule, with their own padding set.
		if (returnView != null && returnView instanceof TextView && returnView != convertView) {
			TextView listItem = (TextView) returnView;
			listItem.setSingleLine();
			listItem.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			listItem.setTextColor(Color.BLACK);
			listItem.setTextSize(20);
			if (mDropdownPaddingSet) {
				listItem.setPadding(mDropdownLeftPadding, mDropdownTopPadding, mDropdownRightPadding, mDropdownBottomPadding);
			}
		}
		return returnView;
	}

	/**
	 * Takes effect only for rows created after this call, because recycled rows are skipped in
	 * getView.
	 */
	public void setPadding(int left, int top, int right, int bottom) {
		mLeftPadding = left;
		mTopPadding = top;
		mRightPadding = right;
		mBottomPadding = bottom;
		mPaddingSet = true;
	}

	public void setDropDownPadding(int left, int top, int right, int bottom) {
		mDropdownLeftPadding = left;
		mDropdownTopPadding = top;
		mDropdownRightPadding = right;
		mDropdownBottomPadding = bottom;
		mDropdownPaddingSet = true;
	}
}
