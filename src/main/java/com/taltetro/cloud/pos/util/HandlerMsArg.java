/*
 * Declares a callback that receives an Android Message to handle.
 */
package com.taltetro.cloud.pos.util;

import android.os.Message;

public interface HandlerMsArg {
	public void handlerMsArg(Message msg);
}
