/*
 * Concrete conference activity built on the SDK's VideoActivityMigration base. It supplies the
 * permission list, three extra broadcast actions and a few accessors over inherited fields such as
 * chatJid, hudFragment and userFragment. Most callbacks are left empty or return fixed values.
 */
package com.snail.jj.block.chat.videoconference.base;

import android.Manifest;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;

import com.dalleto.webrtc.service.sdk.bean.UserStatusBean;
import com.dalleto.webrtc.ui.activity.migration.VideoActivityMigration;
import com.dalleto.webrtc.ui.fragment.operator.MemberOperatorHelper;

import org.webrtc.RendererCommon;

public class WebRtcVideoActivity extends VideoActivityMigration {
    /**
     * Returns false and does not change any microphone state here.
     */
    @Override
    public boolean onToggleMic() {
        return false;
    }

    @Override
    protected String[] requirePermissions() {
        return new String[]{
                Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.INTERNET,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
    }

    @Override
    protected void handleNoNetWork() {

    }

    @Override
    protected void registerAction(IntentFilter intentFilter) {
        intentFilter.addAction("com.dalleto.webrtc.refuse");
        intentFilter.addAction("com.dalleto.webrtc.video.metting.search.batch.members.infos.playback");
        intentFilter.addAction("com.dalleto.webrtc.video.metting.invite.notify");
    }

    public String getChatId() {
        return chatJid;
    }

    @Override
    public boolean isPictureInPicture() {
        return pictureInPictureMode;
    }

    /**
     * Hiding uses INVISIBLE, not GONE, so the HUD views keep their layout space. The null check
     * covers calls made before the fragment exists.
     */
    @Override
    public void hudFragmentShow(boolean isShow) {
        if (hudFragment != null){
            hudFragment.hudViewsSetProperties(isShow?View.VISIBLE:View.INVISIBLE);
        }
    }

    @Override
    public void onAddAudioTrack(String userId) {

    }

    @Override
    public void onRemoveAudioTrack(String userId) {

    }

    @Override
    public String getRoomId() {
        return null;
    }

    @Override
    public void onFinished(int errorId, String errorMessage) {

    }

    @Override
    public MemberOperatorHelper getMemberDatas() {
        return userFragment.memberOperatorHelper;
    }

    @Override
    public void onMessage(String from, String message, String userInfo) {

    }

    @Override
    public void onControlFragmentAttach() {

    }

    @Override
    public void onShowFragmentAttach() {

    }

    @Override
    public void onShowFragmentCreate() {

    }

    @Override
    public void ctrlBtnCollapseState(boolean openState) {

    }

    @Override
    public void onVideoScalingSwitch(RendererCommon.ScalingType type) {

    }

    @Override
    public void displayAvatar(String url, ImageView view) {

    }

    @Override
    public void onRemoveWatting(UserStatusBean user) {

    }

    @Override
    public void onKickMembers() {

    }

    @Override
    public void swtichFragmentMode(int showFragmentMode) {

    }

    @Override
    protected boolean autoNoNetwork() {
        return false;
    }
}
