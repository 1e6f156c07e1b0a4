/*
 * Displays live network statistics from NetStatusReport objects in a HUD layout, along with a
 * signal-strength icon whose up and down arrows are tinted. Callers pass reports to
 * updateDataInfos, which makes sure signal_show runs on the main thread. signal_show then writes
 * round-trip times, loss rates, stream counts and bandwidth into the cached views, and picks the
 * icon from the stronger of the two link levels. The host activity, stored in onAttach before
 * onCreateView runs, decides whether the icon is shown when the view is built. The displayHud
 * flag, read in onStart, decides whether tapping the signal area toggles the stats table.
 */
package com.dalleto.webrtc.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.dalleto.webrtc.R;
import com.dalleto.webrtc.ui.activity.migration.VideoActivityMigration;
import com.dalleto.webrtc.ui.base.fragment.BaseFragment;
import com.dalleto.webrtc.utils.helper.LoggerHelper;
import com.snail.protosdk.NetStatusReport;

public class HudFragment extends BaseFragment {
    private static final String TAG = "HudFragment";
    private View controlView;

    private TableLayout hudview_container;

    private TextView rtt_content;
    private TextView iUdpRtt_content;
    private TextView send_loss_rate_content;
    private TextView send_stream_context;
    private TextView send_deep_content;
    private TextView rev_loss_rate_content;
    private TextView rev_stream_context;
    private TextView rev_deep_content;
    private LinearLayout sigal_contain;
    private ImageView up_show_icon_up;
    private ImageView up_show_icon_down;

    private ImageView up_show;
    private ImageView down_show;

    /**
     * 宿主 Activity
     */
    private Activity activity;

