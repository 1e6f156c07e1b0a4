/*
 * Shows the user's saved group chats in a swipeable list, where tapping a row either opens that
 * group chat or forwards a pending message to it, and the delete button removes the group from
 * saved contacts. Each onResume pulls groups from the presenter, drops duplicate ids into
 * mGroupChatItemDatas, copies that list into the adapter and reports the count to the host through
 * updateActivityTitle. The static mMsgBean, set by the two factory methods, decides which click
 * behaviour rows get. Deletion goes to the server first, then the local database, and only then
 * removes the row from both lists.
 */
package com.snail.jj.block.contacts.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.snail.http.api.server.JJService;
import com.snail.http.base.ResultSubscriber;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.chat.presenter.ChatDetailPresenter;
import com.snail.jj.block.contacts.presenter.MyGroupChatPresenter;
import com.snail.jj.block.contacts.ui.base.FragmentBase;
import com.snail.jj.chatsdk.ChatClientManager;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.net.product.bean.BaseResultBean;
import com.snail.jj.utils.ChangeGroupTempCache;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.widget.XCRoundRectImageView;
import com.snail.jj.xmpp.XmppTools;
import com.snail.jj.xmpp.bean.GroupChat;
import com.snail.jj.xmpp.bean.MessageBean;

import java.util.ArrayList;
import java.util.List;

public class MyGroupChatFragment extends FragmentBase implements IMyGroupChatView {
    private static final String TAG = "MyGroupChatFragment";
    /**
     * Static, so one value is shared by every instance; each factory call overwrites it, and
     * whether it is null picks the click behaviour in CustomClickListener.
     */
    private static MessageBean mMsgBean;
    private ListView mListView_Group_List;
    /**
     * De-duplicated source list; the adapter holds a separate copy, so any change here must also
     * be pushed to it.
     */
    private List<GroupChat> mGroupChatItemDatas = new ArrayList<GroupChat>();
    private GroupChatListAdapter mGroupChatListAdapter;
    /**
     * Read from the arguments and echoed back in every title message, so the host can tell which
     * list the count belongs to.
     */
    private int mCurrActionKey;

    private MyGroupChatPresenter myGroupChatPresenter;

    /**
     * Normal mode: clears the shared message bean so a row tap opens the group chat.
     */
    public static MyGroupChatFragment newInstance(int actionKey) {
        MyGroupChatFragment fragment = new MyGroupChatFragment();
        Bundle args = new Bundle();
        args.putInt("msg_action_key", actionKey);
        fragment.setArguments(args);
        mMsgBean = null;
        return fragment;
    }

    /**
     * Forward mode: keeps msgBean so a row tap stamps the chosen group onto it and returns it to
     * the calling activity.
     */
    public static MyGroupChatFragment newInstanceWithMsg(int actionKey, MessageBean msgBean) {
        MyGroupChatFragment fragment = new MyGroupChatFragment();
        Bundle args = new Bundle();
        args.putInt("msg_action_key", actionKey);
        fragment.setArguments(args);
        mMsgBean = msgBean;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the key stays at its default of 0.
        if (getArguments() != null) {
            mCurrActionKey = getArguments().getInt("msg_action_key");
        }
        // Created here because initMockData, called from onResume, depends on it, and onCreate
        // always runs before onResume.
        myGroupChatPresenter = new MyGroupChatPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_my_group_chat, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getViews(view);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so changes made elsewhere appear; the adapter used next was
        // built in initViews, which runs in onViewCreated before resume.
        initMockData();
        mGroupChatListAdapter.setGroupChatItemDatas(mGroupChatItemDatas);
        updateActivityTitle(mGroupChatItemDatas.size());
    }

    private void getViews(View view) {
        mListView_Group_List = (ListView) view.findViewById(R.id.group_chat_list);
    }

    private void initViews() {
        // The screen width is passed to the adapter so each row's content view fills the screen
        // and the action area starts off-screen to the right, shown only by scrolling.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screentWidth = displayMetrics.widthPixels;
        mGroupChatListAdapter = new GroupChatListAdapter(mActivity, screentWidth);
        mGroupChatListAdapter.setGroupChatItemDatas(mGroupChatItemDatas);
        mListView_Group_List.setAdapter(mGroupChatListAdapter);
        updateActivityTitle(mGroupChatItemDatas.size());
    }

    private void updateActivityTitle(int count) {
        // Hands the count and action key to the base class's sendMessage; the what code tells the
        // receiver this is a title update.
        Message msg = Message.obtain();
        msg.what = Constants.MSG_CONTACT_UPDATE_TITLE;
        Bundle data = new Bundle();
        data.putInt("msg_group_chat_count", count);
        data.putInt("msg_action_key", mCurrActionKey);
        msg.obj = data;
        sendMessage(msg);
    }

