/* Stand-in for the dorsaza payment-terminal SDK, which cannot be had here: a payment service; no payment app is installed here, so no transaction starts and none is reported. */
package com.dorsaza;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class AppHelper {
    public static void callTrans(Activity activity, String appName, String transName, JSONObject params) {
    }

    public static Map<String, String> filterTransResult(Intent data) {
        return new HashMap<String, String>();
    }
}
