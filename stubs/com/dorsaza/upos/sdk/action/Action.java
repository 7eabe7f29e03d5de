/* Stand-in for the dorsaza UPOS card-reader SDK, which cannot be had here: the base of its reader actions. */
package com.dorsaza.upos.sdk.action;

import com.dorsaza.upos.sdk.exception.CallServiceException;

public abstract class Action {
    protected Object mRet;

    public Object getRet() {
        return mRet;
    }

    public abstract void execute(String arg) throws CallServiceException;
}
