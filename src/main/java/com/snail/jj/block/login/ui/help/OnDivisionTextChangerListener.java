/*
 * Callback that receives the divided edit field's current text whenever it changes.
 */
package com.snail.jj.block.login.ui.help;

public interface OnDivisionTextChangerListener {
    void onDivisionTextChangerListener(String text);
}
