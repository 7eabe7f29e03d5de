/*
 * Plain holder for one tip entry: name, time, content, head URL, extra key/value rows and a type
 * code.
 */
package com.taltetro.tdhelper;

import java.util.HashMap;
import java.util.List;

public class TipsDetail {
    public String name,time,content,headUrl;
    public List<HashMap<String,String>> list;
    public int type;
}
