/*
 * Callback interface through which a caller receives a handled list of UserInfo objects.
 */
package com.dalleto.webrtc.ui.listener;

import com.dalleto.webrtc.ui.bean.UserInfo;

import java.util.List;

/**
 * @Description 与会人转换回调
 */

public interface UserInfoConvertListener {

    void onHandled(List<UserInfo> userInfos);
}
