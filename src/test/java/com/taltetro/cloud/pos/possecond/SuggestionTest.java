/*
 * Drives the suggestion feedback flow against the stub server under Robolectric. A logged-in user
 * opens the tips list and adds a titled suggestion. The list and the detail screen must then show
 * what was typed. The add screen is started from the list, and its result is handed back by hand.
 */
package com.taltetro.cloud.pos.possecond;

import static com.taltetro.cloud.pos.possecond.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taltetro.stub.TestStub;
import com.taltetro.tdhelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SuggestionTest {

    /** 我的 → 意见反馈 → 新增 → title and text → 提交 → it lists, and opening it shows the text. */
    @Test
    public void addedSuggestionListsAndReads() {
        // The stub server is started before any screen is built, so the login and the later loads
        // have something to answer them.
        TestStub.start();
        android.app.Activity home = myTab("1001", "111111");
        tap(home, R.id.rlTips);
        TisListActivity tips = next(home, TisListActivity.class);
        ListView list = tips.findViewById(R.id.lvTips);

        tap(tips, R.id.rlAdd);
        // The pending request is captured now, because its intent is needed later to hand the add
        // screen's result back to the list.
        Intent asked = shadowOf(tips).peekNextStartedActivityForResult().intent;
        AddTipsActivity add = next(tips, AddTipsActivity.class);
        type(add, R.id.etTitle, "希望支持电子发票");
        type(add, R.id.etContent, "结账时能直接开电子发票就好了");
        tap(add, R.id.tvSave);
        waitFor(add::isFinishing);
        // Robolectric does not pass a finished activity's result to its caller, so the list
        // receives the add screen's result code by hand.
        shadowOf(tips).receiveResult(asked, shadowOf(add).getResultCode(), null);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Passing no recycled view makes the adapter inflate a fresh row, so its text can be read
        // without any layout pass.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("希望支持电子发票", ((TextView) row.findViewById(R.id.tvATitle)).getText().toString());

        list.performItemClick(row, 0, 0);
        TipsDetailActivity detail = next(tips, TipsDetailActivity.class);
        ListView lines = detail.findViewById(R.id.lvItem);
        // The detail adapter may still be unset when this runs, hence the null check before
        // counting its single line.
        waitFor(() -> lines.getAdapter() != null && lines.getAdapter().getCount() == 1);
        View line = lines.getAdapter().getView(0, null, lines);
        assertEquals("结账时能直接开电子发票就好了", ((TextView) line.findViewById(R.id.tvContent)).getText().toString());
        assertEquals("张明", ((TextView) line.findViewById(R.id.tvName)).getText().toString());
    }
}
