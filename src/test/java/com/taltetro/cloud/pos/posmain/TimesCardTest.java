/*
 * Covers member times cards against the stub server: buying a card, listing the cards a member
 * holds, returning part of one, choosing cards at checkout, and charging each sold unit to a card
 * of the matching item. Purchases and returns are checked through remain, which sums the server's
 * MemberTimesCards rows, rather than through the screens. Replies between activities are fed by
 * hand, using Robolectric's recorded intents and receiveResult. Views are bound directly through
 * the list adapters to check how rows render and keep their state.
 */
package com.taltetro.cloud.pos.posmain;

import static com.taltetro.cloud.pos.posmain.MemberTestSupport.click;
import static com.taltetro.cloud.pos.posmain.MemberTestSupport.member;
import static com.taltetro.cloud.pos.posmain.MemberTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taltetro.cloud.pos.TestLogin;
import com.taltetro.stub.StubServer;
import com.taltetro.tdhelper.CardItem;
import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.MemberInfo;
import com.taltetro.tdhelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimesCardTest {

    /**
     * Sums RemainCount over every row of this member, so a new card adds to the total, and a
     * member with no rows gives 0.
     */
    private static long remain(StubServer srv, long memberId) {
        long n = 0;
        for (JsonElement e : srv.table("MemberTimesCards")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("MemberId").getAsLong() == memberId) n += c.get("RemainCount").getAsLong();
        }
        return n;
    }

    /** A card row's two counts, each after its word. */
    private static String counts(android.view.View row) {
        // Joins the first label and its count, a space, then the second label and its value. On
        // the buy list, for example, this gives "次数：10 价格：18.0".
        return ((TextView) row.findViewById(R.id.tv1)).getText() + "" + ((TextView) row.findViewById(R.id.tvAllNum)).getText()
                + " " + ((TextView) row.findViewById(R.id.tv2)).getText() + ((TextView) row.findViewById(R.id.tvNum)).getText();
    }

    @Test
    public void buysListsAndReturnsATimesCard() {
        StubServer srv = MemberTestSupport.start();
        long id = member(srv, "M0002").get("Id").getAsLong();
        long before = remain(srv, id);

        Intent buy = new Intent().putExtra("id", "" + id).putExtra("code", "M0002");
        BuyCardListActivity b = Robolectric.buildActivity(BuyCardListActivity.class, buy).setup().get();
        ListView cards = b.findViewById(R.id.lvCard);
        waitFor(() -> cards.getAdapter().getCount() > 0);
        cards.performItemClick(cards.getAdapter().getView(0, null, cards), 0, 0);
        // On the buy list, the same two label and value slots carry the count and the price.
        assertEquals("次数：10 价格：18.0", counts(cards.getAdapter().getView(0, null, cards))); // the buy list's words
        TestLogin.tapOn(b.findViewById(R.id.tvDiscount)); // 优惠 shows in the header
        assertEquals(TimesCardDiscountActivity.class.getName(), shadowOf(b).getNextStartedActivityForResult().intent.getComponent().getClassName());
        click(b.findViewById(R.id.tvPay));
        ShadowActivity.IntentForResult pay = shadowOf(b).getNextStartedActivityForResult();
        assertEquals(18.0, pay.intent.getDoubleExtra("amount", 0), 0.001);
        // Stands in for the pay screen's reply: one cash payment covering the full 18.0.
        Intent paid = new Intent().putExtra("paymentid", "1").putExtra("paymentName", "现金").putExtra("Amount", 18.0);
        // The reply is delivered against the recorded pay request, after which the buy list
        // completes the purchase and finishes.
        shadowOf(b).receiveResult(pay.intent, 425, paid);
        waitFor(b::isFinishing);
        // Buying the 10-count card must raise the member's server total by exactly 10.
        assertEquals(before + 10, remain(srv, id));

        Bundle info = new Bundle();
        info.putString("id", "" + id);
        info.putString("code", "M0002");
        info.putSerializable("member", new MemberInfo());
        CardListActivity l = Robolectric.buildActivity(CardListActivity.class, new Intent().putExtra("MemberInfo", info)).setup().get();
        ListView held = l.findViewById(R.id.lvCard);
        waitFor(() -> held.getAdapter() != null && held.getAdapter().getCount() > 0);
        // The newly bought card is expected last in the member's list.
        CardItem card = (CardItem) held.getAdapter().getItem(held.getAdapter().getCount() - 1);
        assertEquals("矿泉水10次卡", card.CardName);
        assertEquals("10", card.usableNum);
        TestLogin.tapOn(l.findViewById(R.id.tvDetail)); // 明细 shows in the header
        assertEquals(TimesCardDetailActivity.class.getName(), shadowOf(l).getNextStartedActivity().getComponent().getClassName());

        Intent ret = new Intent().putExtra("item", card).putExtra("id", "" + id).putExtra("code", "M0002");
        // Returning 3 of the card's 10 uses leaves the server total at before + 10 − 3 = before +
        // 7.
        ReturnCardActivity r = Robolectric.buildActivity(ReturnCardActivity.class, ret).setup().get();
        ((EditText) r.findViewById(R.id.etNum)).setText("3");
        click(r.findViewById(R.id.tvSure));
        Dialog confirm = ReturnCardActivityTest.confirmDialog();
        assertEquals("3次", ((TextView) confirm.findViewById(R.id.tv_times)).getText().toString());
        confirm.findViewById(R.id.tv_sure).performClick();
        // The return is posted asynchronously, so this polls the server rather than checking once.
        waitFor(() -> remain(srv, id) == before + 7);

        // water with M0002's two water cards at the checkout: the card chooser shows both in full, with their counts' words
        ListView now = Robolectric.buildActivity(CardListActivity.class, new Intent().putExtra("MemberInfo", info)).setup().get().findViewById(R.id.lvCard);
        waitFor(() -> now.getAdapter() != null && now.getAdapter().getCount() == 2);
        ArrayList<CardItem> both = new ArrayList<>();
        for (int i = 0; i < now.getAdapter().getCount(); i++) both.add((CardItem) now.getAdapter().getItem(i));
        Item water = new Item();
        water.ItemCode = "6901000000017";
        water.SaleQty = 1;
        Intent choose = new Intent().putExtra("listcard", both).putExtra("listitem", new ArrayList<>(List.of(water)));
        ListView chooser = Robolectric.buildActivity(ChooseCardItemActivity.class, choose).setup().get().findViewById(R.id.lvCard);
        // Both rows must be laid out and end within the list's height, so neither card is cut off.
        assertTrue(chooser.getChildCount() == 2 && chooser.getChildAt(1).getBottom() <= chooser.getHeight());
        // The returned card's row shows total 10 and usable 7, each after the chooser's own
        // labels.
        assertEquals("总次数：10 可用次数：7", counts(chooser.getChildAt(1)));
    }

    /** 购买次卡: the tapped card keeps its 1 when its row's view is reused for the next card and the card is bound again, as scrolling does. */
    @Test
    public void aTappedCardKeepsItsCountWhenItsRowIsReused() {
        StubServer srv = MemberTestSupport.start();
        long id = member(srv, "M0002").get("Id").getAsLong();
        Intent buy = new Intent().putExtra("id", "" + id).putExtra("code", "M0002");
        ListView cards = Robolectric.buildActivity(BuyCardListActivity.class, buy).setup().get().findViewById(R.id.lvCard);
        // Waits for exactly two cards so that there is a second card to rebind the row with.
        waitFor(() -> cards.getAdapter().getCount() == 2);
        ListAdapter a = cards.getAdapter();
        cards.performItemClick(a.getView(0, null, cards), 0, 0);
        // Binds card 1 into the view first made for card 0, the way a recycled row is reused while
        // scrolling.
        a.getView(1, a.getView(0, null, cards), cards);
        // A fresh view for card 0 still shows 1, so the tapped count is kept with the card, not
        // with the reused view.
        assertEquals("1", ((EditText) a.getView(0, null, cards).findViewById(R.id.etBuyNum)).getText().toString());
    }

    /**
     * Builds a card whose total, usable and temporary counts all start at the same value.
     */
    private static CardItem card(String id, String itemCode, String count) {
        CardItem c = new CardItem();
        c.CardId = id;
        c.ItemCode = itemCode;
        c.TotalNum = c.usableNum = c.tempUseNum = count;
        return c;
    }

    @Test
    public void eachUnitIsChargedToACardOfItsOwnItem() {
        MemberTestSupport.start();
        Item water = new Item(), tea = new Item();
        water.ItemCode = "6901000000017";
        tea.ItemCode = "6901000000024";
        water.SaleQty = tea.SaleQty = 1;
        // The tea card is listed before the water card, while water is sold first, so units cannot
        // simply be paired with cards in list order.
        ArrayList<CardItem> cards = new ArrayList<>(List.of(card("21", tea.ItemCode, "5"), card("22", water.ItemCode, "10")));
        Intent choose = new Intent().putExtra("listcard", cards).putExtra("listitem", new ArrayList<>(List.of(water, tea)));
        ChooseCardItemActivity c = Robolectric.buildActivity(ChooseCardItemActivity.class, choose).setup().get();
        click(c.findViewById(R.id.tvSure));
        List<Item> units = (List<Item>) shadowOf(c).getResultIntent().getSerializableExtra("list");
        // The water unit must go to card 22 (water) and the tea unit to card 21 (tea).
        assertEquals("22 21", units.get(0).cardID + " " + units.get(1).cardID);
    }
}
