package com.sr.scan.sdk;

public final class R
{
    public static final class raw
    {
        public static final int beep=2131099649;
    }
    
    
    public static final class string
    {
        public static final int app_name=2131165368;
    }
}
