/*
 * Item statuses, each pairing a Chinese label with a string code from "0" to "3".
 */
package com.taltetro.tdhelper;

import java.security.InvalidParameterException;

/*枚举类*/
public enum EnumItemStatus {
    /*
    *正常
     */
    NORMAL("正常","0"),

    /*
    * 停购
    */
    STOPPURCHASE("停购","1"),
    /*
    * 停售
    */
    STOPSALE("停售","2"),
    /*
    *淘汰
    */
    ELIMINATED("淘汰","3"),
    /*正常、停购、停售、淘汰*/
    ;
    private String des;
    private String value;
    private EnumItemStatus(String des,String value)
    {
        this.des=des;
        this.value=value;
    }

    public String  getValue(){
        return value;
    }
    public String getDescription()
    {
        return des;
    }

    /**
     * Scans values() in declaration order and returns the constant whose code equals value, e.g.
     * "2" gives STOPSALE; an unknown code throws InvalidParameterException, and null throws
     * NullPointerException at equals.
     */
    public static EnumItemStatus getEnum(String value)
    {
        for (EnumItemStatus es:EnumItemStatus.values()
             ) {
            if(value.equals(es.value))return es;
        }
        throw new InvalidParameterException(value);
    }
}
