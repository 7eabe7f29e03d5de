/*
 * Checks that FlowLayout moves a child that would overflow its width onto a new row, and that its
 * RadioButton children are exclusive, so checking one unchecks the other.
 */
package com.taltetro.cloud.pos.storemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FlowLayoutTest {

    /**
     * Adds a 100 by 40 RadioButton with its own generated id to the layout and returns it, so each
     * test can place and check chips one by one.
     */
    private RadioButton chip(FlowLayout fl) {
        RadioButton rb = new RadioButton(RuntimeEnvironment.getApplication());
        rb.setId(View.generateViewId());
        fl.addView(rb, new RadioGroup.LayoutParams(100, 40));
        return rb;
    }

    @Test
    public void chipsWrapToNextRowAndOneIsChecked() {
        FlowLayout fl = new FlowLayout(RuntimeEnvironment.getApplication());
        RadioButton a = chip(fl), b = chip(fl), c = chip(fl);
        // At an exact width of 250, a sits at 0 and b at 100; c would end at 300, past 250, so it
        // starts a second row at left 0 and top 40, which gives a height of 2 × 40 = 80.
        fl.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        fl.layout(0, 0, 250, fl.getMeasuredHeight());
        assertEquals(80, fl.getMeasuredHeight());
        assertEquals(100, b.getLeft());
        assertEquals(0, c.getLeft());
        assertEquals(40, c.getTop());

        // Checking c after a must leave only c checked.
        a.setChecked(true);
        c.setChecked(true);
        assertFalse(a.isChecked());
        assertTrue(c.isChecked());
    }
}
