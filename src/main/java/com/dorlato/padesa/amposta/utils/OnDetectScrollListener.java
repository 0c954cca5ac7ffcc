/*
 * Callbacks that ListViewCustom fires when it detects scrolling up or down.
 */
package com.dorlato.padesa.amposta.utils;

public interface OnDetectScrollListener {

    void onUpScrolling();

    void onDownScrolling();

}
