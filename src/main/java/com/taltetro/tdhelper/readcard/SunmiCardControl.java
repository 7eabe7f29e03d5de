/*
 * Implements card reading on top of a ReadCardOpt service. readBlock starts a worker thread that,
 * while the device is open, starts a card search if needed. It then spins for up to 60 seconds
 * until the callback clears mInSearchCardProgress, authenticates the block with the stored key,
 * and reads 16 bytes. The data up to the first zero byte is reported through
 * runReadResultOnHandler. The worker thread and the binder callback share mCardExists,
 * mInSearchCardProgress and mDeviceOpen. open() must be called before readBlock, and every result
 * path calls close(), which ends the loop.
 */
package com.taltetro.tdhelper.readcard;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;

import com.taltetro.cloud.pos.util.StringByteUtils;
import com.sunmi.pay.hardware.aidl.bean.CardInfo;
import com.sunmi.pay.hardware.aidl.readcard.ReadCardCallback;
import com.sunmi.pay.hardware.aidl.readcard.ReadCardOpt;

public class SunmiCardControl extends RFCardControl
{
    private ReadCardOpt mReadCardOpt = null;

    /**
     * Set by the search callback and read by the worker thread in readBlock.
     */
    private boolean mCardExists;
    private boolean mInSearchCardProgress;

    public SunmiCardControl(Context context, ReadCardOpt readCardOpt)
    {
        super(context);
        mReadCardOpt = readCardOpt;
    }

    @Override
    public boolean open()
    {
        // Only sets the flag that lets the readBlock loop run; no service call is made.
        mDeviceOpen = true;
        return true;
    }

    @Override
    public boolean close()
    {
        try
        {
            // Stops any pending search; clearing mCardExists forces the next read to search again.
            mReadCardOpt.cancelCheckCard();
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        mCardExists = false;
        mDeviceOpen = false;
        return true;
    }

    @Override
    public boolean auth(int sector, int block)
    {
        // Authentication is done inside readBlock instead, so this always reports false.
        return false;
    }

    @Override
    public void readBlock(final Handler uiHandler, final int sector, final int block, final RFCardDelegate delegate)
    {
        Thread thread = new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                while (true)
                {
                    if (!mDeviceOpen)
                        return;
                    if (!mDeviceOpen)
                        return;
                    // If an earlier search is still pending, the thread exits instead of starting
                    // a second search.
                    if (mInSearchCardProgress)
                        return;
                    // The wait below compares whole seconds, so 59,999 ms counts as 59 and the
                    // spin continues until the callback clears the flag or 60 seconds pass.
                    long beginTime = System.currentTimeMillis();
                    if (!mCardExists)
                        searchCard();
                    // 等待寻卡结果，最多60秒
                    while (mInSearchCardProgress && (System.currentTimeMillis() - beginTime) / 1000 < 60)
                    {

                    }
                    // After an error or timeout the loop searches again; if the search is still
                    // pending after 60 seconds, the check above ends the thread.
                    if (!mCardExists)
                        continue;
                    byte[] password = StringByteUtils.hexStringFotmat(mCardPassword);
                    try
                    {
                        show("准备校验密码");
                        show("准备校验密码长度+" + password.length);
                        int num = mReadCardOpt.m1Auth(0, block, password);
                        if (num != 0)
                        {
                            show("校验密码失败");
                            runReadResultOnHandler(uiHandler, delegate, false, null, "密码校验失败");
                            // close() clears mDeviceOpen, so this continue reaches the open check
                            // and ends the thread.
                            close();
                            continue;
                        }
                        show("校验密码成功，准备读取数据");
                        // One MIFARE block holds 16 bytes.
                        byte[] buff = new byte[16];
                        int result = mReadCardOpt.m1ReadBlock(block, buff);
                        if (result != 0)
                        {
                            show("读数据失败");
                            runReadResultOnHandler(uiHandler, delegate, false, null, "读取卡数据失败");
                            close();
                            continue;
                        }
                        int i = 0;
                        // The text stops at the first zero byte; for example, "1234" followed by
                        // 12 zeros gives "1234", and a block with no zero byte gives all 16 bytes.
                        while (i < buff.length && buff[i] != 0)
                            i++;
                        String response = new String(buff, 0, i);
                        show("读取块数据成功：" + response);
                        // The device is closed before the result is delivered, so the loop ends
                        // after the sleep unless open() is called again within it.
                        close();
                        runReadResultOnHandler(uiHandler, delegate, true, response, null);
                        try
                        {
                            Thread.sleep(3000);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    catch (RemoteException e)
                    {
                        e.printStackTrace();
                        runReadResultOnHandler(uiHandler, delegate, false, null, "密码校验失败\n" + e.getLocalizedMessage());
                        close();
                        continue;
                    }
                }
            }
        });
        thread.start();

    }

