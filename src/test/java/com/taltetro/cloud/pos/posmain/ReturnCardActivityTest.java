/*
 * Checks that a times-card return the stub server refuses leaves the card's remaining count alone,
 * and that the return screen can still be used afterwards. The test gives member M0001 a held card
 * with one use left, while the screen is handed a card item that says five are usable. It asks to
 * return 3, confirms, and waits for the server's refusal. It then asks for 4 and expects a fresh
 * confirmation showing 4次.
 */
package com.taltetro.cloud.pos.posmain;

import static com.taltetro.cloud.pos.posmain.MemberTestSupport.click;
import static com.taltetro.cloud.pos.posmain.MemberTestSupport.dialogText;
import static com.taltetro.cloud.pos.posmain.MemberTestSupport.member;
import static com.taltetro.cloud.pos.posmain.MemberTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.taltetro.helper.view.ConfirmReturnCardDialog;
import com.taltetro.stub.StubServer;
import com.taltetro.tdhelper.CardItem;
import com.taltetro.tdhelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReturnCardActivityTest {

    /** The return confirmation showing now, or null. */
    static Dialog confirmDialog() {
        // Scans every dialog shown so far and keeps the last one that is a return confirmation
        // still on screen, so an earlier, dismissed confirmation is never returned.
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof ConfirmReturnCardDialog && d.isShowing()) found = d;
        return found;
    }

    @Test
    public void aRefundTheServerRefusesKeepsTheCardsCount() {
        StubServer srv = MemberTestSupport.start();
        long id = member(srv, "M0001").get("Id").getAsLong();
        JsonObject held = new JsonObject();
        // The held card goes straight into the stub's table under the next free id. Its
        // RemainCount of 1 is what the server's refusal follows, while usableNum 5 is only what
        // the screen is told.
        held.addProperty("Id", srv.nextId("MemberTimesCards"));
        held.addProperty("MemberId", id);
        held.addProperty("TimesCardName", "绿茶5次卡");
        held.addProperty("RemainCount", 1);
        srv.table("MemberTimesCards").add(held);
        CardItem card = new CardItem();
        card.CardId = held.get("Id").getAsString();
        card.CardName = "绿茶5次卡";
        card.usableNum = "5";
        Intent ret = new Intent().putExtra("item", card).putExtra("id", "" + id);
        ReturnCardActivity r = Robolectric.buildActivity(ReturnCardActivity.class, ret).setup().get();
        EditText num = r.findViewById(R.id.etNum);
        num.setText("3");
        click(r.findViewById(R.id.tvSure));
        // Confirming 3 against a remaining count of 1 brings back the too-many-uses message in a
        // dialog.
        confirmDialog().findViewById(R.id.tv_sure).performClick();
        waitFor(() -> dialogText().contains("退卡次数超过可用次数"));

        num.setText("4");
        click(r.findViewById(R.id.tvSure));
        Dialog confirm = confirmDialog();
        // The current dialog text is the assertion message, so if no confirmation appears the
        // failure shows what the screen said instead. After both attempts the stub row must still
        // hold 1.
        assertEquals(dialogText(), "4次", confirm == null ? null : ((TextView) confirm.findViewById(R.id.tv_times)).getText().toString());
        assertEquals(1, held.get("RemainCount").getAsLong());
    }
}
