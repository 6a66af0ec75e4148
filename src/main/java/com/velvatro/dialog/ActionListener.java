/*
 * Callback with one no-argument method, onChanged, to report a change.
 */
package com.velvatro.dialog;

public interface ActionListener {
    void onChanged();
}
