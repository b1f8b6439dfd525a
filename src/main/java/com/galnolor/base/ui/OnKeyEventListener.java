/*
 * Hooks BaseActivity implements for remote-style key presses. The result of each hook called on a
 * key release is returned as whether that release was consumed.
 */
package com.galnolor.base.ui;

public interface OnKeyEventListener {

    boolean onKeyFocus();

    /**
     * Enter button click
     */
    boolean onKeyEnter();

    /**
     * Return button click
     */
    boolean onKeyBack();

    boolean onKeyMenu();

    boolean onKeyHome();

    boolean onKeyLeft();

    boolean onKeyRight();

    boolean onKeyUp();

    boolean onKeyDown();

    boolean onKeyDelete();
}
