/*
 * Declares native calls implemented in the JniUtil library, covering handshake, tenant and session
 * keys, encryption, user data and file MD5. The library is loaded once, when the class is first
 * initialised.
 */
package com.taltetro.cloud.pos.util;

import android.content.Context;

public class CloudUtil {

    private static Context mContext;

    //声明本地函数，由 JniUtil 库实现
    public native String helloString();
    public native String AppName();
    public native String PKV();

    public native int doInit();

    public native String RequestShakehands();
    public native boolean SetShakehands(String vhs);

    public native String RequestTenantCode();
    public native boolean SetTenantCode(String vtc);

    public native int GetEdition();
    public native boolean SetCheckCode(String vcc);
    public native boolean SetUserKey(String vuk);
    public native boolean SetBranchCode(String vbc);
    public native boolean SetOperatorCode(String voc);

    public native String RequestSessionKey();

    public native String AlipayEncrypt(String oprcode, String postdata, String url);
    public native String AlipayVersion();

    public native String Encrypt(String data);
    public native String UsrEncrypt(String plain);

    public native boolean SetUserData(String tag,String val);
    public native String GetUserData(String tag);

    public native String GetFileMd5(String filename);

    static {
        try {
            // A missing library is only logged here, so the class still loads, and each native
            // method then throws UnsatisfiedLinkError when it is called.
            System.loadLibrary("JniUtil");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    public CloudUtil() {

    }

    public CloudUtil(Context ctx) {

        // The context field is static, so every instance shares it and each call to this
        // constructor replaces it.
        mContext = ctx;

    }
}
