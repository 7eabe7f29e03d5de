/* Stand-in for the dorsaza UPOS card-reader SDK, which cannot be had here: a chip or contactless read; there is no reader, so it finds no slot. */
package com.dorsaza.upos.sdk.action.card.slot;

import android.os.Bundle;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.cardslot.CardSlotTypeEnum;
import com.dorsaza.upos.sdk.cardslot.OnCardInfoListener;

import java.util.Map;
import java.util.Set;

public class IccReadAction extends Action {
    public IccReadAction(int timeout, OnCardInfoListener listener, CardSlotTypeEnum slotType, Set cardTypes, Action parent) {
    }

    @Override
    public void execute(String arg) {
        mRet = null;
    }
}
