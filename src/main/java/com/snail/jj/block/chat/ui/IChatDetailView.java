/*
 * Contract that a chat detail screen implements so other code can drive it. Through it, callers
 * read and set the input text, feed and scroll the message list, and manage a quoted message. They
 * can also update the title and header, open files, show toasts and a progress dialog, and check
 * whether the screen is resumed.
 */
package com.snail.jj.block.chat.ui;

import android.content.Context;
import android.widget.ImageView;
import android.widget.ListView;

import com.snail.jj.xmpp.bean.MessageBean;

import java.util.List;

public interface IChatDetailView {

    void setEditContentText(String content);

    ListView getChatListView();

    void updateMessageBeanInListView(int position, MessageBean bean);

    void scrollListView2End();

    void scrollListView2Position(int position, boolean movePanel);

    void onLoadComplete();

    void setAdapterDataSet(List<MessageBean> dataList);

    void setHeadShow(Boolean show);

    void setHeadViewTitle(int status, String show, String longitude);

    void setActionbarTitleWithName(String name, String audioStatus, boolean show);

    void showNewMsgTip();

    void openFiles(MessageBean item, String path, ImageView holder);

    void showToast(int resId);

    boolean isResume();

    void quoteMessage(String senderJid, String senderId);

    void clearQuote();

    void hideActionBarMenuAndloseSendFunction(boolean isQuote);

    void finishActivity();

    Context getContext();

    String getEditContentText();

    void progressDialog(boolean show);

    String getQuoteMsgId();

    String getQuoteContent();
}
