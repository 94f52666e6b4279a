/*
 * Yes/no callbacks that DialogQuestion calls from its two buttons.
 */
package com.eldera.compass.utils;

public interface DialogQuestionListener {
    void btnOkClick();

    void btnNoClick();
}
