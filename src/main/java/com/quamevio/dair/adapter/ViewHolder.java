/*
 * Caches the child views of one row by resource id, so an adapter looks each one up once with
 * addView and then fetches it through typed getters.
 */
package com.quamevio.dair.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
	View parent;
	SparseArray<View> array;

	public ViewHolder(View parent) {
		this.parent = parent;
		array = new SparseArray<View>();
	}

	public void addView(int id) {
		array.append(id, parent.findViewById(id));
	}

	/**
	 * Returns null for an id never registered through addView; the typed getters below cast
	 * without checking, so a wrong view type fails with ClassCastException.
	 */
	public View getView(int id) {
		return array.get(id);
	}

	public Button getButton(int id) {
		return (Button) getView(id);
	}

	public CheckedTextView getCheckedTextView(int id) {
		return (CheckedTextView) getView(id);
	}

	public TextView getTextView(int id) {
		return (TextView) getView(id);
	}

	public ImageView getImageView(int id) {
		return (ImageView) getView(id);
	}

	public ImageButton getImageButton(int id) {
		return (ImageButton) getView(id);
	}

	public View getParent() {
		return parent;
	}

	public void setParent(View parent) {
		this.parent = parent;
	}
}
