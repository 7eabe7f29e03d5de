/* Stand-in for QQ Connect's sign-in callback (a sign-in service that can't be had here). */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
