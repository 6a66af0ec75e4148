/*
 * A pair of callbacks for a dialog's confirm and cancel actions.
 */
package com.velvatro.views;

public interface DialogActionCallback {

    void onConfirm();

    void onCancel();
}
