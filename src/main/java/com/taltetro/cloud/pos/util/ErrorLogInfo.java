/*
 * Holds an error's header, built as when, where and who joined by colons, together with the
 * Throwable that caused it.
 */
package com.taltetro.cloud.pos.util;

public class ErrorLogInfo {
    public StringBuilder header;
    public Throwable causes;
    public ErrorLogInfo()
    {

    }
    public void setLogHeaderInfo(String when, String where, String who, Throwable causes)
    {
        header = new StringBuilder(when).append(":").append(where).append(":").append(who);
        this.causes = causes;
    }
}