    private void initMockData() {
        // Cleared first, so an empty or null result from the presenter leaves an empty list and
        // the title count becomes 0.
        mGroupChatItemDatas.clear();

        List<GroupChat> groupChats = myGroupChatPresenter.getAllGroupDatas();

        List<String> existedchatIds = new ArrayList<String>();

        if (null == groupChats || groupChats.isEmpty()) {
            return;
        }
        // Keeps the first entry for each group chat id, for example ids A, B, A give A, B;
        // List.contains makes this quadratic in the number of groups.
        for (GroupChat groupChat : groupChats) {
            if (!existedchatIds.contains(groupChat.getGroupChatId())) {
                existedchatIds.add(groupChat.getGroupChatId());
                mGroupChatItemDatas.add(groupChat);
            }
        }

    }

    /**
     * Keeps its own copy of the rows: setGroupChatItemDatas copies the given list instead of
     * keeping a reference to it.
     */
    private class GroupChatListAdapter extends BaseAdapter {
        private List<GroupChat> mGroupChatItemDatas = new ArrayList<GroupChat>();
        private LayoutInflater mInflater = null;
        private Context mContext;
        private int mScreentWidth;

        public GroupChatListAdapter(Context context, int screenWidth) {
            this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mContext = context;
            mScreentWidth = screenWidth;
        }

        public void setGroupChatItemDatas(List<GroupChat> dataList) {
            mGroupChatItemDatas.clear();
            if (dataList != null && !dataList.isEmpty()) {
                mGroupChatItemDatas.addAll(dataList);
            }
            this.notifyDataSetChanged();
        }

        public void removeGroupChatItemDatas(int index) {
            // Any index at or beyond the current size is ignored without a refresh.
            if (mGroupChatItemDatas.size() > index) {
                mGroupChatItemDatas.remove(index);
                this.notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return mGroupChatItemDatas.size();
        }

        @Override
        public GroupChat getItem(int position) {
            return mGroupChatItemDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so ids are not stable across data changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // A fresh row inflates its views and caches them in a holder on the tag; a recycled
            // row just reads the holder back.
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.group_chat_list_item, null);

                holder.hSView = (HorizontalScrollView) convertView.findViewById(R.id.group_chat_item_hsv);
                holder.ll_content = convertView.findViewById(R.id.group_chat_item_content);
                holder.iv_head = (ImageView) convertView.findViewById(R.id.group_chat_item_head);
                holder.tv_title = (TextView) convertView.findViewById(R.id.group_chat_item_title);
                holder.ll_action = convertView.findViewById(R.id.group_chat_item_action);
                holder.btn_Del = (Button) convertView.findViewById(R.id.group_chat_item_del);

                // set screent width
                holder.ll_content.getLayoutParams().width = mScreentWidth;

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            bindDatas(holder, position);
            onViewEvent(convertView, holder, position);
            return convertView;
        }

        private void bindDatas(ViewHolder holder, int position) {
            // Turns the group chat id into a name via getNameByJid, records that name in
            // ChangeGroupTempCache and loads the avatar from it.
            String jid = XmppTools.getInstance().getNameByJid(getItem(position).getGroupChatId());
            ChangeGroupTempCache.getIntance().add(jid);
            ((XCRoundRectImageView) holder.iv_head).showImage(jid);
            holder.tv_title.setText(mGroupChatItemDatas.get(position).getName());
        }

