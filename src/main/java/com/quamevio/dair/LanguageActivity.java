/*
 * Lists four languages and marks the saved one as selected. A tap saves the chosen key, applies
 * it, posts a language-change map on EventBus and closes the screen. The click handler picks the
 * key by list position, so the order in initData must match the rows the adapter shows.
 */
package com.quamevio.dair;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quamevio.dair.adapter.LanguageAdapter;
import com.quamevio.dair.data.Constants;
import com.quamevio.dair.data.LanguageEntity;
import com.quamevio.dair.data.SPEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 语言选择界面
 */
public class LanguageActivity extends BaseActivity {

    private ListView listview;
    private List<LanguageEntity> languageList;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_language);
        listview = $(R.id.listview);
    }

    @Override
    protected void initData() {
        // Read once, so all four rows are compared against the same saved value.
        String current = SPEngine.getSPEngine().getCurrentLanguage();
        languageList = new ArrayList<LanguageEntity>();
        languageList.add(createEntity("English", Constants.language_EN, current));
        languageList.add(createEntity("简体中文", Constants.language_CN, current));
        languageList.add(createEntity("日本語", Constants.language_JA, current));
        languageList.add(createEntity("ไทย", Constants.language_TH, current));
        listview.setAdapter(new LanguageAdapter(this, languageList));
    }

    /**
     * 保存的语言可能不带地区（如系统默认的"zh"），按语言部分比较
     */
    private LanguageEntity createEntity(String name, String key, String current) {
        // Also matches the part of the key before the first underscore: a key of the form "xx_YY"
        // is selected when the saved value is "xx". A saved value that has a region must equal the
        // whole key.
        boolean selected = key.equals(current) || key.split("_")[0].equals(current);
        return new LanguageEntity(name, key, selected);
    }

    @Override
    protected void bindEvent() {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Saved first, so SPEngine already holds the new key when changeAppLanguage runs
                // and when the event is posted.
                SPEngine.getSPEngine().setCurrentLanguage(languageList.get(position).languageKey);
                changeAppLanguage();
                // Subscribers receive a plain map with "language" set to "change", not a dedicated
                // event type.
                HashMap<String, String> event = new HashMap<String, String>();
                event.put("language", "change");
                EventBus.getDefault().post(event);
                finish();
            }
        });
    }
}
