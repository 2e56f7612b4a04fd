/*
 * Checks the first-run guide: five pages in a ViewPager, a row of dots that marks the current
 * page, and a go button that appears only on the last page and leads to the scan screen.
 */
package com.quamevio.dair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import org.junit.Test;

public class GuideTest extends AppTest {

    /**
     * Returns the index of the one dot whose background came from index_checked_bg, or -1 if none
     * is checked. A second checked dot fails the assertion.
     */
    private int checkedDot(LinearLayout dots) {
        int checked = -1;
        for (int i = 0; i < dots.getChildCount(); i++) {
            if (shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.index_checked_bg) {
                assertEquals(-1, checked);
                checked = i;
            }
        }
        return checked;
    }

    @Test
    public void fivePagesWithTheDotFollowingAndTheGoButtonOnTheLastPage() {
        // No guide version is saved before launch, so launch shows the guide.
        host.launch();
        host.run(1100);
        GuideActivity guide = host.top(GuideActivity.class);
        ViewPager pager = guide.findViewById(R.id.view_pager);
        LinearLayout dots = guide.findViewById(R.id.ll_dot);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(5, dots.getChildCount());
        assertEquals(0, checkedDot(dots));
        assertFalse(shown(R.id.btn_goto));

        pager.setCurrentItem(2);
        assertEquals(2, checkedDot(dots));
        assertFalse(shown(R.id.btn_goto));

        // On page 4, the last page, the go button shows and the dots hide.
        pager.setCurrentItem(4);
        assertTrue(shown(R.id.btn_goto));
        assertFalse(shown(R.id.ll_dot));

        tap(R.id.btn_goto);
        host.top(ScanDeviceActivity.class);
    }
}
