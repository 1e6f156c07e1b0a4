/*
 * Shows phone search results, with the matched keywords highlighted in each number using the
 * theme's highlight color. setData copies the results in and refreshes. Tapping a row opens
 * contact detail for an existing friend, found through FriendCache by number. Otherwise it opens
 * FriendDetailActivity with the PhoneInfoBean and search flags.
 */
package com.snail.jj.block.friend.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.contacts.ui.activity.ContactDetailActivity;
import com.snail.jj.block.friend.FriendDetailActivity;
import com.snail.jj.block.friend.bean.PhoneInfoBean;
import com.snail.jj.block.friend.presenter.SearchFriendPresenter;
import com.snail.jj.db.cache.FriendCache;
import com.snail.jj.utils.CharSequenceUtils;
import com.snail.jj.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchFriendAdapter extends BaseAdapter {
    private SearchFriendPresenter searchFriendPresenter;
    private LayoutInflater inflater;
    private List<PhoneInfoBean> friends;
    private int mHighlightColor;
    private Context context;

    public SearchFriendAdapter(Context context, SearchFriendPresenter presenter) {
        this.context = context;
        this.searchFriendPresenter = presenter;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        friends = new ArrayList<>();
        // Resolved once from the theme at construction, then reused for every row's highlight.
        mHighlightColor = ThemeUtils.getColorByAttr(context, R.attr.high_light_color);
    }

    /**
     * Copies into the adapter's own list; null leaves it empty and still refreshes.
     */
    public void setData(List<PhoneInfoBean> list) {
        friends.clear();
        if (list != null) {
            friends.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public Object getItem(int i) {
        return friends.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;

        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.search_friend_item, viewGroup, false);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.tv_mobile = (TextView) view.findViewById(R.id.tv_mobile);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        bindData(holder, i);
        // The click listener is replaced on each bind so that it refers to the current position.
        addViewClickEvent(view, i);

        return view;
    }


    /**
     * 数据绑定
     * @param holder
     * @param position
     */
    private void bindData(ViewHolder holder, int position) {
        PhoneInfoBean bean = (PhoneInfoBean) getItem(position);
        // The match keywords are passed to the highlighter as a single string.
        String keywords = bean.getMatchKeywords().toString();
        CharSequence matchPhone = CharSequenceUtils.getHighLight(bean.getNumber(), keywords, mHighlightColor);
        holder.tv_name.setText(bean.getName());
        holder.tv_mobile.setText(matchPhone);
    }

    class ViewHolder {
        public TextView tv_name;
        public TextView tv_mobile;
    }

    /**
     * 点击事件监听
     * @param view
     * @param position
     */
    private void addViewClickEvent(View view, final int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhoneInfoBean bean = friends.get(position);
                Intent intent = null;
                if (bean.isFriend()) {
                    intent = new Intent(context, ContactDetailActivity.class);
                    // Requires FriendCache to hold a friend for this number, since its user id is
                    // read directly.
                    intent.putExtra("emp_id_key", FriendCache.getInstance().getFriendInfoByPhone(bean.getNumber())
                            .getSUserId());
                } else {
                    intent = new Intent(context, FriendDetailActivity.class);
                    // Both flags are always true from this screen, and the whole PhoneInfoBean
                    // goes along instead of a user id.
                    intent.putExtra("s_is_search", true);
                    intent.putExtra("s_is_address_list", true);
                    intent.putExtra("phone_info", bean);
                }
                ActivityTrans.startActivityRightIn(context, intent);
            }
        });
    }
}