    private boolean videoCallEnabled;
    /**
     * Stays false unless the arguments set it, so the tap toggle in initView does nothing by
     * default.
     */
    private boolean displayHud;
    /**
     * True means the next poor remote-quality report may show a toast; it is cleared after one
     * toast and set again once quality recovers, giving one toast per bad stretch.
     */
    private boolean isTipNetWork = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @androidx.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        controlView = inflater.inflate(R.layout.fragment_hud, container, false);
        initView();
        return controlView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Bundle args = getArguments();
        // Without arguments both flags keep their field default false, although videoCallEnabled
        // defaults to true when arguments exist but lack the key.
        if(args != null) {
            // Video call enabled flag.
            videoCallEnabled = args.getBoolean("org.appspot.apprtc.VIDEO_CALL", true);
            // Display HUD flag.
            displayHud = args.getBoolean("org.appspot.apprtc.DISPLAY_HUD", false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void initView() {
        hudview_container = (TableLayout) controlView.findViewById(R.id.hudview_container);
        rtt_content = (TextView) controlView.findViewById(R.id.rtt_content);
        iUdpRtt_content = (TextView) controlView.findViewById(R.id.iUdpRtt_content);
        send_loss_rate_content = (TextView) controlView.findViewById(R.id.send_loss_rate_content);
        send_stream_context = (TextView) controlView.findViewById(R.id.send_stream_context);
        send_deep_content = (TextView) controlView.findViewById(R.id.send_deep_content);
        rev_loss_rate_content = (TextView) controlView.findViewById(R.id.rev_loss_rate_content);
        rev_stream_context = (TextView) controlView.findViewById(R.id.rev_stream_context);
        rev_deep_content = (TextView) controlView.findViewById(R.id.rev_deep_content);
        sigal_contain = (LinearLayout) controlView.findViewById(R.id.sigal_contain);
        up_show_icon_up = (ImageView) controlView.findViewById(R.id.up_show_icon_up);
        up_show_icon_down = (ImageView) controlView.findViewById(R.id.up_show_icon_down);
        up_show = (ImageView) controlView.findViewById(R.id.up_show);
        down_show = (ImageView) controlView.findViewById(R.id.down_show);
        // The arrows stay hidden until updateShow(true) makes them visible.
        up_show_icon_up.setVisibility(View.INVISIBLE);
        up_show_icon_down.setVisibility(View.INVISIBLE);
        // displayHud is read at click time, so the value set later in onStart still takes effect.
        sigal_contain.setOnClickListener((view)->{
            if(displayHud) {
                hudViewsSetProperties(hudview_container.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
            }
        });
        // Only this host type shows the icon and arrows right away; other hosts must call
        // updateShow themselves.
        if(activity instanceof VideoActivityMigration){
            updateShow(true);
        }
    }

    public void updateShow(boolean isUp){
        // GONE also frees the layout space, unlike the INVISIBLE used in initView.
        up_show.setVisibility(isUp ? View.VISIBLE : View.GONE);
        up_show_icon_up.setVisibility(isUp ? View.VISIBLE : View.GONE);
        up_show_icon_down.setVisibility(isUp ? View.VISIBLE : View.GONE);
    }

    /**
     * 更新网络信息
     *
     */
    public void updateDataInfos(NetStatusReport info) {
        // Views may only be touched on the main thread, so a call from any other thread is passed
        // through runOnUiThreadCurrent instead of being run inline.
        if(Thread.currentThread() == Looper.getMainLooper().getThread()){
            signal_show(info);
        }else{
            runOnUiThreadCurrent(()->{
                signal_show(info);
            });
        }
    }

    private void signal_show(NetStatusReport info) {
        if (info == null) {
            return;
        }

        if (null != rtt_content) {
            rtt_content.setText(info.iRtt + " ms");
        }

        if (null != iUdpRtt_content) {
            iUdpRtt_content.setText(info.iUdpRtt + " ms");
        }

        // Each quality value is turned into a level by subtracting it from 5, so iSelfUpQ 1 gives
        // level 4 and iSelfDownQ 3 gives level 2.
        int iUpLevel = 5 - info.iSelfUpQ;
        int iDownLevel = 5 - info.iSelfDownQ;
        // Takes the larger level, with ties going to up; with up 4 and down 2 the strength is 4,
        // which shows signal_four.
        int iStrength = iUpLevel - iDownLevel >= 0 ? iUpLevel : iDownLevel;
        // Levels outside 1..5, such as 0 from quality 5 or 6 from quality -1, all show
        // signal_none.
        switch (iStrength) {
            case 1:
                up_show.setImageResource(R.drawable.signal_one);
                break;
            case 2:
                up_show.setImageResource(R.drawable.signal_two);
                break;
            case 3:
                up_show.setImageResource(R.drawable.signal_three);
                break;
            case 4:
                up_show.setImageResource(R.drawable.signal_four);
                break;
            case 5:
                up_show.setImageResource(R.drawable.signal_five);
                break;
            case 6:
                up_show.setImageResource(R.drawable.signal_none);
                break;
            default:
                up_show.setImageResource(R.drawable.signal_none);
                break;
        }
        // The arrow for the direction that supplied the strength is tinted opaque grey and the
        // other opaque white; with up 4 and down 2 the up arrow turns grey.
        up_show_icon_up.setColorFilter(iUpLevel - iDownLevel >= 0 ? 0xFF888888 : 0xFFFFFFFF);
        up_show_icon_down.setColorFilter(iUpLevel - iDownLevel >= 0 ? 0xFFFFFFFF : 0xFF888888);

        if (null != send_loss_rate_content) {
            send_loss_rate_content.setText(info.iUpNetLossRate + "%");
            LoggerHelper.getInstance().log(Log.DEBUG, TAG, "上行强度: " + iUpLevel);
        }

        if (null != rev_loss_rate_content) {
            rev_loss_rate_content.setText("接收：" + info.iDownNetLossRate + "% 总：" + info.iDownTotalLossRate + "%");
            LoggerHelper.getInstance().log(Log.DEBUG, TAG, "下行强度: " + iDownLevel);
        }

        // A peer quality of 2 or more counts as poor, but the toast appears only while
        // isTipNetWork is still set.
        if (info.iPeerQ >= 2 && isTipNetWork ) {
            showToastTips("远端网络较差...");
            isTipNetWork = false;
        }
        if(info.iPeerQ < 2){
            isTipNetWork = true;
        }

        if (null != send_stream_context) {
            // Appending the empty string turns the int count into text for setText.
            send_stream_context.setText(info.iUpSnum+"");
        }

        if (null != rev_stream_context) {
            rev_stream_context.setText(info.iDownSnum+"");
        }
        if (null != send_deep_content) {
            send_deep_content.setText(info.iUpBand + "KBps " + info.iUpBandN + "KBps");
        }
        if (null != rev_deep_content) {
            rev_deep_content.setText(info.iDownBand + "KBps " + info.iDownBandN + "KBps");
        }
    }

    /**
     * Used both by the tap handler and by callers that want to show or hide the stats table
     * directly.
     */
    public void hudViewsSetProperties(int visibility){
        hudview_container.setVisibility(visibility);
    }
}
