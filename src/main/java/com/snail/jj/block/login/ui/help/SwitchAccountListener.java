/*
 * Callbacks for switching account, phone login, and server-number login.
 */
package com.snail.jj.block.login.ui.help;

public interface SwitchAccountListener {
    void onSwitchAccountListener();
    void onPhoneLoginListener();
    void onServerNumLoginListener();
}
