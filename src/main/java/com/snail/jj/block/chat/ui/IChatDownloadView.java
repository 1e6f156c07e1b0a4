/*
 * Contract for a download screen: its button label, progress visibility, progress value and
 * context.
 */
package com.snail.jj.block.chat.ui;

import android.content.Context;

public interface IChatDownloadView {

    void setDownloadButtonText(String title);

    void updateProgressViewState(boolean turnOn);

    void setDownloadProgress(int progress);

    Context getContext();
}
