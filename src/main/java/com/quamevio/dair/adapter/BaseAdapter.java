/*
 * Generic list adapter that binds a List<T> to rows inflated from a single layout. Subclasses
 * register the row's views once in initView and fill them for each position in setViewValue. The
 * holder is stored in the row's tag, so a recycled row skips both inflation and view lookup.
 */
package com.quamevio.dair.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 通用列表适配器：每行只加载一次布局，ViewHolder保存在tag中复用
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {
    private Context context;
    private List<T> list;
    private int layoutId;

    public BaseAdapter(Context context, List<T> list, int layoutId) {
        this.context = context;
        this.list = list;
        this.layoutId = layoutId;
    }

    /**
     * 通过holder.addView登记行内用到的View
     */
    public abstract void initView(ViewHolder holder);

    public abstract void setViewValue(ViewHolder holder, int position);

    /**
     * 替换数据，null表示没有数据
     */
    public void setList(List<T> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so setList(null) shows no rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        // Has no bounds or null check; callers must stay below getCount.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing the parent gives the row its layout params; attachToRoot is false because
            // the list adds the row itself.
            holder = new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
            initView(holder);
            // The recycled branch reads this tag back, so it must be set on the same view that is
            // returned.
            holder.getParent().setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        setViewValue(holder, position);
        // Returns the holder's row view, which is handed back later as convertView.
        return holder.getParent();
    }
}
