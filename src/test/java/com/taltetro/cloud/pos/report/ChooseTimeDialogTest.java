/*
 * Tests the report time picker on its own. Each test picks a period tab, turns the wheels to
 * labelled entries and presses OK. It then reads the begin date, end date and type that the dialog
 * hands to its listener. setUp builds a fresh dialog whose listener stores these three values. A
 * null result therefore means the listener was never called.
 */
package com.taltetro.cloud.pos.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.enm.OverViewTimeType;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The report's time picker: the range each OverViewTimeType gives, and a day that does not exist. */
@RunWith(RobolectricTestRunner.class)
public class ChooseTimeDialogTest {
    private ChooseTimeDialog dialog;
    /**
     * Holds the begin, end and type name from the last listener call, and stays null when OK is
     * refused.
     */
    private String[] chosen;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        dialog = new ChooseTimeDialog(activity, 800, 480, 0);
        dialog.listenner = (begin, end, type) -> chosen = new String[]{begin, end, type.name()};
        dialog.show();
    }

    /** Puts a wheel on the entry with this label. */
    private void pick(int wheelId, String label) {
        WheelView w = (WheelView) dialog.findViewById(wheelId);
        // Entries are matched by their label text, so a label must carry its unit suffix as the
        // wheel shows it, such as 年 after a year.
        for (int i = 0; i < w.getAdapter().getItemsCount(); i++) {
            if (label.equals(w.getAdapter().getItem(i))) {
                w.setCurrentItem(i);
                return;
            }
        }
        // Fails at once when no entry has the label, rather than leaving the wheel where it was.
        throw new AssertionError("no wheel entry " + label);
    }

    private void ok() {
        dialog.findViewById(R.id.tv_ok).performClick();
        // Runs the main looper's posted work, so the listener call or the toast has happened
        // before the asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void quarterTwoRunsFromAprilFirstToJuneThirtieth() {
        dialog.findViewById(R.id.tvQuarter).performClick();
        // Quarter 2 covers months 4 to 6, so the range must end on the 30th, the last day of month
        // 6.
        pick(R.id.wYear, "2019年");
        pick(R.id.wQuarter, "2季度");
        ok();
        assertEquals("2019-4-1", chosen[0]);
        assertEquals("2019-6-30", chosen[1]);
        assertEquals(OverViewTimeType.Quarter.name(), chosen[2]);
    }

    @Test
    public void februaryOfALeapYearEndsOnTheTwentyNinth() {
        dialog.findViewById(R.id.tvMouth).performClick();
        // The chosen year is a leap year, so February has 29 days and the month's range ends on
        // the 29th.
        pick(R.id.wYear, "2016年");
        pick(R.id.wMouth, "2月");
        ok();
        assertEquals("2016-2-1", chosen[0]);
        assertEquals("2016-2-29", chosen[1]);
        assertEquals(OverViewTimeType.Month.name(), chosen[2]);
    }

    @Test
    public void aDayIsItsOwnRangeAndFebruaryThirtiethIsRefused() {
        dialog.findViewById(R.id.tvDay).performClick();
        pick(R.id.wYear, "2019年");
        pick(R.id.wMouth, "3月");
        pick(R.id.wDay, "8日");
        ok();
        assertEquals("2019-3-8", chosen[0]);
        assertEquals("2019-3-8", chosen[1]);
        assertEquals(OverViewTimeType.Day.name(), chosen[2]);

        chosen = null;
        // The second half needs a fresh dialog, so chosen is cleared and setUp rebuilds it. No tab
        // is clicked before the day wheel is turned.
        setUp();
        pick(R.id.wYear, "2019年");
        pick(R.id.wMouth, "2月");
        // The chosen year is not a leap year, so February has no 30th. OK must show the toast and
        // must not call the listener.
        pick(R.id.wDay, "30日");
        ok();
        assertNull(chosen);
        assertEquals("选择的日期不正确，请重新选择", ShadowToast.getTextOfLatestToast());
    }
}
