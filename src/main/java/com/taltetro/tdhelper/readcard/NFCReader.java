/*
 * Reads text from a MIFARE Classic card through the phone's built-in NFC. A caller first calls
 * init() to check that an adapter exists and is enabled, then connectedCard(tag) to bind and
 * connect the card, then readCardNumber(), and finally close(). readCardNumber() takes the sector
 * key A stored under "RFRWPASS", authenticates the configured sector and returns the trimmed text
 * of that sector's first block. The mifareClassic field set by connectedCard is shared by all
 * later calls, so reading needs a successful connect first.
 */
package com.taltetro.tdhelper.readcard;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.Utility;

import java.io.IOException;

public class NFCReader
{
    private static final String TAG = "NFCReader";

    /**
     * Status codes from initNFC; init() turns the two failure codes into a toast and a returned
     * message.
     */
    public static final int NONFC = 0;
    public static final int OK = 1;
    public static final int NOTOPENNFC = 2;
    // NFC适配器
    private NfcAdapter nfcAdapter;
    // NFC卡操作的实例类，用于对卡中数据进行读写
    private MifareClassic mifareClassic;
    private byte[] emptyBuffer = new byte[0];
    /**
     * Sector used for both authentication and reading; for example, sector 2 maps through
     * sectorToBlock to block 8, since small-card sectors hold four blocks each.
     */
    public int sector = 2;
    private Context mContext = null;
    byte[] defautKEYblock = Utility.Str2Bcd("FFFFFFFFFFFFFF078069FFFFFFFFFFFF");
    String emptydata = "00000000000000000000000000000000";
    String emptydata2 = "20202020202020202020202020202020";

    public NFCReader(Context context)
    {
        mContext = context;
    }

    /**
     * 初始化NFC设备
     */
    private int initNFC()
    {
        // getDefaultAdapter returns null on devices without NFC hardware, which yields NONFC.
        nfcAdapter = NfcAdapter.getDefaultAdapter(mContext);
        if (nfcAdapter == null)
        {
            return NONFC;
        }
        if (nfcAdapter != null && !nfcAdapter.isEnabled())
        {
            return NOTOPENNFC;
        }
        return OK;
    }

    /**
     * Returns "1" on success and the shown message text otherwise, so callers must compare against
     * "1" rather than test for null.
     */
    public String init()
    {
        int code = initNFC();
        if (code == NONFC)
        {
            String nfcText = "该设备没有NFC功能，请手动输入手机号/会员号";
            // 该设备没有NFC功能
            Toast.makeText(mContext, nfcText, Toast.LENGTH_LONG).show();
            return nfcText;
        }
        else if (code == NOTOPENNFC)
        {
            String nfcText = "NFC功能未打开，请在系统设置中启用";
            // 提示用户设置NFC
            Toast.makeText(mContext, nfcText, Toast.LENGTH_LONG).show();
            return nfcText;
        }
        return "1";
    }

    /**
     * 获取NFC卡使用的密码
     * 
     * @return
     */
    private String getPassword()
    {
        CloudUtil cloudUtil = new CloudUtil(mContext);
        // The stored key may be empty or malformed; the verify methods handle that by falling back
        // to the default key.
        String passwd = cloudUtil.GetUserData("RFRWPASS");
        return passwd;
    }

