/*
 * Base class for card-reader backends. It loads the sector key from the stored "RFRWPASS" setting
 * and tracks whether the device is open. Subclasses implement open, close, auth and readBlock, and
 * they report each result to a delegate on a caller-supplied Handler.
 */
package com.taltetro.tdhelper.readcard;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.taltetro.cloud.pos.util.CloudUtil;

public abstract class RFCardControl
{
    public interface RFCardDelegate
    {
        void didReadComplete(boolean success, String cardData, String errMessage);
    }

    /**
     * Twelve F's are the fallback key when nothing is stored.
     */
    protected String mCardPassword = "FFFFFFFFFFFF";
    protected boolean mDeviceOpen = false;

    public boolean isDeviceOpen()
    {
        return mDeviceOpen;
    }

    public RFCardDelegate mDelegate = null;
    public Context mContext = null;

    public RFCardControl(Context context)
    {
        mContext = context;
        mCardPassword = new CloudUtil(context).GetUserData("RFRWPASS");
        if (TextUtils.isEmpty(mCardPassword))
            mCardPassword = "FFFFFFFFFFFF";
    }

    public abstract boolean open();

    public abstract boolean close();

    public abstract boolean auth(int sector, int block);

    public abstract void readBlock(Handler uiHandler, int sector, int block, RFCardDelegate Delegate);

    /**
     * Posting to the handler makes the delegate run on the handler's thread, such as the UI
     * thread, even when the read ran on a worker thread.
     */
    protected void runReadResultOnHandler(Handler handler, final RFCardDelegate delegate, final boolean result,
            final String data, final String errMessage)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                delegate.didReadComplete(result, data, errMessage);
            }
        });
    }
}
