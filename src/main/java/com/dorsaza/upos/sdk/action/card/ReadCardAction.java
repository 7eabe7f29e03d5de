/*
 * Starts a read on each requested card slot and collects the slots that report a card. execute
 * builds one MagReadAction for SWIPE and one IccReadAction per chip or contactless slot, passing
 * this action to each. It then runs them in order and stores the non-null slot results in mRet.
 * The public state field moves from LISTENED to START_ACTION when execute begins, and to
 * START_LISTENER once every sub-action has run.
 */
package com.dorsaza.upos.sdk.action.card;

import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.card.slot.IccReadAction;
import com.dorsaza.upos.sdk.action.card.slot.MagReadAction;
import com.dorsaza.upos.sdk.cardslot.CardSlotTypeEnum;
import com.dorsaza.upos.sdk.cardslot.CardTypeEnum;
import com.dorsaza.upos.sdk.cardslot.OnCardInfoListener;
import com.dorsaza.upos.sdk.exception.CallServiceException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReadCardAction extends Action
{
    public ReadState state = ReadState.LISTENED;
    private Set slotTypes;
    private Set cardTypes;
    private OnCardInfoListener listener;
    private int timeout;
    private Map extras;
    private static final String TAG = "ReadCardAction";

    public ReadCardAction(Set slotTypes, Set cardTypes, int timeout, OnCardInfoListener listener, Map extras)
    {
        this.slotTypes = slotTypes;
        this.timeout = timeout;
        this.listener = listener;
        this.cardTypes = cardTypes;
        this.extras = extras;
    }

    @Override
    public void execute(String arg) throws CallServiceException
    {
        this.state = ReadState.START_ACTION;
        List actions = new ArrayList();
        Iterator iterator = this.slotTypes.iterator();
        CardSlotTypeEnum slotType;
        while (iterator.hasNext())
        {
            slotType = (CardSlotTypeEnum)iterator.next();
            switch (slotType)
            {
                case SWIPE:
                    actions.add(new MagReadAction(this.timeout, this.listener, this, this.extras));
                    break;
                case ICC1:
                case ICC2:
                case ICC3:
                case RF:
                    try
                    {
                        // The constructor stores only the reference, so this removal changes the
                        // set the caller passed in. If that set rejects removal, the error is
                        // logged and the ICC read still gets a set that contains MAG_CARD.
                        this.cardTypes.remove(CardTypeEnum.MAG_CARD);
                    } catch (UnsupportedOperationException ex) {
                        Log.e(TAG, String.valueOf(ex.getMessage()));
                    }
                    actions.add(new IccReadAction(this.timeout, this.listener, slotType, this.cardTypes, this));
            }
        }

        // Results go into a HashSet, so two actions returning the same slot count once, and mRet
        // is an empty set when no action returns a slot.
        synchronized (this)
        {
                Set sets = new HashSet();
                Action action;
                for (iterator = actions.iterator(); iterator.hasNext(); )
                {
                    action = (Action)iterator.next();
                    action.execute(null);
                    CardSlotTypeEnum ret = (CardSlotTypeEnum) action.getRet();
                    if (ret != null)
                    {
                        sets.add(ret);
                    }
                }

                this.mRet = sets;
                this.state = ReadState.START_LISTENER;
        }
    }
}
