/*
 * Gathers static helpers for the point-of-sale code: BigDecimal-backed arithmetic and rounding on
 * doubles, lenient parsing and formatting of numeric text, device and signing identifiers, dp/px
 * and dialog-size calculations, permission-confirmation dialogs, MD5 hashing and list copying.
 * Most arithmetic helpers turn each double into its Double.toString text first, so they compute on
 * the decimal value shown rather than on the binary one. smallChangeRound and
 * foramtSuspendedBillNo depend on values kept through SysParm. The latter also writes a value
 * back, so its result changes from call to call.
 */
package com.taltetro.cloud.pos.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.Constant;
import com.taltetro.helper.view.MessageDialog;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.enm.PosEnumSellWay;
import com.taltetro.tdhelper.model.PosEnumOperatorGrant;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.List;
import java.util.UUID;

public final class ExtFunc {
    private static final String TAG = "ExtFunc";
    /**
     * Decimal places the two-argument div overload rounds its quotient to, so div(1, 3) gives
     * 0.3333333333.
     */
    private static final int DEF_DIV_SCALE = 10;

    public interface onNumberKeyBoardDoneListener {
        void onNumberKeyBoardDone(String keyBoardInput);
    }

    /**
     * 唯一识别码
     */
    public static String createGuid(Activity act) {

        // Builds a 32-character hex id from three device values. The ANDROID_ID hash supplies the
        // high 64 bits of a UUID, and the device-id hash shifted left 32 bits and ORed with the
        // SIM-serial hash supplies the low 64 bits; dashes are then stripped.
        TelephonyManager tm = (TelephonyManager) act.getBaseContext().getSystemService(
                Context.TELEPHONY_SERVICE);

        String tmDevice, tmSerial, androidId;
        tmDevice = "";
        tmSerial = "";
        // Each telephony read is guarded on its own, so a throwing call leaves that value as the
        // empty string while the other reads still run. A null result becomes the text "null"
        // through concatenation.
        try {
            tmDevice = "" + tm.getDeviceId();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            tmSerial = "" + tm.getSimSerialNumber();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        androidId = "" + Settings.Secure.getString(act.getContentResolver(), Settings.Secure.ANDROID_ID);
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        String uniqueId = deviceUuid.toString();
        return uniqueId.replace("-", "");

    }

    /**
     * Rounds half-up to scale places by dividing by one. Going through Double.toString keeps the
     * decimal text, so decimalRound(2.675, 2) gives 2.68. A negative scale throws
     * IllegalArgumentException.
     */
    public static double decimalRound(double d, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The   scale   must   be   a   positive   integer   or   zero");
        }
        BigDecimal b = new BigDecimal(Double.toString(d));
        BigDecimal one = new BigDecimal("1");
        return b.divide(one, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Uses the same rounding as decimalRound but takes a boxed Double, treating null as 0.00, so
     * round0d00(null, 2) returns 0.0.
     */
    public static double round0d00(Double doubleStr, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }
        BigDecimal b;
        if (doubleStr == null) {
            b = new BigDecimal("0.00");
        } else {
            b = new BigDecimal(Double.toString(doubleStr));
        }
        BigDecimal one = new BigDecimal("1");
        return b.divide(one, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Streams the asset into toFile in 1024-byte chunks, creating or overwriting the target. Any
     * IOException is logged and rethrown, and the finally block closes whichever streams were
     * opened.
     */
    public static void copyAssetFile(Activity act, String assetFile,
                                     String toFile) throws IOException {
        AssetManager assets = act.getAssets();
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = assets.open(assetFile);
            byte[] buffer = new byte[1024];
            int read = 0;

            fos = new FileOutputStream(toFile);
            while ((read = is.read(buffer)) != -1) {
                fos.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Log.v("ERROR", "copyAssetFile", e);
            throw e;
        } finally {
            if (fos != null)
                fos.close();
            if (is != null)
                is.close();
        }
    }

    /**
     * Returns 0 for null, empty or unparseable text instead of throwing. No trimming is done, so "
     * 12", "12.5" and the out-of-range "3000000000" all give 0.
     */
    public static int ParseInt(String intStr) {
        int retInt;
        if (intStr == null || intStr.equalsIgnoreCase("")) {
            retInt = 0;
        } else {
            try {
                retInt = Integer.parseInt(intStr);
            } catch (Exception ex) {
                retInt = 0;
            }
        }
        return retInt;
    }

    /**
     * Follows the same rule as ParseInt: null, empty or malformed input yields 0.
     */
    public static long ParseLong(String longStr) {
        long retLong;
        if (longStr == null || longStr.equalsIgnoreCase("")) {
            retLong = 0;
        } else {
            try {
                retLong = Long.parseLong(longStr);
            } catch (Exception ex) {
                retLong = 0;
            }
        }
        return retLong;
    }

    public static double parseDouble(String str) {
        double retDouble = 0;
        // Blank text and a lone dot return 0 before any parsing is tried; other malformed input is
        // printed and also returns 0.
        if (str == null || str.trim().equals("") || str.trim().equals(".")) {
            return retDouble;
        }
        try {
            retDouble = Double.valueOf(str).doubleValue();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return retDouble;
    }

    // 格式化输出double
    public static String parseMYDouble(String strInput) {
        // Whole values lose their decimals, so "12.0" gives "12". Other values keep at most two
        // places with trailing zeros removed: "2.50" gives "2.5" and "3.14159" gives "3.14". Blank
        // or malformed input gives the empty string. DecimalFormat uses the default locale's
        // symbols and HALF_EVEN rounding.
        if (strInput == null || strInput.trim().equals("")) {
            return "";
        }
        double d;
        String strReuturn = "";
        try {
            d = Double.valueOf(strInput).doubleValue();
            if (d == (int) d) {
                strReuturn = (int) d + "";
            } else {
                DecimalFormat dFormat = new DecimalFormat();
                dFormat.applyPattern("###0.##");

                strReuturn = dFormat.format(d);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return strReuturn;
    }

    // 格式化输出保留两位小数
    public static String parseKeep2BitDouble(String strInput) {
        // Formats to two decimal places: "5" gives "5.00" and "3.14159" gives "3.14"; blank or
        // malformed input gives "0.00".
        if (strInput == null || strInput.trim().equals("")) {
            return "0.00";
        }
        double d;
        String strReuturn = "0.00";
        try {
            d = Double.valueOf(strInput).doubleValue();
            if (d == (int) d) {
                strReuturn = (int) d + ".00";
            } else {
                DecimalFormat dFormat = new DecimalFormat();
                dFormat.applyPattern("###0.00");

                strReuturn = dFormat.format(d);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return strReuturn;
    }

    public static boolean isDouble(String s) {
        try {
            // Only NumberFormatException is caught, so a null s is not answered with false:
            // Double.parseDouble throws NullPointerException for it.
            Double.parseDouble(s);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    // 根据手机的分辨率从 dp 的单位 转成为 px(像素)
    public static int dip2px(Context context, float dpValue) {
        // Adds 0.5 before truncating, which rounds positive values to the nearest pixel: at
        // density 1.5, 11dp gives 16.5 + 0.5, so 17px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    // 根据手机的分辨率从 px(像素) 的单位 转成为 dp
    public static int px2dip(Context context, float pxValue) {
        // Inverts dip2px with the same rounding: at density 1.5, 17px gives 11.33 + 0.5, so 11dp.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Reads hex digits from right to left, multiplying the weight by 16 at each position, so "ff"
     * gives 15 + 15*16 = 255. Characters outside 0-9, a-f and A-F count as 0 but still take a
     * position, so "1G" gives 16. Input longer than 16 characters returns 0, and more than 8
     * digits wrap past the int range.
     */
    public static int hexStr2Int(String str) {
        int nSize = str.length();
        char[] pChar = str.toCharArray();
        if (nSize > 16)
            return 0;

        int num[] = new int[16];
        int i, iWeight;
        int iSum;

        iSum = 0;
        iWeight = 1;

        for (i = nSize - 1; i >= 0; i--) {
            if ((pChar[i] >= '0') && (pChar[i] <= '9')) {
                num[i] = pChar[i] - '0';
            } else if ((pChar[i] >= 'a') && (pChar[i] <= 'f')) {
                num[i] = (pChar[i] - 'a') + 10;
            } else if ((pChar[i] >= 'A') && (pChar[i] <= 'F')) {
                num[i] = (pChar[i] - 'A') + 10;
            } else {
                num[i] = 0;
            }
            iSum += num[i] * iWeight;
            iWeight *= 16;

        }
        return iSum;
    }

    /**
     * Maps a signed byte into 0..255, so -1 becomes 255.
     */
    public static int byte2unbyte(byte b) {
        int c = b;
        if (c < 0)
            c += 256;
        return c;
    }

    /**
     * Unlike decimalRound, builds the BigDecimal from the exact binary value of the double, not
     * from its decimal text, and then rounds half-up.
     */
    public static double round(double value, int decimalplace) {
        BigDecimal b = new BigDecimal(value);
        double f1 = b.setScale(decimalplace, BigDecimal.ROUND_HALF_UP)
                .doubleValue();
        return f1;
    }

    /**
     * Chooses the pattern from the two-place text: "5.00" drops to "5", "3.10" becomes "3.1", and
     * "3.456" stays at "3.46". The trailing-zero check runs only after ".00" has been ruled out,
     * so it catches values with exactly one significant decimal.
     */
    public static String CutLastZero(double d) {
        DecimalFormat df = new DecimalFormat("###0.00");
        String r = df.format(d);
        if (r.endsWith(".00")) {
            df.applyPattern("###0");
        } else if (r.endsWith("0")) {
            df.applyPattern("###0.0");
        } else {
            df.applyPattern("###0.00");
        }
        return df.format(d);
    }

    /**
     * String.valueOf(float) gives the float's short decimal text, so 1.1f becomes 1.1 rather than
     * the widened 1.100000023841858, before rounding half-up to two places.
     */
    public static double ToDouble(float num) {
        BigDecimal doulbeData = new BigDecimal(String.valueOf(num));
        return doulbeData.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * double相加
     *
     * @param v1
     * @param v2
     * @return
     */
    public static double add(double v1, double v2) {
        // Adding the Double.toString forms makes add(0.1, 0.2) return 0.3, where plain double
        // addition gives 0.30000000000000004.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.add(b2).doubleValue();
    }

    public static double sub(double v1, double v2) {
        // Subtracts the decimal texts the way add adds them, so sub(0.3, 0.1) returns 0.2.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.subtract(b2).doubleValue();
    }


    /**
     * double相乘
     *
     * @param v1
     * @param v2
     * @return
     */
    public static double mul(double v1, double v2) {
        // Multiplies the decimal texts exactly before converting back, so mul(1.1, 3) returns 3.3.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.multiply(b2).doubleValue();
    }

    public static double mymul(String v1, String v2) {
        // Both arguments must be valid BigDecimal literals, or BigDecimal throws
        // NumberFormatException.
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        return b1.multiply(b2).doubleValue();
    }

    /**
     * double相除
     *
     * @param v1
     * @param v2
     * @return
     */
    public static double div(double v1, double v2) {
        return div(v1, v2, DEF_DIV_SCALE);
    }

    /**
     * A zero divisor throws ArithmeticException from BigDecimal.divide, and a negative scale
     * throws IllegalArgumentException before any division.
     */
    public static double div(double v1, double v2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The   scale   must   be   a   positive   integer   or   zero");
        }
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 按系统参数SmallChangeRound对金额舍零，结果保留两位小数；赠送不处理。
     */

    public static double smallChangeRound(PosEnumSellWay saleWay, double totalSaleAmt) {
        if (saleWay.getValue() != PosEnumSellWay.GIFT.getValue())// 赠送不需要四舍五入到角
        {
            // An unset or unrecognised mode skips every branch below and leaves only the final
            // two-place round.
            String amtEndDec = SysParm.getSystem("SmallChangeRound", "");// 尾数四舍五入代码
            if (amtEndDec.equalsIgnoreCase("1"))// 角
            {
                // Truncates to one decimal, so 12.37 becomes 123 and then 12.3. The final
                // two-place round gives 12.3.
                int intWith2Dec = (int) (totalSaleAmt * 10);// 截取到一位小数
                double totalSaleAmtTemp = intWith2Dec / 10.0;
                totalSaleAmt = totalSaleAmtTemp;// 去掉角以下的小数位
            } else if (amtEndDec.equalsIgnoreCase("2"))// 元
            {
                // The cast drops the fraction toward zero, so 12.37 becomes 12.
                totalSaleAmt = (int) totalSaleAmt;
            } else if (amtEndDec.equalsIgnoreCase("3"))// 5.4四舍五入为5
            {
                totalSaleAmt = ExtFunc.round(totalSaleAmt, 0);
            } else if (amtEndDec.equalsIgnoreCase("4"))// 5.49四舍五入为5.5
            {
                totalSaleAmt = (ExtFunc.round(totalSaleAmt, 1));
            } else if (amtEndDec.equalsIgnoreCase("5"))// 5-10之间的按5区分
            {
                // Truncates to whole units and then removes the remainder mod 5: 17.8 gives 17,
                // and 17 % 5 = 2, so the result is 15.
                int amtTemp = (int) totalSaleAmt;
                int amtEndTemp = amtTemp % 5;
                totalSaleAmt = amtTemp - amtEndTemp;
            } else if (amtEndDec.equalsIgnoreCase("6"))// 0-10之间的按10区分
            {
                // Works like mode 5 with a step of 10: 17.8 gives 17, minus 7, so 10.
                int amtTemp = (int) totalSaleAmt;
                int amtEndTemp = amtTemp % 10;
                totalSaleAmt = amtTemp - amtEndTemp;
            }
            // Every mode's result, and the amount when no mode matched, goes through a two-place
            // half-up round, so with no mode set 12.3456 becomes 12.35.
            totalSaleAmt = ExtFunc.round(totalSaleAmt, 2);
        }
        return totalSaleAmt;
    }

    public static String[] RecvSplit(String str, String regx) {
        // Appending the separator plus "End" keeps trailing empty fields, which String.split would
        // otherwise drop, and the extra last element is then cut off. For example, "a,b,," with
        // "," splits "a,b,,,End" into five parts and returns "a", "b", "", "".
        String[] tmpRecv = (str + regx + "End").split(regx);
        String[] rtnArray = new String[tmpRecv.length - 1];
        System.arraycopy(tmpRecv, 0, rtnArray, 0, tmpRecv.length - 1);
        return rtnArray;
    }

    public static boolean isRunningInEmualtor(Activity act) {
        return false;
    }

    // 获取签名的hashcode.
    public static int getSignature(Activity act) {
        // Returns the hashCode of the first signing certificate, or 0 when the package has none or
        // the lookup throws.
        int sig = 0;
        try {
            PackageManager pm = act.getPackageManager();
            String packageName = act.getPackageName();
            PackageInfo pi = pm.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = pi.signatures;

            if (signatures.length > 0) {
                sig = signatures[0].hashCode();
            }
            Log.d("signatures", "signature " + sig);
        } catch (Exception ex) {
            sig = 0;
            ex.printStackTrace();
        }
        return sig;
    }

    public static boolean checkGrant(int posGrant, int subGrant) {
        // True when the two masks share any set bit: 6 & 4 is nonzero, so true. A subGrant of 0
        // never matches.
        boolean result = ((posGrant & subGrant) != 0);
        Log.d(TAG, "checkGrant result:" + String.valueOf(result));
        return result;
    }

    // region debug

    public static void d(String tag, String msg) {
    }

    public static void d(String tag, String format, Object... args) {
    }

    public static void i(String tag, String msg) {
    }

    public static void w(String tag, String msg) {
    }

    public static void w(String tag, String format, Object... args) {
    }

    public static void e(String tag, String msg) {
    }

    public static void e(String tag, String format, Object... args) {
    }

    /**
     * Walks the tree depth-first and passes each non-directory to e with its path and read/write
     * flags. A directory whose listFiles returns null is skipped.
     */
    public static void listFile(File file) {
        if (file.isDirectory()) {
            File[] subFile = file.listFiles();
            if (subFile == null)
                return;
            for (int i = 0; i < subFile.length; i++) {
                listFile(subFile[i]);
            }

        } else {
            e(TAG, "file:%s can read?%s,can write?%s", file.getAbsolutePath(),
                    file.canRead(), file.canWrite());
        }
    }

    // endregion

    // 操作提示并进行权限验证
    public static void grantOperation(final Context context, int strId,
                                      PosEnumOperatorGrant GrantId, PosGrantCheckUtil.DialogLiatenner callBack) {
        // Asks for confirmation first. Only sure() opens a PosGrantCheckUtil for GrantId with bill
        // number 0 and the strId text, handing it callBack; cancel() does nothing.
        MessageDialog dlg = new MessageDialog(context,
                context.getString(R.string.grant_msg), "确定", "取消", 0);
        dlg.show();
        dlg.listenner = new MessageDialog.DialogLiatenner() {

            @Override
            public void sure() {
                PosGrantCheckUtil dlgGrant = new PosGrantCheckUtil(context,
                        GrantId, 0, context.getString(strId));
                dlgGrant.listenner = callBack;
                dlgGrant.show();
            }

            @Override
            public void cancel() {

            }
        };
    }

    public static void grantOperation(final Context context, int strId,
                                      PosEnumOperatorGrant GrantId, int iBillNo, PosGrantCheckUtil.DialogLiatenner callBack) {
        // Runs the same flow as the overload above but passes iBillNo to the grant check and
        // builds the dialog with MessageDialog's two-argument constructor.
        MessageDialog dlg = new MessageDialog(context,
                context.getString(R.string.grant_msg));
        dlg.show();
        dlg.listenner = new MessageDialog.DialogLiatenner() {

            @Override
            public void sure() {
                PosGrantCheckUtil dlgGrant = new PosGrantCheckUtil(context,
                        GrantId, iBillNo, context.getString(strId));
                dlgGrant.listenner = callBack;
                dlgGrant.show();
            }

            @Override
            public void cancel() {

            }
        };
    }

    /**
     * Sizes a dialog from half the screen height in ApplicationExt.dm, with width set to three
     * quarters of the height; win supplies only the rotation. The passed params are changed in
     * place and returned.
     */
    public static ViewGroup.LayoutParams SetWindowAttributes(Window win, ViewGroup.LayoutParams layoutParamsRet, int intWidth, int intHeight) {
        Display ds = win.getWindowManager().getDefaultDisplay();
        int rotation = ds.getRotation();
        int width;
        int height;
        // 用屏幕分辨率动态设置对话框大小
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            // 横屏：高度不小于最小高度
            height = (int) (ApplicationExt.dm.heightPixels * 0.5f);
            // Landscape raises the height to at least intHeight before deriving the width:
            // heightPixels 1080 and intHeight 600 give 540, raised to 600, so the width is 450.
            if (height <= intHeight) {
                height = intHeight;
            }
            width = (int) (height * 0.75);
        } else {
            // 竖屏：宽度不小于最小宽度
            height = (int) (ApplicationExt.dm.heightPixels * 0.5f);
            width = (int) (height * 0.75);
            // Portrait keeps the half-height and raises only the width to at least intWidth, so
            // the 3:4 ratio no longer holds once the minimum applies.
            if (width <= intWidth) {
                width = intWidth;
            }
        }
        layoutParamsRet.width = width;
        layoutParamsRet.height = height;
        return layoutParamsRet;
    }

    /**
     * Sets the params to fractions of the display size, with a scale of 0 meaning WRAP_CONTENT; a
     * 1080-pixel width and widthScale 0.8 give 864. The params object is only changed in place,
     * and nothing is applied to a window here.
     */
    @SuppressLint("NewApi")
    public static void resizeWindow(Context context, ViewGroup.LayoutParams layoutParamsRet, float widthScale, float heightScale) {
        int width;
        int height;
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display ds = wm.getDefaultDisplay();

        // Display.getSize is used from API 13 on; older releases fall back to getWidth and
        // getHeight.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
            Point size = new Point();
            ds.getSize(size);
            if (widthScale == 0) {
                width = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                width = (int) (size.x * widthScale);
            }
            if (heightScale == 0) {
                height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                height = (int) (size.y * heightScale);
            }
        } else {
            if (widthScale == 0) {
                width = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                width = (int) (ds.getWidth() * widthScale);
            }
            if (heightScale == 0) {
                height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                height = (int) (ds.getHeight() * heightScale);
            }
        }
        layoutParamsRet.width = width;
        layoutParamsRet.height = height;
    }

    public static boolean checkNetwork(Context context) {
        // Ignores context and returns the shared flag held in Constant.netInfo.
        return Constant.netInfo;
    }


    // 根据maxbillno生成不重复的挂单编号
    public static String foramtSuspendedBillNo() {

        String suspendedBillNo = "";
        // A missing or unparseable stored value counts as 0, so the first number issued is 1.
        int maxbillNo = ExtFunc.ParseInt(SysParm.getSystem(
                "MaxSuspendbillNo", "0"));
        Log.d(TAG, "maxbillno " + maxbillNo);
        maxbillNo = maxbillNo + 1;
        // Numbers run from 1 to 9999 and then wrap back to 1, so a stored 9999 yields "0001".
        if (maxbillNo > 9999)
            maxbillNo = 1;
        suspendedBillNo = String.valueOf(maxbillNo);
        // The unpadded value is stored before padding, and the next call reads it back with
        // ParseInt; a stored 41 returns "0042".
        SysParm.setSystem("MaxSuspendbillNo", suspendedBillNo); // 设置最新的挂单编号
        suspendedBillNo = String.format("%04d", maxbillNo);
        Log.d(TAG, "suspendedBillNo " + suspendedBillNo);
        return suspendedBillNo;
    }

    public static String md5(String s) {
        final String MD5 = "MD5";
        try {
            // Digests the UTF-8 bytes of s; a null s throws NullPointerException.
            byte[] bytes = MessageDigest.getInstance(MD5).digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for(byte b : bytes)
            {
                // Pads bytes below 0x10 with a leading zero so each byte gives two characters, 32
                // lowercase hex characters in all.
                if((b & 0xff) < 0x10)
                {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(b & 0xff));
            }

            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }
    }
    // 深度copy
   public static<T> List<T> deepCopyList(List<T> src) {
        // Copies through Java serialization, so the list and every element must be Serializable.
        // When writing or reading fails, the catch blocks leave dest null and null is returned.
        // The cast back to List<T> is unchecked.
        List<T> dest = null;
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(byteOut);
            out.writeObject(src);
    
            ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
            ObjectInputStream in = new ObjectInputStream(byteIn);
            dest = (List<T>) in.readObject();
        } catch (IOException e) {
        } catch (ClassNotFoundException e) {
        }
       
        return dest;
    }
}
