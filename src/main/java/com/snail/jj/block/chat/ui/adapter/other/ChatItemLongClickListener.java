/*
 * Handles presses on a single chat item. onTouch records the screen point of each ACTION_DOWN and
 * lets the event continue. onLongClick then either starts an @-mention from a group member's
 * avatar or shows a popup menu of copy, quote, recall, forward and delete placed near that point.
 * The listener must be set as both touch and long-click listener of the same view, with onTouch
 * seeing the press first; otherwise the menu is placed from stale or zero coordinates. The
 * presenter's long-click flag is set when the popup is built and cleared when it is dismissed.
 */
package com.snail.jj.block.chat.ui.adapter.other;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.chat.presenter.ChatDetailPresenter;
import com.snail.jj.block.chat.ui.ChatDetailActivity;
import com.snail.jj.block.login.ui.help.DialogManager;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.CustomDialog;
import com.snail.jj.utils.NetUtil;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.xmpp.XmppTools;
import com.snail.jj.xmpp.bean.MessageBean;

import java.util.ArrayList;

/**
 * 描述: 聊天界面每一项长按监听
 */
public class ChatItemLongClickListener implements View.OnLongClickListener, View.OnTouchListener {
    /**
     * The message and presenter are fixed at construction, so each listener acts on one message
     * for its whole life.
     */
    Context mContext;
    ChatDetailPresenter mPresenter;
    MessageBean msgBean;

    /**
     * 长按事件按下(MotionEvent.ACTION_DOWN)的时候，所映射的点。
     */
    float pointX;
    float pointY;

    public ChatItemLongClickListener(Context mContext, MessageBean msgBean, ChatDetailPresenter mPresenter) {
        this.mContext = mContext;
        this.msgBean = msgBean;
        this.mPresenter = mPresenter;
    }

