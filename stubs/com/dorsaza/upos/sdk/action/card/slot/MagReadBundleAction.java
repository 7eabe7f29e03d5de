/* Stand-in for the dorsaza UPOS card-reader SDK, which cannot be had here: applying the swipe slot's settings; there is no reader. */
package com.dorsaza.upos.sdk.action.card.slot;

import android.os.Bundle;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.cardslot.CardSlotTypeEnum;
import com.dorsaza.upos.sdk.cardslot.OnCardInfoListener;

import java.util.Map;
import java.util.Set;

public class MagReadBundleAction extends Action {
    public MagReadBundleAction(Bundle bundle) {
    }

    @Override
    public void execute(String arg) {
        mRet = null;
    }
}
