/*
 * Static helpers for request signatures, timestamps, identifiers and per-menu click counts.
 * CreateSign builds a key-sorted query string, appends a secret and hashes it through
 * EncryptUtil.encryptMd5. MenuCount either raises the count on today's TenantOperationLogs row for
 * a menu or inserts a new row for it.
 */
package com.taltetro.cloud.pos.util;

import com.taltetro.cloud.pos.Constant;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.TenantOperationLogs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 随机生成相关的工具
 */

public class RandomHelper {
    public static String PUBLC_KEY = "<PUBLIC_KEY>";
    /**
     * 生成签名字符串
     */
    public static String CreateSign(Map<String, String> map, String secret_Key, boolean isUpper) {
        String s = null;
        try {
            List<Map.Entry<String, String>> infoIds = new ArrayList<Map.Entry<String, String>>(map.entrySet());
            Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>() {
                public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                    return (o1.getKey()).compareTo(o2.getKey());
                }
            });
            StringBuilder stb = new StringBuilder();
            for (Map.Entry<String, String> item : infoIds) {
                if (item.getKey() == null && item.getKey() == "") continue;
                String key = item.getKey();
                String val = item.getValue();
                if (key.equalsIgnoreCase("key") || val == null || "".equals(val.trim()))
                    continue;
                stb.append(String.format("%s%s%s%s", key, "=", val, "&"));
            }
            stb.append(String.format("%s%s%s", "key", "=", secret_Key));
            String sign = EncryptUtil.encryptMd5(stb.toString());
            return isUpper ? sign.toUpperCase() : sign.toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * 获取时间戳
     */
    public static String GetTimestamp() {
        return (System.currentTimeMillis() + "");
    }

    /**
     * 获取UUID
     */
    public static String getUUIDStr() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString().toUpperCase().replace("-", "");
    }
    /**
     * Reset at the start of every MenuCount call and read only inside it.
     */
    static boolean hasTodayLogs = false;
    /**
     * Finds all rows for MenuName and compares the part of FirstClickDate before its first space
     * with TimeUtil.getDateTimeString(). The first row that matches gets Qty plus one and a new
     * LastClickDate, and the loop stops there.
     */
    public static void MenuCount(String MenuName){
        hasTodayLogs = false;
        List<TenantOperationLogs>tologslist= TenantOperationLogs.find(TenantOperationLogs.class,"Menu_name=?",MenuName);
        for (int i = 0;i<tologslist.size();i++ )
        {
            if (!TimeUtil.getDateTimeString().equals(tologslist.get(i).FirstClickDate.split(" ")[0]))
                continue;
            hasTodayLogs = true;
            tologslist.get(i).Qty +=1;
            tologslist.get(i).LastClickDate = TimeUtil.getTimeString();
            tologslist.get(i).save();
            break;
        }
        if (!hasTodayLogs)
        {
            TenantOperationLogs tologs = new TenantOperationLogs();
            tologs.MenuName = MenuName;
            // An empty TenantId setting is stored as 0; any other value is parsed as a long.
            tologs.TenantId = "".equals(SysParm.getSystem("TenantId", ""))?0:Long.parseLong(SysParm.getSystem("TenantId", ""));
            tologs.Qty = 1;
            tologs.FirstClickDate = TimeUtil.getTimeString();
            tologs.LastClickDate = TimeUtil.getTimeString();
            tologs.OperDate = TimeUtil.getDateTimeString();
            tologs.SourceType = 9;
            tologs.ClientVersion = Constant.versionName;
            tologs.save();
        }
    }
}
