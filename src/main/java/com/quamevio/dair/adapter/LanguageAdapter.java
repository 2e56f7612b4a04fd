/*
 * Lists LanguageEntity rows, each showing its name and a check icon that is visible only when the
 * entry's isShow flag is set. Rows are recycled through a holder stored as the view tag, so a
 * changed isShow appears once the rows are redrawn.
 */
package com.quamevio.dair.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevio.dair.R;
import com.quamevio.dair.data.LanguageEntity;

import java.util.List;

public class LanguageAdapter extends android.widget.BaseAdapter {
	private Context context;
	private List<LanguageEntity> languageList;

	public LanguageAdapter(Context context, List<LanguageEntity> languageList) {
		this.languageList = languageList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return languageList.size();
	}

	@Override
	public Object getItem(int position) {
		return languageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = null;
		// A new row is inflated, its two views are looked up once and the holder is stored as the
		// row's tag; a recycled row reuses that tag and skips findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_language,
					null);
			holder.tv_language = (TextView) view
					.findViewById(R.id.tv_language);
			holder.iv_select = (ImageView) view.findViewById(R.id.iv_select);
			view.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
			view = convertView;
		}
		holder.tv_language.setText(languageList.get(position).languageName);
		// Both branches set visibility because a recycled row may still show the icon from its
		// previous item.
		if (languageList.get(position).isShow) {
			holder.iv_select.setVisibility(View.VISIBLE);
		}else {
			holder.iv_select.setVisibility(View.GONE);
		}
		return view;
	}

	private class ViewHolder {
		TextView tv_language;
		ImageView iv_select;
	}
}