    @Override
    public boolean onLongClick(View v) {
        // An avatar long press is consumed in every chat but acts only in group chats. There it
        // resolves the sender's JID to an account name, looks it up in the friend/employee cache,
        // and passes the first entry's other name to the activity for an @-mention. If there is no
        // cached entry, nothing happens, and the context must be a ChatDetailActivity for the
        // cast.
        if (v.getId() == R.id.iv_head) {//长按左侧头像
            if (mPresenter.isGroupChat()) {//若是群组，长按头像实现@功能
                String accName = XmppTools.getInstance().getNameByJid(msgBean.getSendJid());
                ArrayList<EmpFriBean> empFriBeans = FriEntCache.getInstance().getFriEmpMsgById(accName);
                if (empFriBeans != null && !empFriBeans.isEmpty()) {
                    String othersName = empFriBeans.get(0).getOthersName();
                    ((ChatDetailActivity) mContext).setAtName(true, othersName);//add support at function
                }
            }
            return true;
        }
        View itemView = v;
        // For the play button the popup is shown from the button's parent. showAtLocation uses
        // that view only to reach its window, because the position comes from the recorded point
        // with NO_GRAVITY.
        if (v.getId() == R.id.iv_play) {
            itemView = (View) v.getParent();
        }
        initMenuDialog(itemView, msgBean, (int) pointX, (int) pointY);
        return true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // getX and getY are relative to the view, so adding the view's on-screen position gives
        // screen coordinates, which is what showAtLocation takes. Returning false leaves the event
        // unconsumed, so long-click detection still runs.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int[] locations = new int[2];
            view.getLocationOnScreen(locations);
            pointX = locations[0] + event.getX();
            pointY = locations[1] + event.getY();
        }
        return false;
    }

    /**
     * 显示气泡对话框
     */
    private void initMenuDialog(View view, final MessageBean msgBean, int pointX, int pointY) {
        //如果消息处于撤回中，则不响应长按事件
        if (-1 == Integer.parseInt(msgBean.getIsFaild())) {
            return;
        }
        // This point is reached only when the status string parses to something other than -1.
        // getIsFaild must hold an integer string, or parseInt throws NumberFormatException before
        // any menu appears.
        PopupWindow popupWindow = CustomDialog.getInstance().initPopWindow(mContext, R.layout.chat_detail_menu_dialog, true);
        // The flag is set before the popup is shown and is reset only by the dismiss listener, so
        // it stays true until the popup is dismissed.
        mPresenter.setChatItemLongClick(true);
        // The popup is shown without interacting with the input method and may lie over the soft
        // keyboard.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mPresenter.setChatItemLongClick(false);
            }
        });
        View view_include = popupWindow.getContentView();

        final View v_line = view_include.findViewById(R.id.v_line);//复制布局上方的线
        View v_line_quote = view_include.findViewById(R.id.v_line_quote);//引用布局上方的线
        View v_line2 = view_include.findViewById(R.id.v_line2);//撤回布局上方的线，倒数第三条
        View v_line3 = view_include.findViewById(R.id.v_line3);//删除布局上方的线，倒数第二条
        TextView tvMenuCopy = (TextView) view_include.findViewById(R.id.tipMenuCopy);
        TextView tvMenuQuote = (TextView) view_include.findViewById(R.id.tipMenuQuote);
        TextView tvMenuCancel = (TextView) view_include.findViewById(R.id.tipMenuCancel);
        TextView tvMenuTrans = (TextView) view_include.findViewById(R.id.tipMenuTrans);
        TextView tvMenuDele = (TextView) view_include.findViewById(R.id.tipMenuDele);
        final String msgType = msgBean.getType();

        //判断是否为发送失败的消息
        final boolean isSendFailedMsg = (!msgBean.isReceived() && msgBean.getIsFaild().equals(Constants.XmppConst.ISSENDFAIL));
        tvMenuCopy.setOnClickListener(v -> {
            mPresenter.copyItem(msgBean.getContent());
            popupWindow.dismiss();
        });
        // Recall re-checks the two-minute window on click, since time may pass while the popup is
        // open. When offline, the handler returns before dismiss, so the popup stays open after
        // the toast.
        tvMenuCancel.setOnClickListener(v -> {
            if (msgBean.isIn2Mins()) {
                if (!NetUtil.isNetworkAvailable(MyApplication.getInstance())) {
                    ToastUtil.getInstance().showToastBottom(mContext, R.string.net_error_notice);
                    return;
                }
                XmppTools.getInstance().sendChatCancelMsg(msgBean);
                if (mContext instanceof ChatDetailActivity) {
                    ((ChatDetailActivity) mContext).initProgressDialogByTip(true, R.string.chat_cancel_ing);
                }
            } else {
                DialogManager.getInstance().createNumChangeDialog(mContext, R.string.chat_cancel_warning);
            }
            popupWindow.dismiss();
        });
        tvMenuTrans.setOnClickListener(v -> {// 转发功能
            if (checkMessage(msgBean)) {
                mPresenter.transmitItem(msgBean);
            }
            popupWindow.dismiss();
        });
        // indexOf relies on MessageBean.equals and yields -1 when the bean is no longer in the
        // presenter's list; deleteMsg receives that value unchanged.
        tvMenuDele.setOnClickListener(v -> {//删除
            int position = mPresenter.getMessageList().indexOf(msgBean);
            mPresenter.deleteMsg(position, msgBean);
            popupWindow.dismiss();
        });
        tvMenuQuote.setOnClickListener(v -> {//引用
            popupWindow.dismiss();
            if (isSendFailedMsg) {
                //发送失败的消息不能被引用
                ToastUtil.getInstance().showToastBottom(mContext, R.string.send_fail_quote_tip);
            } else {
                mPresenter.quoteMessage(msgBean);
            }
        });
        // Copy and quote appear only for type exactly "text", with no lower-casing. The separator
        // above each item follows the same visibility.
        boolean isShowCopy = "text".equals(msgType);
        v_line.setVisibility(isShowCopy ? View.VISIBLE : View.GONE);//控制复制布局中上方的线是否显示
        tvMenuCopy.setVisibility(isShowCopy ? View.VISIBLE : View.GONE);
        //点击判断显示隐藏，“引用”的分割线
        v_line_quote.setVisibility(isShowCopy ? View.VISIBLE : View.GONE);
        tvMenuQuote.setVisibility(isShowCopy ? View.VISIBLE : View.GONE);

        // Recall is offered only for the user's own messages that are still inside the two-minute
        // window and did not fail to send.
        final boolean isShowCancel = !msgBean.isReceived() && msgBean.isIn2Mins();
        v_line2.setVisibility((isShowCancel && !isSendFailedMsg) ? View.VISIBLE : View.GONE);
        tvMenuCancel.setVisibility((isShowCancel && !isSendFailedMsg) ? View.VISIBLE : View.GONE);
        //气泡显示位置，相对按下的点偏移
        int showX = pointX - mContext.getResources().getDimensionPixelOffset(R.dimen.dimen_70dp) * 3 / 2;
        // The popup's top-left moves left by one and a half times the 70dp dimension and up by the
        // 37dp one. For example, if those resolve to 140px and 74px, a press at (500, 900) shows
        // the popup at (290, 826).
        int showY = pointY - mContext.getResources().getDimensionPixelOffset(R.dimen.dimen_37dp);
        //对视频会议和语音会议的长按做特殊处理
        if ("voicemeeting".equals(msgType) || "videomeeting".equals(msgType)) {
            //对语音会议和视频会议的单独处理
            v_line3.setVisibility(View.GONE);
            // Meeting invitations keep only delete, so every other item and separator is hidden
            // and the x offset is recomputed from 80% of the delete item's width.
            v_line.setVisibility(View.GONE);
            v_line2.setVisibility(View.GONE);
            v_line_quote.setVisibility(View.GONE);

            tvMenuCopy.setVisibility(View.GONE);
            tvMenuCancel.setVisibility(View.GONE);
            tvMenuTrans.setVisibility(View.GONE);
            tvMenuQuote.setVisibility(View.GONE);
            showX = (int) (pointX - tvMenuDele.getWidth() * 0.8);
        }

        // Clamping keeps the popup from starting left of the screen edge. For example, a press at
        // x 100 with a 210px offset would give -110, which becomes 0.
        if(showX < 0){
            showX = 0;
        }
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, showX, showY);
    }

    /**
     * 是否可以进行转发
     */
    private boolean checkMessage(MessageBean msgBean) {
        // Failed and still-sending messages are refused with a toast. Any other status, including
        // null, passes, because the constants are on the left of equals.
        if (Constants.XmppConst.ISSENDFAIL.equals(msgBean.getIsFaild())) {//若是发送失败的消息，进行提示，不能复制传输
            ToastUtil.getInstance().showToastBottom(mContext, R.string.file_is_send_fail_for_transmit);
            return false;
        }
        if (Constants.XmppConst.ISSENDING.equals(msgBean.getIsFaild())) {//正在发送的消息
            ToastUtil.getInstance().showToastBottom(mContext, R.string.file_is_sending_for_transmit);
            return false;
        }
        return true;
    }
}
