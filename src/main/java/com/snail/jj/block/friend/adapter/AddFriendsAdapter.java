/*
 * Backs a list of friend requests, one row per FriendOperateBean, showing the requester's name,
 * mobile number, verify message, an unread dot, and either an accept button or a status label
 * chosen by the request's operate string. Each row sits in a HorizontalScrollView whose content
 * area is screen-wide, so a left swipe past a threshold scrolls into view the action area with the
 * delete button. mMovedView holds the one row currently swiped open, so that the next release on
 * another row closes it. Taps on content, accept and delete go through MyClickListener to a detail
 * screen or to the presenter's agree and delete calls.
 */
package com.snail.jj.block.friend.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.contacts.ui.activity.ContactDetailActivity;
import com.snail.jj.block.friend.FriendDetailActivity;
import com.snail.jj.block.friend.presenter.AddFriendPresenter;
import com.snail.jj.db.organi.test.FriendOperateBean;
import com.snail.jj.utils.WindowUtils;
import com.snail.jj.widget.XCRoundRectImageView;

import java.util.ArrayList;
import java.util.List;

public class AddFriendsAdapter extends BaseAdapter {


    /**
     * Supplies the Context used for inflation, screen width and intents, and receives the agree
     * and delete requests made by row buttons.
     */
    private AddFriendPresenter addFriendPresenter;
    private LayoutInflater inflater;

    /**
     * Owned by the adapter and never replaced; setList only clears it and refills it.
     */
    private List<FriendOperateBean> list;

    public AddFriendsAdapter(AddFriendPresenter presenter) {
        this.addFriendPresenter = presenter;
        inflater = (LayoutInflater) addFriendPresenter.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        list = new ArrayList<>();
    }

    /**
     * Clears and then copies the given elements, so a null argument leaves the list empty and
     * still refreshes the view.
     */
    public void setList(List<FriendOperateBean> list) {
        this.list.clear();
        if (list != null)
            this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, final ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.add_friend_item, viewGroup, false);

            holder.hSView = (HorizontalScrollView) view.findViewById(R.id.hsv);
            holder.ll_content = view.findViewById(R.id.ll_content);
            holder.img_head = (ImageView) view.findViewById(R.id.img_head);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.tv_mobile = (TextView) view.findViewById(R.id.tv_mobile);
            holder.tv_msg = (TextView) view.findViewById(R.id.tv_msg);
            holder.tv_state = (TextView) view.findViewById(R.id.tv_state);
            holder.tv_accept = (TextView) view.findViewById(R.id.tv_accept);
            holder.iv_red_point = (ImageView) view.findViewById(R.id.iv_red_point);

            holder.ll_action = view.findViewById(R.id.ll_action);
            holder.btn_del = (Button) view.findViewById(R.id.btn_del);

            //内容区与屏幕同宽，操作菜单位于屏幕右侧之外
            holder.ll_content.getLayoutParams().width =
                    WindowUtils.getWindowWidth(addFriendPresenter.getContext());

            // The touch listener reads the holder back from this tag instead of capturing it.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        bindData(holder, i);
        addViewEvent(view, holder, i);

