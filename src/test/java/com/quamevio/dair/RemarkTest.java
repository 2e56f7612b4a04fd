/*
 * Checks the remark a user gives the lamp in settings. A saved remark replaces the name, the
 * editor opens with the saved remark filled in, and saving an empty remark shows the name again.
 */
package com.quamevio.dair;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;

public class RemarkTest extends AppTest {

    /**
     * Saves with the title bar's right button, which must return to settings.
     */
    private void saveRemark(String remark) {
        tap(R.id.rl_remark);
        EditText edit = host.top(RemarkActivity.class).findViewById(R.id.et_remark);
        edit.setText(remark);
        tap(R.id.titlebar_tv_right);
        host.top(SettingActivity.class);
    }

    @Test
    public void aSavedRemarkShowsAndAnEmptyOneFallsBackToTheName() {
        openSettings();
        assertEquals(NAME, text(R.id.tv_remark));
        saveRemark("Bedroom");
        assertEquals("Bedroom", text(R.id.tv_remark));

        tap(R.id.rl_remark);
        assertEquals("Bedroom", text(R.id.et_remark));
        // Back leaves the editor without saving.
        host.top().onBackPressed();
        host.follow();

        saveRemark("");
        assertEquals(NAME, text(R.id.tv_remark));
    }
}
