package com.pritatix.sdk.dialog;

/**
 * A panel that DialogStack can show, hide behind another, display again and dismiss.
 */
public interface IDialog {
    void show();

    void dismiss();

    void hide();

    void display();
}
