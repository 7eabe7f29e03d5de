/* Stand-in for the iBoxPay cashbox SDK (a payment terminal), which cannot be had here: a string map passed with a trade. */
package com.iboxpay.cashbox.minisdk.model;

import java.util.HashMap;
import java.util.Map;

public class ParcelableMap {
    private final Map<String, String> map = new HashMap<String, String>();

    public void put(String key, String value) {
        map.put(key, value);
    }

    public String get(String key) {
        return map.get(key);
    }

    public Map<String, String> getMap() {
        return map;
    }
}