        private void onViewEvent(View convertView, ViewHolder holder, int position) {
            // Reinstalled on every bind; only ACTION_UP is consumed, and other events return false
            // and are left to other handlers.
            convertView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            // snap the swipe row open or closed depending on how far it was dragged
                            ViewHolder vHolder = (ViewHolder) v.getTag();
                            int scrollX = vHolder.hSView.getScrollX();
                            int actionW = vHolder.ll_action.getWidth();
                            // Snaps to the nearer end: with a 200 px action area, a scrollX of 90
                            // (below 100) closes the row and 120 opens it fully to 200.
                            if (scrollX < actionW / 2) {
                                vHolder.hSView.smoothScrollTo(0, 0);
                            } else {
                                vHolder.hSView.smoothScrollTo(actionW, 0);
                            }

                            return true;
                    }
                    return false;
                }
            });

            // A recycled row may still be swiped open from its old position, so it is reset at
            // once without animation.
            if (holder.hSView.getScrollX() != 0) {
                holder.hSView.scrollTo(0, 0);
            }

            // New listeners on each bind carry the position being shown now.
            holder.ll_content.setOnClickListener(new CustomClickListener(position));
            holder.btn_Del.setOnClickListener(new CustomClickListener(position));
        }

        private class CustomClickListener implements View.OnClickListener {

            /**
             * The position captured at bind time, not looked up again on click.
             */
            int index;

            public CustomClickListener(int index) {
                this.index = index;
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.group_chat_item_content:
                        if (null == mMsgBean) {//normal activity ,goto groupChat details
                            String jid = getItem(index).getGroupChatId();
                            // Any non-zero result is taken as a network failure: a toast is shown
                            // and the chat is not opened.
                            int result = ChatClientManager.getInstance().queryGroupShot
                                    (XmppTools.getInstance().getNameByJid(jid));
                            Log.i("ChatSdk", "click getGroupShot " + result);
                            if (result != 0) {//no net return ;
                                ToastUtil.getInstance().showToastBottom(getContext(), R.string
                                        .net_error_notice);
                                return;
                            }
                            Intent intent = ChatDetailPresenter.goToChatDetail(getItem(index).getGroupChatId(), 2);
                            ActivityTrans.startActivityRightIn(mContext, intent);
                        } else {
                            //from chat , transfer message to the chosen group chat
                            Intent intent = new Intent();


                            // Changes the shared static bean in place, returns it as the activity
                            // result and finishes the host activity.
                            mMsgBean.setChatJid(getItem(index).getGroupChatId());
                            mMsgBean.setChiName(getItem(index).getName());
                            intent.putExtra("key_chat_transmit_item",
                                    mMsgBean);
                            getActivity().setResult(Constants.SELECT_CONTACT_RESULT_CODE,
                                    intent);
                            getActivity().finish();
                        }
                        break;

                    case R.id.group_chat_item_del:
                        // Reads the row by its bound index, but the success callback finds the row
                        // again by id before removing it.
                        GroupChat groupChat = mGroupChatItemDatas.get(index);
                        delGroupChatFromContact(groupChat.getGroupChatId(), index);

                        break;

                    default:
                        break;
                }
                // Every click, including one that only navigated away, triggers a refresh.
                GroupChatListAdapter.this.notifyDataSetChanged();
            }

        }

    }

    static class ViewHolder {
        public HorizontalScrollView hSView;
        public View ll_content;
        public View ll_action;
        public ImageView iv_head;
        public TextView tv_title;
        public Button btn_Del;
    }

    /**
     * Asks the server to unsave the group with the value "n", then marks it unsaved locally with
     * "0"; rows are removed only after both steps succeed, and each failure path shows a toast
     * instead.
     */
    private void delGroupChatFromContact(final String groupChatId, final int saveIndex) {
        JJService.modifyGroupCollect(groupChatId, "n", new ResultSubscriber<BaseResultBean>
                (getContext()) {
            @Override
            public void onSuccess(BaseResultBean obj) {
                if (obj != null) {
                    if (BaseResultBean.RESULT_OK.equals(obj.getCode())) {

                        int count = MySqlFactory.getInstance().getGroupChatDbManager()
                                .updateIsSaveContact(groupChatId, "0");
                        // A count of zero means no local row was changed, so the lists stay as
                        // they are and an error toast is shown.
                        if (count > 0) {
                            // Both lists need the removal because the adapter keeps its own copy
                            // of the data. Both use the current position of the group chat id.
                            int currIndex = -1;
                            for (int i = 0; i < mGroupChatItemDatas.size(); i++) {
                                if (TextUtils.equals(groupChatId, mGroupChatItemDatas.get(i).getGroupChatId())) {
                                    currIndex = i;
                                    break;
                                }
                            }
                            // If the id is no longer listed, for example after a reload, nothing
                            // is removed, but the title is still refreshed with the current size.
                            if (currIndex >= 0) {
                                mGroupChatItemDatas.remove(currIndex);
                                mGroupChatListAdapter.removeGroupChatItemDatas(currIndex);
                            }
                            updateActivityTitle(mGroupChatItemDatas.size());
                            ToastUtil.getInstance().showToastCenter(MyGroupChatFragment.this.getContext(), R.string
                                    .delete_success);
                        } else {
                            ToastUtil.getInstance().showToastCenter(MyGroupChatFragment.this.getContext(), R.string
                                    .set_error);
                        }
                    } else {
                        // A non-OK server code shows the server's own message text instead of the
                        // generic error string.
                        ToastUtil.getInstance().showToastBottom(MyGroupChatFragment.this.getContext(), obj.getCodeInfo());
                    }
                }else{
                    ToastUtil.getInstance().showToastCenter(MyGroupChatFragment.this.getContext(), R.string.set_error);
                }

            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                super.onError(e);
                ToastUtil.getInstance().showToastCenter(MyGroupChatFragment.this.getContext(), R.string.set_error);
            }
        });
    }

}
