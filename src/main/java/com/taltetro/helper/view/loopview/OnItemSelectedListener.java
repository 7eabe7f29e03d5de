/*
 * Callback that reports the index of an item the user selected.
 */
package com.taltetro.helper.view.loopview;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
