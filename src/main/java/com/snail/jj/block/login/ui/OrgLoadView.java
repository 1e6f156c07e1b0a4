/*
 * Shows a full-screen overlay with a progress bar while the organization data downloads, and
 * reacts to the download callbacks. The constructor inflates the overlay and adds it on top of the
 * activity's content, then registers this object with the DownloadOrgUtil singleton. Start and
 * progress events move the bar, completion marks the app as logged in for the login and guide
 * screens, and errors are shown as a toast. The overlay stays on screen until the owner calls
 * removeView, which also brings back the action bar.
 */
package com.snail.jj.block.login.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.db.utils.DownloadOrgUtil;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.widget.XCRoundRectImageView;
import com.snail.jj.widget.fonts.FontTextView;

import java.lang.ref.WeakReference;

public class OrgLoadView implements DownloadOrgUtil.IDownloadCallback {

    private View orgLoadView;
    private ProgressBar mProgressBar_LoadingData;
    private FontTextView tv_tips;
    /**
     * The activity is held weakly because the download singleton keeps a reference to this
     * callback. Each method fetches the activity again and does nothing if it has been collected.
     */
    private WeakReference<Activity> weakReference;
    private XCRoundRectImageView personal_img;

    public OrgLoadView(Activity context,String tips) {
        weakReference = new WeakReference<>(context);
        init(tips);
    }

    private void init(String tips) {
        final Activity activity = weakReference.get();
        if (activity == null) return;
        // The action bar is hidden so the overlay covers the whole window. removeView shows it
        // again.
        if (activity.getActionBar() != null) {
            activity.getActionBar().hide();
        }
        orgLoadView = LayoutInflater.from(activity).inflate(R.layout.layout_load_organization, null);
        personal_img = (XCRoundRectImageView) orgLoadView.findViewById(R.id.personal_img);
        mProgressBar_LoadingData = (ProgressBar) orgLoadView.findViewById(R.id.loading_data_progressbar);
        // Progress values are read against a maximum of 105, so downloadProgress(105) fills the
        // bar and 52 fills about half.
        mProgressBar_LoadingData.setMax(105);
        tv_tips = (FontTextView) orgLoadView.findViewById(R.id.tv_tips);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // addContentView stacks the overlay above the views already set on the activity instead of
        // replacing them.
        activity.addContentView(orgLoadView, layoutParams);
        personal_img.showBigImage(AccountUtils.getAccountName());
        if (!TextUtils.isEmpty(tips)){
            tv_tips.setText(tips);
        }
        // Registration comes last because the callbacks write to mProgressBar_LoadingData, which
        // must be inflated first.
        DownloadOrgUtil.getInstance().registDownloadCallback(this);
    }

    public void removeView() {
        Activity activity = weakReference.get();
        if (activity != null) {
            ((ViewGroup) orgLoadView.getParent()).removeView(orgLoadView);
            if (activity.getActionBar() != null) {
                activity.getActionBar().show();
            }
        }
    }

    @Override
    public void downloadStart() {
        mProgressBar_LoadingData.setProgress(0);
    }

    @Override
    public void downloadProgress(int progress) {
        mProgressBar_LoadingData.setProgress(progress);
    }

    @Override
    public void downloadOrganComplete() {
        Activity activity = weakReference.get();
        if (activity == null) return;
        // Only a LoginActivity or GuideActivity host sets the logged-in flag. The overlay is not
        // removed here.
        if (activity instanceof LoginActivity || activity instanceof GuideActivity) {
            MyApplication.getInstance().setHasLogin(true);
        }

    }

    @Override
    public void downloadError(final String errorMessage) {
        final Activity activity = weakReference.get();
        if (activity != null) {
            // The toast is posted through runOnUiThread, so downloadError may be called from any
            // thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.getInstance().showToastBottom(activity,errorMessage);
                }
            });
        }

    }
}
