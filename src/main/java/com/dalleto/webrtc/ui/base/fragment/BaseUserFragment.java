/*
 * Adds a member list shared with a MemberOperatorHelper and a modal progress dialog that closes
 * itself five seconds after the latest show.
 */
package com.dalleto.webrtc.ui.base.fragment;

import android.app.Dialog;

import com.dalleto.webrtc.R;
import com.dalleto.webrtc.ui.bean.PeerConnectionBean;
import com.dalleto.webrtc.ui.fragment.operator.MemberOperatorHelper;

import java.util.LinkedList;
import java.util.List;

public abstract class BaseUserFragment extends BaseFragment {
    private final List<PeerConnectionBean> peerConnectionBeans = new LinkedList<>();
    public MemberOperatorHelper memberOperatorHelper = new MemberOperatorHelper(peerConnectionBeans);
    private Dialog progressDialog;
    /**
     * Kept as one instance so the pending dismiss can be found and removed from runningHandle
     * before it is reposted.
     */
    private final Runnable delayDismiss = this::dismissProgress;

    public void showProgress() {
        if (progressDialog == null) {
            // Built once on first use and reused; back press and outside touches cannot close it.
            progressDialog = new Dialog(getActivity(), R.style.dialog);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setContentView(R.layout.layout_dialog);
        }
        // Removing the old dismiss restarts the timer, so a show at 0 s and another at 3 s keep
        // the dialog up until 8 s.
        runningHandle.removeCallbacks(delayDismiss);
        progressDialog.show();
        runOnUiThreadCurrent(delayDismiss, 5000);
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
