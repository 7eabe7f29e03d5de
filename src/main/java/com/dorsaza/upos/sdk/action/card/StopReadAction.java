/*
 * Stops card readers obtained from the ActionManager singleton's device manager, either for a
 * chosen set of slots or for all of them. The constructor copies the given slots into its own
 * HashSet, so later changes to the caller's set have no effect here, and null or empty input
 * leaves the copy empty. execute takes the stop-all path when that set is empty and the per-slot
 * path otherwise. A RemoteException from any stop call is logged and rethrown as
 * CallServiceException, so readers after the failing one are not stopped.
 */
package com.dorsaza.upos.sdk.action.card;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.manager.ActionManager;
import com.dorsaza.upos.sdk.cardslot.CardSlotTypeEnum;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.uapi.device.reader.listener.CardReader;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class StopReadAction extends Action
{
    private static final String TAG = "StopReadAction";
    /**
     * The constructor always assigns a fresh HashSet here.
     */
    Set slotTypes;

    public StopReadAction(Set slotTypes)
    {
        this.slotTypes = new HashSet();
        if (slotTypes != null && slotTypes.size() > 0)
        {
            this.slotTypes.addAll(slotTypes);
        }

    }

    @Override
    public void execute(String arg)
            throws CallServiceException
    {
        try
        {
            if (this.slotTypes == null || this.slotTypes.size() <= 0) {
                // No slot given: stop the mag reader and every card reader
                ActionManager.getInstance().getDeviceManager().getMagReader().stop();
                // Each reader from getCardReader is null-checked before stop, so a number with no
                // reader is skipped; the order is readers 1, 2, 3 and 7, then 4, 5 and 6.
                CardReader cr = ActionManager.getInstance().getDeviceManager().getCardReader(1);
                if (cr != null) {
                    cr.stop();
                }

                cr = ActionManager.getInstance().getDeviceManager().getCardReader(2);
                if (cr != null) {
                    cr.stop();
                }

                cr = ActionManager.getInstance().getDeviceManager().getCardReader(3);
                if (cr != null) {
                    cr.stop();
                }

                cr = ActionManager.getInstance().getDeviceManager().getCardReader(7);
                if (cr != null) {
                    cr.stop();
                }

                // Readers 4, 5 and 6 are stopped only on this path; no slot type in the per-slot
                // branch maps to them.
                CardReader cr1 = ActionManager.getInstance().getDeviceManager().getCardReader(4);
                CardReader cr2 = ActionManager.getInstance().getDeviceManager().getCardReader(5);
                CardReader cr3 = ActionManager.getInstance().getDeviceManager().getCardReader(6);
                if (cr1 != null) {
                    cr1.stop();
                }

                if (cr2 != null) {
                    cr2.stop();
                }

                if (cr3 != null) {
                    cr3.stop();
                }
            } else {
                Iterator iterator = this.slotTypes.iterator();

                while (true) {
                    while (iterator.hasNext()) {
                        CardSlotTypeEnum cardSlotType = (CardSlotTypeEnum) iterator.next();
                        CardReader cr;
                        // Slot types map to reader numbers as ICC1 to 1, ICC2 to 2, ICC3 to 3 and
                        // RF to 7, matching the stop-all path; any other slot type is passed over.
                        switch (cardSlotType)
                        {
                            case SWIPE:
                                ActionManager.getInstance().getDeviceManager().getMagReader().stop();
                                break;
                            case ICC1:
                                cr = ActionManager.getInstance().getDeviceManager().getCardReader(1);
                                if (cr != null) {
                                    cr.stop();
                                }
                                break;
                            case ICC2:
                                cr = ActionManager.getInstance().getDeviceManager().getCardReader(2);
                                if (cr != null) {
                                    cr.stop();
                                }
                                break;
                            case ICC3:
                                cr = ActionManager.getInstance().getDeviceManager().getCardReader(3);
                                if (cr != null) {
                                    cr.stop();
                                }
                                break;
                            case RF:
                                cr = ActionManager.getInstance().getDeviceManager().getCardReader(7);
                                if (cr != null) {
                                    cr.stop();
                                }
                        }
                    }

                    return;
                }
            }
        } catch (RemoteException ex)
        {
            Log.d(TAG, "stopsearch with remote exception", ex);
            // The RemoteException is not passed into CallServiceException, so callers learn only
            // that the call failed, and the cause appears only in the debug log.
            throw new CallServiceException();
        }
    }
}
