/*
 * Single-method callback interface for code that wants a notification without arguments.
 */
package com.ixtenex.ui;

public interface Callback {
    /**
     * 回调
     */
    public void doCallBack();
}