    /**
     * 第2扇区（每扇区共四块，每块16字节），读密码校验
     * 
     * @return 是否验证成功
     */
    private boolean verifyPinMemory(String password)
    {        

        // A key A is six bytes, so only a 12-character hex string is used; for example, "123" or
        // an empty value is replaced by twelve F's.
        if (TextUtils.isEmpty(password) || password.length() != 12)
        {
            password = "FFFFFFFFFFFF";
        }
        // 默认密码：FFFFFFFFFFFF(十六进制)
        byte[] bKeyA = Utility.Str2Bcd(password);
        boolean authKeyA = false;
        try
        {
            authKeyA = mifareClassic.authenticateSectorWithKeyA(sector, bKeyA);
            Log.e(TAG, "---------------------authKeyA=" + authKeyA);
            if (!authKeyA)
            {
                // This second attempt only chooses the message; even when the default key passes,
                // the method still returns false.
                boolean authKeyADefault = mifareClassic.authenticateSectorWithKeyA(sector, MifareClassic.KEY_DEFAULT);
                Log.e(TAG, "---------------------authKeyA=KEY_DEFAULT" + authKeyADefault);
                // 默认密码能通过时也视为校验失败，提示重新发卡
                if (authKeyADefault)
                {
                    Toast.makeText(mContext, "此卡为默认密码与后台修改密码不一致，请发卡", Toast.LENGTH_SHORT).show();
                    return authKeyA;
                }
                Toast.makeText(mContext, "密码错误", Toast.LENGTH_SHORT).show();
                return authKeyA;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        
        // Reached either after the stored key passed or after an IOException left authKeyA false,
        // in which case the error toast is shown here.
        if (!authKeyA)
        {
            Toast.makeText(mContext, "密码错误", Toast.LENGTH_SHORT).show();
        }
        return authKeyA;
    }

    /**
     * 第2扇区（每扇区共四块，每块16字节），读密码校验
     * 
     * @return 是否验证成功
     */
    private boolean verifyPinMemorySend(String password)
    {        

        // Same as verifyPinMemory except that a card still on KEY_DEFAULT counts as authenticated,
        // so unconfigured cards also pass.
        if (TextUtils.isEmpty(password) || password.length() != 12)
        {
            password = "FFFFFFFFFFFF";
        }
        // 默认密码：FFFFFFFFFFFF(十六进制)
        byte[] bKeyA = Utility.Str2Bcd(password);
        boolean authKeyA = false;
        try
        {
            authKeyA = mifareClassic.authenticateSectorWithKeyA(sector, bKeyA);
            Log.e(TAG, "---------------------authKeyA=" + authKeyA);
            if (!authKeyA)
            {
                authKeyA = mifareClassic.authenticateSectorWithKeyA(sector, mifareClassic.KEY_DEFAULT);
                Log.e(TAG, "---------------------authKeyA=KEY_DEFAULT" + authKeyA);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
       
        
        if (!authKeyA)
        {
            Toast.makeText(mContext, "密码错误", Toast.LENGTH_SHORT).show();
        }
        return authKeyA;
    }

    /**
     * 用空格填充为16个字符
     * 
     * @param strContent 待处理字符串
     * @return 处理好的str
     */
    public String addSpaceData(String strContent)
    {
        StringBuilder sbContent = new StringBuilder();
        // Only input of up to 16 characters is copied and padded. For example, "abc" becomes
        // "abc" plus 13 spaces and 16 characters stay as they are; longer input returns an empty
        // string.
        if (strContent.length() <= 16)
        {
            sbContent.append(strContent);
            for (int i = 0; i < 16 - strContent.length(); i++)
            {
                sbContent.append(" ");
            }
        }
        return sbContent.toString();
    }

    /**
     * 连接卡
     * 
     * @param tag 当前获得的Tag
     * @return
     */
    public boolean connectedCard(Tag tag)
    {
        // A null tag means no card was presented, so the user is asked to place the card again.
        if (tag == null)
        {
            Toast.makeText(mContext, "请重新放卡", Toast.LENGTH_SHORT).show();
            return false;
        }
        mifareClassic = MifareClassic.get(tag);
        if (mifareClassic == null)
            return false;

        try
        {
            // The connection is closed before connect so that each call starts from a fresh
            // connection on the newly bound object.
            mifareClassic.close();
            mifareClassic.connect();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
        if (!mifareClassic.isConnected())
        {
            Toast.makeText(mContext, "连接失败，请重新刷卡", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * False when no card has been bound, the tag is gone, or the link dropped.
     */
    public boolean isConnected()
    {
        if (mifareClassic == null)
            return false;
        if (mifareClassic.getTag() == null)
            return false;

        return mifareClassic.isConnected();
    }

    public String readCardNumber()
    {
        String str = null;
        try
        {
            // 每一个密码为12位，但加密的时候，要使用他的实际密码十六进制的数值
            String password = getPassword();
            if (verifyPinMemory(password))
            {
                // Only the first block of the sector is read.
                int block = mifareClassic.sectorToBlock(sector);
                byte[] data = mifareClassic.readBlock(block);
                // String.trim drops leading and trailing characters up to a space, including zero
                // bytes, so a block of 16 zero bytes becomes "" and triggers the blank-card toast.
                str = new String(data, 0, data.length).trim();
                Log.i(TAG, "--------------str=" + str + "------");
                if(TextUtils.isEmpty( str)){
                	Toast.makeText(mContext, "此卡为空卡,请先发卡", Toast.LENGTH_SHORT).show();
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // Null when authentication fails or an IOException occurs; an empty string means a blank
        // card.
        return str;
    }

    public void close()
    {
        // Does nothing when no card was ever bound.
        if (mifareClassic != null)
        {
            try
            {
                mifareClassic.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
}
