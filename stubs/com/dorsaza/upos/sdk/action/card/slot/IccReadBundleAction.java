/* Stand-in for the dorsaza UPOS card-reader SDK, which cannot be had here: applying a chip slot's settings; there is no reader, so it reports false. */
package com.dorsaza.upos.sdk.action.card.slot;

import android.os.Bundle;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.cardslot.CardSlotTypeEnum;
import com.dorsaza.upos.sdk.cardslot.OnCardInfoListener;

import java.util.Map;
import java.util.Set;

public class IccReadBundleAction extends Action {
    public IccReadBundleAction(CardSlotTypeEnum slotType, Bundle bundle) {
    }

    @Override
    public void execute(String arg) {
        mRet = Boolean.FALSE;
    }
}
