/*
 * Contract whose View reports an integer type through getType.
 */
package com.snail.jj.block.oa.snail.ui.form.contract;

public interface MultiSnailFormContract {

    interface View {

        int getType();

    }

}
