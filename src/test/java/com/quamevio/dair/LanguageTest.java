/*
 * Checks the language screen reached from settings. The saved language is marked in the list, and
 * choosing a row saves that row's code and relabels the lamp screen.
 */
package com.quamevio.dair;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.quamevio.dair.data.SPEngine;

import org.junit.Test;

public class LanguageTest extends AppTest {

    /**
     * Goes from settings to the language list and taps the given row. Callers then read labels
     * from the lamp screen.
     */
    private void choose(int row) {
        tap(R.id.iv_set);
        tap(R.id.tv_language);
        ListView list = host.top(LanguageActivity.class).findViewById(R.id.listview);
        list.performItemClick(null, row, row);
        host.follow();
    }

    @Test
    public void theCurrentLanguageIsMarkedAndAChoiceIsSavedAndShown() {
        SPEngine.getSPEngine().setCurrentLanguage("ja");
        connect();
        tap(R.id.iv_set);
        tap(R.id.tv_language);
        ListView list = host.top(LanguageActivity.class).findViewById(R.id.listview);
        assertEquals(4, list.getAdapter().getCount());
        // The rows are 0 en, 1 zh_CN and 2 ja, so with ja saved only row 2 shows its tick.
        assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.iv_select).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.iv_select).getVisibility());
        host.top().onBackPressed();
        host.follow();

        choose(1);
        assertEquals("zh_CN", SPEngine.getSPEngine().getCurrentLanguage());
        // The light-off label is read after each choice, and it must be in the newly chosen
        // language each time.
        assertEquals("关灯", text(R.id.tv_guandeng));

        choose(0);
        assertEquals("en", SPEngine.getSPEngine().getCurrentLanguage());
        assertEquals("Light off", text(R.id.tv_guandeng));
    }
}
