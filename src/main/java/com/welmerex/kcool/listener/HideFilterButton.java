/*
 * Callback contract that passes one Boolean through isShowButton to show or hide a button.
 */
package com.welmerex.kcool.listener;

public interface HideFilterButton {
    public void isShowButton(Boolean flag);
}