        return view;
    }

    /**
     * @param holder
     * @param position 数据绑定
     */
    private void bindData(ViewHolder holder, int position) {
        FriendOperateBean bean = list.get(position);
        holder.tv_name.setText(bean.getUserName());
        holder.tv_mobile.setText(bean.getMobile());
        holder.tv_msg.setText(bean.getVerifyMessage());
        // The operate value decides whether the accept button or a status label is shown below.
        String operate = bean.getOperate();

        if (bean.isRead()) {
            holder.iv_red_point.setVisibility(View.GONE);
        } else {
            holder.iv_red_point.setVisibility(View.VISIBLE);
        }
        // Only "add" shows the accept button; the other known states show a label and make accept
        // INVISIBLE, so it keeps its space. Any other value, null included, leaves both views as
        // the recycled row last set them.
        if ("add".equals(operate)) {
            holder.tv_state.setVisibility(View.GONE);
            holder.tv_accept.setVisibility(View.VISIBLE);
        } else if ("agree".equals(operate)) {
            holder.tv_state.setVisibility(View.VISIBLE);
            holder.tv_accept.setVisibility(View.INVISIBLE);
            holder.tv_state.setText(MyApplication.getInstance().getString(R.string.add_friend_agree));
        } else if ("ignore".equals(operate)) {
            holder.tv_state.setVisibility(View.VISIBLE);
            holder.tv_accept.setVisibility(View.INVISIBLE);
            holder.tv_state.setText(MyApplication.getInstance().getString(R.string.add_friend_ignore));
        } else if ("refuse".equals(operate)) {
            holder.tv_state.setVisibility(View.VISIBLE);
            holder.tv_accept.setVisibility(View.INVISIBLE);
            holder.tv_state.setText(MyApplication.getInstance().getString(R.string.add_friend_refuse));
        } else if ("wait".equals(operate)) {
            holder.tv_state.setVisibility(View.VISIBLE);
            holder.tv_accept.setVisibility(View.INVISIBLE);
            holder.tv_state.setText(MyApplication.getInstance().getString(R.string.add_friend_verificate));
        }
        ((XCRoundRectImageView) holder.img_head).showImage(bean.getUserId());
    }


    /**
     * 添加点击事件
     *
     * @param view
     * @param holder
     */
    private void addViewEvent(View view, ViewHolder holder, final int position) {
        // Records the x of the first MOVE event and compares it with the x on UP to decide whether
        // the row opens or closes.
        view.setOnTouchListener(new View.OnTouchListener() {
            // Zero means "no start recorded yet"; it is reset after each UP so the next gesture
            // records a new start.
            int xMove = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ViewHolder holder = (ViewHolder) v.getTag();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        if (xMove == 0) {
                            xMove = (int) event.getX();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Before handling this row, any other row left open is snapped shut, so at
                        // most one row stays open.
                        if (mMovedView != null && mMovedView != holder.hSView) {
                            mMovedView.scrollTo(0, 0);
                            mMovedView = null;
                        }

                        int xUpMove = (int) event.getX();
                        int offset = xUpMove - xMove;
                        xMove = 0;
                        // The action area's width is exactly how far the scroll view must move to
                        // reveal it fully, and it also sets the threshold.
                        int maxDistance = holder.ll_action.getWidth();
                        // Example: with an action area 210 px wide the threshold is 210 / 7 = 30;
                        // a left swipe from x=300 to x=250 gives offset -50, which opens the row,
                        // while -20 snaps it closed. A right swipe closes it in both branches.
                        if (offset > 0) {
                            // 往右滑则关闭
                            if (Math.abs(offset) < maxDistance / 7) {
                                holder.hSView.smoothScrollTo(0, 0);
                            } else {
                                holder.hSView.smoothScrollTo(0, 0);
                            }
                        } else {
                            // 往左滑超过阈值则展开
                            if (Math.abs(offset) < maxDistance / 7) {
                                holder.hSView.smoothScrollTo(0, 0);
                            } else {
                                mMovedView = holder.hSView;
                                holder.hSView.smoothScrollTo(maxDistance, 0);
                            }
                        }
                        return true;
                }
                return false;
            }
        });

        //复位
        if (holder.hSView.getScrollX() != 0) {
            // A recycled row may still be scrolled open from its earlier position; it is reset
            // here, and mMovedView is cleared without checking which row it points to.
            mMovedView = null;
            holder.hSView.scrollTo(0, 0);
        }
        // A new listener is made on each bind so that it carries the current position.
        holder.ll_content.setOnClickListener(new MyClickListener(position));
        holder.tv_accept.setOnClickListener(new MyClickListener(position));
        holder.btn_del.setOnClickListener(new MyClickListener(position));
    }

    class ViewHolder {
        public View ll_content;
        public HorizontalScrollView hSView;
        public ImageView img_head;
        public TextView tv_name;
        public TextView tv_mobile;
        public TextView tv_msg;
        public TextView tv_state;
        public TextView tv_accept;
        public ImageView iv_red_point;

        /**
         * Area placed past the screen-wide content; its width drives the swipe distance.
         */
        public View ll_action;
        public Button btn_del;
    }

    /**
     * Scroll view of the row currently swiped open, or null. It is shared by every row's touch
     * listener.
     */
    private HorizontalScrollView mMovedView;

    /**
     * 设置监听器
     */
    class MyClickListener implements View.OnClickListener {
        /**
         * Captured at bind time; the list must still hold this index when the click happens, since
         * setList can replace its contents.
         */
        private int position;

        public MyClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // One class serves three views, told apart by their ids.
            switch (view.getId()) {
                case R.id.ll_content: {
                    FriendOperateBean bean = list.get(position);
                    // An accepted request opens contact detail by user id. Every other state opens
                    // FriendDetailActivity with the converted bean, with "s_is_search" true only
                    // for "wait".
                    if ("agree".equals(bean.getOperate())) {
                        Intent intent =
                                new Intent(addFriendPresenter.getContext(), ContactDetailActivity.class);
                        intent.putExtra("emp_id_key", bean.getUserId());
                        ActivityTrans.startActivityRightIn(addFriendPresenter.getContext(), intent);
                    } else {
                        Intent intent = new Intent(addFriendPresenter.getContext(), FriendDetailActivity.class);
                        intent.putExtra("s_is_search", "wait".equals(bean.getOperate()));
                        intent.putExtra("key_add_friend_bean", bean.firOpeBeanToFriBean());
                        ActivityTrans.startActivityRightIn(addFriendPresenter.getContext(), intent);
                    }
                    break;
                }
                case R.id.tv_accept: {
                    // The presenter receives only the requester's user id.
                    addFriendPresenter.agree(list.get(position).getUserId());
                    break;
                }
                case R.id.btn_del: {
                    addFriendPresenter.delete(list.get(position).getUserId());
                    break;
                }
            }
        }
    }

}
