/*
 * Follows a member's times-card purchase from the card list to the discount screen and on to
 * payment. The test checks that entering 80 on the on-screen keyboard turns the 18.00 card price
 * into 14.40, and that payment then starts with that amount. Each activity is built from the
 * intent that the previous one was recorded as starting for a result.
 */
package com.taltetro.cloud.pos.posmain;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.taltetro.helper.view.KeyBoardView;
import com.taltetro.stub.StubServer;
import com.taltetro.tdhelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimesCardDiscountActivityTest {

    @Test
    public void anEightyPercentDiscountPaysFourFifths() {
        // after the login, member M0002's times-card purchase: one 18.00 card chosen, then 折扣
        StubServer srv = MemberTestSupport.start();
        long id = MemberTestSupport.member(srv, "M0002").get("Id").getAsLong();
        Intent buy = new Intent().putExtra("id", "" + id).putExtra("code", "M0002");
        BuyCardListActivity b = Robolectric.buildActivity(BuyCardListActivity.class, buy).setup().get();
        ListView cards = b.findViewById(R.id.lvCard);
        MemberTestSupport.waitFor(() -> cards.getAdapter().getCount() > 0);
        // Selecting the first card makes its 18.0 price the amount that the discount button passes
        // on.
        cards.performItemClick(cards.getAdapter().getView(0, null, cards), 0, 0);
        MemberTestSupport.click(b.findViewById(R.id.tvDiscount));
        Intent i = shadowOf(b).getNextStartedActivityForResult().intent;
        assertEquals(18.0, i.getDoubleExtra("amount", 0), 0.001);
        TimesCardDiscountActivity a = Robolectric.buildActivity(TimesCardDiscountActivity.class, i).setup().get();
        EditText discount = a.findViewById(R.id.et_discount);
        // The discount field is focused first because the digits go through the keyboard view's
        // listener, not into the field directly.
        discount.requestFocus();
        KeyBoardView keys = a.findViewById(R.id.keyView);
        keys.inputListenner.input("8");
        keys.inputListenner.input("0");
        // 18 × 80 / 100 = 14.4, and the money field shows it as "14.4".
        assertEquals("14.4", ((EditText) a.findViewById(R.id.et_money)).getText().toString());
        keys.inputListenner.sure();
        Intent pay = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(14.4, pay.getDoubleExtra("amount", 0), 0.001);
        // The pay request must also carry type 2 alongside the discounted amount.
        assertEquals(2, pay.getIntExtra("type", 0));
    }
}
