/*
 * Callbacks a scanning screen gives ScanPresenter: progress toggling and context.
 */
package com.snail.jj.block.oa.snail.ui.presenter;

import android.content.Context;

public interface ScanView {

    void showProgress();

    void dismissProgress();

    Context getContext();
}
