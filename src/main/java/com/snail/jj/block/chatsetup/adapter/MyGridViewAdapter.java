/*
 * Feeds a grid of member avatars plus function cells: a cell with fuction 2 adds members, and one
 * with fuction 1 toggles delete mode. setData sorts and copies the members and reapplies the
 * current delete mode, while getView binds each HeadMemParam to a cached ViewHolder and wires its
 * clicks. Delete mode lives in mIsCanDelete and in each member's canDelete flag, and
 * canDeleteFuction and hideDeleteFuction keep the two in step. Removing a member goes through
 * doDel: it shows a loading dialog, asks kickMembers to remove the account from the group, then
 * updates this list and the owning ChatSetUpActivity and sends a broadcast.
 */
package com.snail.jj.block.chatsetup.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.audio.helper.AudioVoiceHelper;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.chat.helper.GagManager;
import com.snail.jj.block.chat.helper.GroupChatCacheManager;
import com.snail.jj.block.chatsetup.ui.ChatSetUpActivity;
import com.snail.jj.block.chatsetup.ui.HeadMemParam;
import com.snail.jj.block.chatsetup.util.MemberComparator;
import com.snail.jj.block.contacts.presenter.ContactDetailPresenter;
import com.snail.jj.block.contacts.ui.activity.SelectContactActivity;
import com.snail.jj.block.friend.FriendDetailActivity;
import com.snail.jj.block.friend.util.FriendOperateUtil;
import com.snail.jj.block.login.bean.UserInfo;
import com.snail.jj.block.login.ui.PcFileSendActivity;
import com.snail.jj.block.login.ui.help.DialogManager;
import com.snail.jj.broadcast.ReceiverActions;
import com.snail.jj.chatsdk.ChatClientManager;
import com.snail.jj.chatsdk.ChatLoginManager;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.db.organi.test.FriendsBean;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.ChangeGroupTempCache;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.NetUtil;
import com.snail.jj.utils.ThemeUtils;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.widget.CircularImageView;
import com.snail.jj.widget.XCRoundRectImageView;
import com.snail.jj.xmpp.XmppTools;
import com.snail.jj.xmpp.bean.GroupChat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyGridViewAdapter extends BaseAdapter {

    /**
     * This adapter owns the list: setData copies into it and doDel removes from it. getMemberList
     * returns this same instance, so outside changes appear on the next notifyDataSetChanged.
     */
    private ArrayList<HeadMemParam> mMembers = new ArrayList<HeadMemParam>();
    private Activity mActivity;
    /**
     * Delete mode for the whole grid. The delete cell or the user's own avatar flips it, and
     * canDeleteFuction copies it into each other-member's canDelete flag.
     */
    private boolean mIsCanDelete;
    /**
     * The avatar view that last toggled delete mode, kept so hideDeleteFuction can clear its
     * selected state.
     */
    private View mDeleteView;
    /**
     * True when the current account is the cached group's admin. It lets gag badges show on every
     * member, not only on the user's own cell.
     */
    private boolean isMyGroup;
    private String mChatJid;

    private Dialog mDelProgressDialog;
    /**
     * Captured at construction; it supplies the fallback name for members whose name is empty.
     */
    private EmpFriBean mLoginEmployee;

    public MyGridViewAdapter(Activity activity) {
        mActivity = activity;
        mLoginEmployee = UserInfo.getInstance().getmEmployee();
    }

    /**
     * 设置数据
     */
    public void setData(List members) {
        mMembers.clear();
        // Lists of two or fewer keep their given order. Larger lists are sorted in place, so the
        // caller's list is reordered as well.
        if (members != null && members.size() > 2) {
            Collections.sort(members, new MemberComparator());
        }
        if (members != null) {
            mMembers.addAll(members);
        }
        // Reapplies the current delete mode to the new members and refreshes the grid through
        // notifyDataSetChanged.
        canDeleteFuction(mIsCanDelete);
    }

    public ArrayList<HeadMemParam> getMemberList() {
        return mMembers;
    }

    public void setChatJid(String chatJid) {
        GroupChat groupChat = GroupChatCacheManager.getInstance().get(chatJid);
        // With no cached group for the JID, isMyGroup is false; the JID is stored either way.
        if (groupChat == null) {
            isMyGroup = false;
        } else {
            isMyGroup = AccountUtils.getAccountName().equals(groupChat.getAdminId());
        }
        mChatJid = chatJid;
    }

    public String getChatJid() {
        return mChatJid;
    }

    @Override
    public int getCount() {
        return mMembers.size();
    }

    @Override
    public Object getItem(int position) {
        return mMembers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mActivity).inflate(
                    R.layout.head_image_view, null);
            holder.headimg = (XCRoundRectImageView) convertView.findViewById(R.id.head_img);
            holder.deleteimg = (ImageView) convertView.findViewById(R.id.head_img_delete);
            holder.identity = (TextView) convertView.findViewById(R.id.head_img_identity);
            holder.name = (TextView) convertView.findViewById(R.id.head_img_name);
            holder.headPoint = (CircularImageView) convertView.findViewById(R.id.iv_head_dark_point);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final HeadMemParam memParam = mMembers.get(position);
        final ViewHolder viewHolder = holder;
        EmpFriBean empFriBean = null;
        if (!TextUtils.isEmpty(memParam.getUserId())) {
            // Members with a cached contact entry show that entry's avatar through showImage, and
            // all others fall back to the param's resource image.
            ArrayList<EmpFriBean> FriEmpMsgById = FriEntCache.getInstance().getFriEmpMsgById(memParam.getUserId());
            if (FriEmpMsgById != null && !FriEmpMsgById.isEmpty()) {
                empFriBean = FriEmpMsgById.get(0);
            }
        }
        if (empFriBean != null) {
            holder.headimg.showImage(empFriBean.getSUserid());
        } else {
            viewHolder.headimg.setTag(R.id.round_rect_image_key, memParam.getHeadimg_resid());
            viewHolder.headimg.setImageResource(memParam.getHeadimg_resid());
        }
        viewHolder.name.setText(TextUtils.isEmpty(memParam.getmName()) ?
                mLoginEmployee.getOthersName() : memParam.getmName());
        // Visibility is set for each role on every bind, because convertView may still carry the
        // state of another item.
        if (memParam.isSingleChat()) {
            viewHolder.identity.setVisibility(View.GONE);
            viewHolder.name.setVisibility(View.VISIBLE);
            viewHolder.deleteimg.setVisibility(View.GONE);
        } else if (memParam.isMainMember()) {
            viewHolder.identity.setVisibility(View.VISIBLE);
            viewHolder.identity.setText(R.string.chatsetup_identity);
            viewHolder.identity.setBackgroundResource(ThemeUtils.getResuorceByAttr(mActivity, R.attr.p1_2_5_icon_bg_master));
            viewHolder.name.setVisibility(View.VISIBLE);
            viewHolder.deleteimg.setVisibility(View.GONE);
        } else if (memParam.isOtherMember()) {
            if (memParam.isCanDelete()) {
                viewHolder.deleteimg.setVisibility(View.VISIBLE);
            } else {
                viewHolder.deleteimg.setVisibility(View.GONE);
            }
            // The gag badge shows only on a gagged member, and only to the group admin or to the
            // gagged user on their own cell.
            if (GagManager.newInstance().isGag(mChatJid, memParam.getUserId())
                    && (isMyGroup || AccountUtils.getAccountName().equals(memParam.getUserId()))) {
                viewHolder.identity.setBackgroundResource(R.drawable.gag_bg);
                viewHolder.identity.setVisibility(View.VISIBLE);
                viewHolder.identity.setText(R.string.gag);
            } else {
                viewHolder.identity.setVisibility(View.INVISIBLE);
            }
            viewHolder.name.setVisibility(View.VISIBLE);
        } else if (memParam.isMemFuc()) {
            viewHolder.name.setVisibility(View.INVISIBLE);
            // On a function cell the identity slot keeps its space (INVISIBLE) when other cells
            // exist, and collapses (GONE) when this cell is alone.
            if (mMembers.size() > 1) {
                viewHolder.identity.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.identity.setVisibility(View.GONE);
            }
            viewHolder.deleteimg.setVisibility(View.GONE);
            viewHolder.headPoint.setVisibility(View.GONE);
        }

        // Listeners are attached again on each bind so they capture this position's memParam
        // rather than one from a recycled view.
        viewHolder.deleteimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doDel(memParam);
            }
        });

        holder.headimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Add cell: clears every canDelete flag, collects the user ids of real members and
                // starts SelectContactActivity for a result. In a group it adds members; otherwise
                // it creates a new group chat.
                if (memParam.getFuction() == 2) {
                    ArrayList<String> mMemberList = new ArrayList<String>();
                    for (HeadMemParam headParam : mMembers) {
                        headParam.setIsCanDelete(false);
                        if (!headParam.isMemFuc()) {
                            mMemberList.add(headParam.getUserId());
                        }
                    }
                    // This cast requires the owning Activity to be a ChatSetUpActivity.
                    ChatSetUpActivity chatSetact = (ChatSetUpActivity) mActivity;
                    Intent intent = new Intent(mActivity, SelectContactActivity.class);
                    if (XmppTools.getInstance().isGroupChat(mChatJid)) {
                        intent.putExtra("msg_action_key", Constants.MSG_SELECT_CONTACT_ADD);
                    } else {
                        intent.putExtra("msg_action_key", Constants.MSG_SELECT_CONTACT_CREATE_GROUP_CHAT);
                        intent.putExtra("is_single_to_create_group", true);
                    }
                    intent.putExtra("select_contact_param_key", mMemberList);
                    intent.putExtra("select_contact_member_param_key", chatSetact.getMainMemberUserId());
                    ActivityTrans.startActivityForResultRightIn(mActivity, intent, Constants.SELECT_CONTACT_REQUEST_CODE);
                } else if (memParam.getFuction() == 1) {
                    // Delete cell: toggles its own selected state and uses that state as the new
                    // delete mode for all other members.
                    mDeleteView = viewHolder.headimg;
                    viewHolder.headimg.setSelected(!viewHolder.headimg.isSelected());
                    mIsCanDelete = viewHolder.headimg.isSelected();
                    canDeleteFuction(viewHolder.headimg.isSelected());
                } else {
                    if (2 == mMembers.size() && AccountUtils.getAccountName().equals(memParam.getUserId())) { // 2人群点击自己头像直接进入文件助手
                        ActivityTrans.startActivityRightIn(v.getContext(), new Intent(v.getContext(), PcFileSendActivity.class));
                        return;
                    }
                    // In delete mode, tapping another member removes them at once, while tapping
                    // one's own avatar toggles delete mode like the delete cell does.
                    if (mIsCanDelete) {
                        if (!AccountUtils.getAccountName().equals(memParam.getUserId())) {
                            doDel(memParam);
                        } else {
                            mDeleteView = viewHolder.headimg;
                            viewHolder.headimg.setSelected(!viewHolder.headimg.isSelected());
                            mIsCanDelete = viewHolder.headimg.isSelected();
                            canDeleteFuction(viewHolder.headimg.isSelected());
                        }
                    } else {
                        // Outside delete mode, judgeChat chooses between the contact detail screen
                        // and FriendDetailActivity. The latter gets a FriendsBean holding only the
                        // id and name.
                        if (FriendOperateUtil.judgeChat(memParam.getUserId())) {
                            ActivityTrans.startActivityRightIn(v.getContext(), ContactDetailPresenter.goToPersonDetail(memParam.getUserId()));
                        } else {
                            Intent intent = new Intent(v.getContext(), FriendDetailActivity.class);
                            FriendsBean friendBean = new FriendsBean();
                            friendBean.setSUserId(memParam.getUserId());
                            friendBean.setSName(memParam.getmName());
                            intent.putExtra("key_add_friend_bean", friendBean);
                            intent.putExtra("s_is_search", true);
                            ActivityTrans.startActivityRightIn(v.getContext(), intent);
                        }
                    }
                }
            }
        });
        return convertView;
    }

    private void doDel(HeadMemParam memParam) {
        // The dialog is shown before kickMembers runs and is dismissed on both the failure path
        // and the success path.
        showDelProgressDialog();
        ChatSetUpActivity chatact = (ChatSetUpActivity) mActivity;
        ArrayList<EmpFriBean> list = FriEntCache.getInstance().getFriEmpMsgById(memParam.getUserId());
        // The account sent for removal is the cached contact's user id. With no cache entry it
        // stays empty, and kickMembers rejects it with a data-error toast.
        String accounts = "";
        if (list != null && !list.isEmpty()) {
            accounts = list.get(0).getSUserid();
        }
        boolean isSuccess = kickMembers(accounts);
        if (!isSuccess) {
            dismissDelProgressDialog();
            return;
        }
        // Only the first entry with a matching user id is removed from the local list.
        for (int i = 0; i < mMembers.size(); i++) {
            if (memParam.getUserId().equals(mMembers.get(i).getUserId())) {
                mMembers.remove(i);
                break;
            }
        }
        // The activity refreshes its member lists and group accounts, and the cached group's
        // current name is passed to it.
        chatact.updateMemebersAndOtherMembers();
        chatact.updateGroupAccounts(accounts);
        GroupChat groupChat = GroupChatCacheManager.getInstance().get(mChatJid);
        if (groupChat != null) {
            ((ChatSetUpActivity) mActivity).setGroupName(groupChat.getName());
        }
        dismissDelProgressDialog();
        // Redraws the grid without the member, marks the JID in ChangeGroupTempCache and
        // broadcasts a head-image update.
        notifyDataSetChanged();
        ChangeGroupTempCache.getIntance().add(mChatJid);
        ReceiverActions.sendBroadcast(Constants.IntentAction.ACTION_UPDATE_HEAD_IMAGE);
    }

    /**
     * 初始化删除对话框
     */
    public void initDelDialog() {
        mDelProgressDialog = DialogManager.getInstance().createLoadingDialog(mActivity, R.string.dialog_deleting);
    }

    /**
     * 展示删除对话框
     */
    public void showDelProgressDialog() {
        if (mDelProgressDialog == null) {
            initDelDialog();
        }
        mDelProgressDialog.show();
    }

    /**
     * 移除删除对话框
     */
    public void dismissDelProgressDialog() {
        if (mDelProgressDialog != null && mDelProgressDialog.isShowing()) {
            mDelProgressDialog.dismiss();
            // Nulling the field makes the next showDelProgressDialog build a new dialog. A dialog
            // that is not showing is kept.
            mDelProgressDialog = null;
        }
    }

    /**
     * 踢人
     */
    private boolean kickMembers(String accounts) {
        // Checks run in order: network, then XMPP authentication, where a failure also posts a
        // reconnect with 0, then a non-empty account. Each failure shows a toast and returns false
        // before anything is sent.
        if (!NetUtil.isNetworkAvailable(mActivity)) {
            ToastUtil.getInstance().showToastBottom(mActivity, R.string.network_none);
            return false;
        }
        if (!XmppTools.getInstance().isAuthenticated()) {
            ToastUtil.getInstance().showToastBottom(mActivity, R.string.chat_user_change_fail);
            ChatLoginManager.getInstance().postReconnect(0);
            return false;
        }
        if (TextUtils.isEmpty(accounts)) {
            ToastUtil.getInstance().showToastBottom(mActivity, R.string.data_error);
            return false;
        }
        // With a voice invite for this chat, the account is removed from the voice members;
        // otherwise a voice-room-expired broadcast is sent. This runs before delGroupUser,
        // whatever its result.
        if (XmppTools.getInstance().getVoiceInvite(mChatJid, true) != null) {
            ArrayList<String> mRemoveMembers = new ArrayList<String>();
            mRemoveMembers.add(accounts);
            AudioVoiceHelper.getInstance().removeVoiceMembers(mRemoveMembers);
        } else {
            Intent intent = new Intent(ReceiverActions.ACTION_VOICE_ROOM_EXPIRED);
            mActivity.sendBroadcast(intent);
        }

        String[] mlist = new String[1];
        mlist[0] = accounts;
        // The group name is taken from the JID and the account is sent as a one-element array. Any
        // code other than 0 shows a set-error toast and returns false.
        int code = ChatClientManager.getInstance().delGroupUser(XmppTools.getInstance().getNameByJid(mChatJid), mlist);
        Log.i("ChatSdk", "rmGroupUser " + code);
        if (code != 0) {
            ToastUtil.getInstance().showToastBottom(mActivity, R.string.set_error);
            return false;
        }
        return true;
    }

    /**
     * 删除功能是否能够打开
     */
    private void canDeleteFuction(boolean flag) {
        // Only members with the other-member role change; main-member, single-chat and function
        // cells keep their flags.
        for (int i = 0; i < mMembers.size(); i++) {
            if (mMembers.get(i).isOtherMember()) {
                mMembers.get(i).setIsCanDelete(flag);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 存放列表项控件句柄
     */
    public final class ViewHolder {
        public XCRoundRectImageView headimg;
        public ImageView deleteimg;
        public TextView identity;
        public TextView name;
        public ImageView headPoint;
    }

    public boolean isCanDelete() {
        return mIsCanDelete;
    }

    public void hideDeleteFuction() {
        if (isCanDelete()) {
            // Delete mode is turned off only when an avatar view has been recorded; without one,
            // mIsCanDelete and the member flags stay as they are.
            if (mDeleteView != null) {
                mDeleteView.setSelected(false);
                mIsCanDelete = false;
                canDeleteFuction(false);
            }
        }
    }
}
