package com.snail.audiomgr;

/**
 * Implemented by SnailRtcHeadSetManager; Start and Stop bracket a session, and Stop puts back the
 * audio state that Start saved.
 */
public interface RtcAudioMgrApi {
    public enum HEADSET_STATUS           // 耳机状态
    {
        HEADSET_STATUS_NO, //只剩手机
        HEADSET_STATUS_WIRED, //有线耳机
        HEADSET_STATUS_BLUETOOTH //蓝牙耳机
    }

    public interface OnHeadSetListener {
        //当耳机变化时的回调
        public void onHeadsetStatusChanged(HEADSET_STATUS headSetStatus);
    }

    /**
     * Description : 开始管理耳机, 可以注册耳机监听 eg:{@link SnailRtcHeadSetManager}
     * <p>
     * Param : listener - 耳机变化时回调
     * <p>
     * Returns : void
     * <p>
     * Throws : none
     */
    public void Start(OnHeadSetListener listener);

    public void Stop();


    public void changeToSpeaker();

    /**
     * isWired false selects a Bluetooth headset.
     */
    public void changeToHeadset(boolean isWired);

    public void changeToReceiver();
}
