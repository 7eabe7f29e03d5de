package com.taltetro.cloud.pos.possecond;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.taltetro.cloud.pos.TestLogin;
import com.taltetro.tdhelper.MainKey;
import com.taltetro.tdhelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** 首页自定义指标: the home tab, open at its top, shows the grid's last cell as 自定义, which opens the chooser; a figure switched off leaves the grid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // words measured as drawn, so the grid's cells have their real height
public class ChooseMainKeyActivityTest {

    /** The grid's keys; the blank last cell, which opens the chooser, shows as "". */
    private static String keys(GridView grid) {
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            keys.add(((MainKey) grid.getAdapter().getItem(i)).sName);
        return keys.toString();
    }

    @Test
    public void aFigureSwitchedOffLeavesTheHomeGrid() {
        Activity home = TestLogin.home("80001001", "1001", "111111");
        GridView grid = home.findViewById(R.id.gvKey);
        TestLogin.waitFor(() -> keys(grid).endsWith(", ]"));
        assertEquals("[GMV, BillCount, PerCustomerTransaction, GrossAmount, SaleAmt, GrossSaleAmount, ]", keys(grid));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the grid lays its cells out
        assertEquals(0, home.findViewById(R.id.olPush).getScrollY()); // the home tab opens at its top
        TextView chooser = grid.getChildAt(grid.getAdapter().getCount() - 1).findViewById(R.id.tvName);
        assertEquals("", chooser.getText().toString());
        assertEquals("自定义", String.valueOf(chooser.getHint())); // shown where the cell has no name
        TestLogin.tapShown(chooser);
        ShadowActivity.IntentForResult open = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ChooseMainKeyActivity.class.getName(), open.intent.getComponent().getClassName());

        ChooseMainKeyActivity choose = Robolectric.buildActivity(ChooseMainKeyActivity.class, open.intent).setup().get();
        ListView lv = choose.findViewById(R.id.lv);
        View row = lv.getAdapter().getView(2, null, lv);
        assertEquals("毛利", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        ((SwitchButton) row.findViewById(R.id.sbChoose)).setChecked(false);
        choose.findViewById(R.id.ivBack).performClick();

        shadowOf(home).receiveResult(open.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        TestLogin.waitFor(() -> !keys(grid).contains("GrossAmount,") && keys(grid).endsWith(", ]"));
        assertEquals("[GMV, SaleAmt, PerCustomerTransaction, BillCount, GrossSaleAmount, ]", keys(grid));
    }
}
