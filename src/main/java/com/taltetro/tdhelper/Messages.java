/*
 * Sugar ORM record in the Messages table for one notification: title, id, content, time, link URL
 * and read flag.
 */
package com.taltetro.tdhelper;

import com.orm.SugarRecord;
import com.orm.dsl.Table;

import java.io.Serializable;

@Table(name = "Messages")
public class Messages extends SugarRecord implements Serializable{
    public String MessageTitle;//消息标题
    public long MId;//消息ID
    public String MessageContent;//消息内容
    public String DateTime;//消息时间
    public String ApiUrl;//消息链接URL
    public String isRead;//是否查看
}
