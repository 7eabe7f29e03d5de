package com.taltetro.cloud.pos.posmain;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.taltetro.helper.view.KeyBoardView;
import com.taltetro.tdhelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimesCardDiscountActivityTest {

    @Test
    public void anEightyPercentDiscountPaysFourFifths() {
        Intent i = new Intent().putExtra("amount", 18.0).putExtra("type", 2);
        TimesCardDiscountActivity a = Robolectric.buildActivity(TimesCardDiscountActivity.class, i).setup().get();
        EditText discount = a.findViewById(R.id.et_discount);
        discount.requestFocus();
        KeyBoardView keys = a.findViewById(R.id.keyView);
        keys.inputListenner.input("8");
        keys.inputListenner.input("0");
        assertEquals("14.4", ((EditText) a.findViewById(R.id.et_money)).getText().toString());
        keys.inputListenner.sure();
        Intent pay = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(14.4, pay.getDoubleExtra("amount", 0), 0.001);
        assertEquals(2, pay.getIntExtra("type", 0));
    }
}
