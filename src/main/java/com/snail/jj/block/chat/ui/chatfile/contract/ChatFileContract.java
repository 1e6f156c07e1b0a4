/*
 * Defines the three roles of the chat file screen: the view supplies the chat id and receives
 * loaded pages, the presenter triggers loads, and the model fetches them.
 */
package com.snail.jj.block.chat.ui.chatfile.contract;

import com.snail.jj.xmpp.bean.MessageBean;

import java.util.List;

public interface ChatFileContract {

    interface Model{
        void loadMessage();
    }

    interface Presenter{
        // 加载更多
        void loadData();
    }

    interface View{
        // 返回聊天的唯一标识，便于presenter加载对应的数据
        String getChatId();

        // 加载完成后回调presenter的listener，presenter切到主线程后调用，完成推送数据更新
        void dataChange(List<MessageBean> lists);

        void completeRefresh();//更新UI
    }
}