    /**
     * Every card-found callback marks a card as present, and error or timeout clears it; each of
     * them clears the progress flag so the waiting loop stops.
     */
    private ReadCardCallback mReadCardCallback = new ReadCardCallback.Stub()
    {
        @Override
        public void onFindMAGCard(CardInfo cardInfo) throws RemoteException
        {
            mCardExists = true;
            mInSearchCardProgress = false;
        }

        @Override
        public void onFindNFCCard(CardInfo cardInfo) throws RemoteException
        {
            mCardExists = true;
            mInSearchCardProgress = false;
        }

        @Override
        public void onFindICCard(CardInfo cardInfo) throws RemoteException
        {
            mCardExists = true;
            mInSearchCardProgress = false;
        }

        @Override
        public void onError(int code) throws RemoteException
        {
            mCardExists = false;
            mInSearchCardProgress = false;
        }

        @Override
        public void onStartReadCard() throws RemoteException
        {
        }

        @Override
        public void onTimeOut() throws RemoteException
        {
            mCardExists = false;
            mInSearchCardProgress = false;
        }
    };

    /**
     * Little-endian: for example, bytes 01 02 00 00 give 0x0201, which is 513; src must hold
     * offset+4 bytes.
     */
    public static int bytesToInt(byte[] src, int offset)
    {
        int value;
        value = ((src[offset] & 0xFF) | ((src[offset + 1] & 0xFF) << 8) | ((src[offset + 2] & 0xFF) << 16)
                | ((src[offset + 3] & 0xFF) << 24));
        return value;

    }

    /**
     * Each byte becomes two lowercase hex digits, so {0x0A, 0xFF} gives "0aff"; null or empty
     * input returns null.
     */
    public static String bytesToHexString(byte[] bArray)
    {
        StringBuilder stringBuilder = new StringBuilder("");
        String sTemp = null;
        if (bArray != null && bArray.length > 0)
        {
            for (int i = 0; i < bArray.length; i++)
            {
                int v = bArray[i] & 0xFF;
                String hv = Integer.toHexString(v);
                if (hv.length() < 2)
                {
                    stringBuilder.append(0);
                }
                stringBuilder.append(hv);
            }
            sTemp = stringBuilder.toString();
        }
        return sTemp;
    }

    /**
     * Spaces are removed, each hex pair is parsed, and the bytes are decoded as GBK; "41 42"
     * becomes "AB". An odd trailing digit is ignored, a bad pair leaves a zero byte, and null or
     * empty input returns null.
     */
    public static String hexStringToString(String s)
    {
        byte[] baKeyword = null;
        if (s == null || s.equals(""))
        {
            return null;
        }
        else
        {
            s = s.replace(" ", "");
            baKeyword = new byte[s.length() / 2];
            for (int i = 0; i < baKeyword.length; i++)
            {
                try
                {
                    baKeyword[i] = (byte) (0xff & Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            try
            {
                s = new String(baKeyword, "gbk");
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
            }
        }
        return s;
    }

    private void show(final String response)
    {
        Log.e("读卡测试", response);
    }

    private void searchCard()
    {
        // Set before the service call so that the worker thread waits for the callback.
        mInSearchCardProgress = true;
        show("寻卡中...");
        int allType = 7;
        try
        {
            // Any earlier search is cancelled so that readCard starts with this callback.
            mReadCardOpt.cancelCheckCard();
            mReadCardOpt.readCard(allType, mReadCardCallback, 60);
        }
        catch (RemoteException e)
        {
            // Clearing both flags on failure lets the waiting loop end at once rather than spin
            // for 60 seconds.
            mCardExists = false;
            mInSearchCardProgress = false;
            e.printStackTrace();
        }
    }

}
