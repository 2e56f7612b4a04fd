/*
 * Drives the app's shared dialog helper on a fully set-up LowBatteryActivity and checks what each
 * dialog shows and what its listener receives. Every listener appends to one list, so a test can
 * assert the order of the button codes or rows across several dialogs.
 */
package com.quamevio.dair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevio.dair.dialog.IDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DialogTest extends AppTest {
    /**
     * JUnit makes a new instance for each test, so each test starts with an empty list.
     */
    private final List<Integer> clicks = new ArrayList<>();

    private LowBatteryActivity screen() {
        return Robolectric.buildActivity(LowBatteryActivity.class).setup().get();
    }

    private String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void chooseDialogReportsLeftAsCancelAndRightAsYes() {
        LowBatteryActivity screen = screen();
        // An empty title is passed here, and the assertion below expects the title view to be GONE
        // as a result.
        Dialog dialog = IDialog.getInstance().showChooseDialog(screen, "", "sure?", clicks::add);
        assertEquals("sure?", text(dialog, R.id.tv_dialog_content));
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_dialog_title).getVisibility());
        // The left button must both dismiss the dialog and report CANCEL.
        dialog.findViewById(R.id.btn_choose_left).performClick();
        assertFalse(dialog.isShowing());

        // The longer overload also takes a title and a right-button label. Its right button
        // reports YES, so the list ends as CANCEL then YES.
        IDialog.getInstance().showChooseDialog(screen, "T", "sure?", null, "Go", clicks::add)
                .findViewById(R.id.btn_choose_right).performClick();
        assertEquals(Arrays.asList(IDialog.CANCEL, IDialog.YES), clicks);
    }

    @Test
    public void menuDialogReportsTheTappedRowAndMessageAndProgressDialogsShowTheirText() {
        LowBatteryActivity screen = screen();
        Dialog menu = IDialog.getInstance().showItemDialog(screen, "Pick", Arrays.asList("a", "b", "c"), clicks::add);
        ListView list = menu.findViewById(R.id.listview_dialog_menu);
        assertEquals(3, list.getAdapter().getCount());
        // Position 2 is the third row, "c". The listener receives the index, not the text.
        list.performItemClick(null, 2, 2);
        assertEquals(Arrays.asList(2), clicks);
        assertFalse(menu.isShowing());

        Dialog message = IDialog.getInstance().showMessageDialog(screen, "Note", "hello", null);
        assertEquals("Note", text(message, R.id.tv_dialog_title));
        assertEquals("hello", text(message, R.id.tv_dialog_content));
        message.findViewById(R.id.btn_close).performClick();
        assertFalse(message.isShowing());

        screen.showProgressDialog("wait");
        // The progress dialog is fetched as the latest dialog Robolectric recorded.
        Dialog progress = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals("wait", text(progress, R.id.tv_progress));
        screen.dismissProgressDialog();
        assertFalse(progress.isShowing());
    }
}
