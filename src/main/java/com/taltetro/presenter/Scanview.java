/*
 * Receives scan outcomes: the decoded code on success, or a plain failure notice.
 */
package com.taltetro.presenter;

public interface Scanview {
    void success(String code);

    void fail();
}
