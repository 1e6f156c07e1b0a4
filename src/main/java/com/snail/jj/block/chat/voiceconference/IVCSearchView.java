/*
 * Callback that a search screen implements to receive the matching contacts together with the
 * search term.
 */
package com.snail.jj.block.chat.voiceconference;

import com.snail.jj.db.organi.test.EmpFriBean;

import java.util.ArrayList;

/**
 * ClassName: IVCSearchView <br/>
 * Description:语音会议搜索界面回调接口 <br/>
*/
public interface IVCSearchView {

    void updateViews(ArrayList<EmpFriBean> list, String searchItem);
}
