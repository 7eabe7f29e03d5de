/*
 * Runs a read for each card slot in a map of slot type to Bundle and reports whether every chip or
 * contactless read succeeded. SWIPE entries go to MagReadBundleAction, whose result is ignored.
 * ICC1, ICC2, ICC3 and RF entries go to IccReadBundleAction, and any false result from one clears
 * the Boolean held in mRet.
 */
package com.dorsaza.upos.sdk.action.card;

import android.os.Bundle;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.card.slot.IccReadBundleAction;
import com.dorsaza.upos.sdk.action.card.slot.MagReadBundleAction;
import com.dorsaza.upos.sdk.cardslot.CardSlotTypeEnum;
import com.dorsaza.upos.sdk.exception.CallServiceException;

import java.util.Iterator;
import java.util.Map;

public class ReadBundlesAction extends Action
{
    private Map bundles;

    public ReadBundlesAction(Map bundles)
    {
        this.bundles = bundles;
    }

    @Override
    public void execute(String arg)
            throws CallServiceException
    {
        // Starts true, so an empty map, or one with only SWIPE entries, reports success; keys
        // matching no case fall through the switch untouched.
        this.mRet = true;
        Iterator iterator = this.bundles.entrySet().iterator();

        while (true)
        {
            while (iterator.hasNext())
            {
                Map.Entry bundle = (Map.Entry) iterator.next();
                switch ((CardSlotTypeEnum) bundle.getKey())
                {
                    case SWIPE:
                        (new MagReadBundleAction((Bundle) bundle.getValue())).execute(null);
                        break;
                    case ICC1:
                    case ICC2:
                    case ICC3:
                    case RF:
                        Action iccReadAction = new IccReadBundleAction((CardSlotTypeEnum) bundle.getKey(), (Bundle) bundle.getValue());
                        iccReadAction.execute(null);
                        if (!((Boolean) iccReadAction.getRet()).booleanValue())
                        {
                            this.mRet = false;
                        }
                }
            }

            return;
        }
    }
}
