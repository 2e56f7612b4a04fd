/*
 * Shows a titled list of strings as a menu. The list, title and item click listener are held in
 * fields and bound in onCreate when the dialog is first shown. A private adapter turns each string
 * into a row inflated from the item layout. A touch on the outer layout view dismisses the dialog
 * only while the outside-cancel flag is set.
 */
package com.quamevio.dair.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevio.dair.R;

import java.util.List;

/**
 * 菜单选择对话框
 */
public class MenuDialog extends Dialog {
    private List<String> mDataList;
    private LayoutInflater mLayoutInflater;
    private ListView listView;
    private AdapterView.OnItemClickListener onItemClickListener;
    private String title;
    private boolean canceledOnTouchOutside;

    public MenuDialog(Context context, List<String> datas, String title) {
        super(context, R.style.translucentDialog);
        // getCount calls size on this list, so it must not be null.
        this.mDataList = datas;
        mLayoutInflater = LayoutInflater.from(context);
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_menu);
        TextView titleView = (TextView) findViewById(R.id.tv_dialog_title);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
            findViewById(R.id.dialog_title_line).setVisibility(View.GONE);
        }
        listView = (ListView) findViewById(R.id.listview_dialog_menu);
        listView.setAdapter(new DialogMenuAdapter());
        // The listener is read only here, so setOnItemClickListener must be called before the
        // first show.
        listView.setOnItemClickListener(onItemClickListener);
        findViewById(R.id.linear_outside).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (canceledOnTouchOutside) {
                    dismiss();
                }
                return false;
            }
        });
    }

    /**
     * Rows are identified only by position: getItem returns null and getItemId returns 0 for every
     * row.
     */
    private class DialogMenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row on each call with no parent, so the item layout's root must be
            // a TextView for the cast to work.
            TextView textView = (TextView) mLayoutInflater.inflate(R.layout.dialog_menu_item, null);
            textView.setText(mDataList.get(position));
            return textView;
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void setCanceledOnTouchOutside(boolean flag) {
        // Stored without calling super; only the outer view's touch listener checks it.
        canceledOnTouchOutside = flag;
    }
}
