/*
 * Receives card-read outcomes as text, through one success and one failure callback.
 */
package com.taltetro.presenter;

public interface ReadView {
    void success(String info);

    void fail(String info);
}
