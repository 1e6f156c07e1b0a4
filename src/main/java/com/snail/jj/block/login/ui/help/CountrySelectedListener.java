/*
 * Callback that hands back the dialing code chosen for a phone number.
 */
package com.snail.jj.block.login.ui.help;

public interface CountrySelectedListener {
    void onCountrySelectedListener(String phoneType);
}
