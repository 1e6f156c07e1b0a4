/*
 * Binds recommended thread items to list rows. Callers pass pages of items to addItems, which
 * either replaces or extends the backing list and then refreshes the list. getView reuses recycled
 * rows through a ViewHolder kept in the view tag. It fills in the avatar, author, time, reply
 * count, subject, up to three images and the forum name.
 */
package com.snail.jj.block.snailbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.block.snailbar.bean.BarRecommendItem;
import com.snail.jj.utils.AvatarUtils;
import com.snail.jj.utils.FormatTools;

import java.util.ArrayList;
import java.util.List;

public class RecommendAdapter extends BaseAdapter {
    /**
     * Backing list in display order; only addItems changes it.
     */
    private List<BarRecommendItem.MainBean> mThreadlist = new ArrayList<BarRecommendItem.MainBean>();
    private LayoutInflater mInflater;

    public RecommendAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void addItems(List<BarRecommendItem.MainBean> items,boolean isFirstData) {
        // Null or empty input is ignored before the isFirstData check, so an empty first page does
        // not clear the rows already shown.
        if(items == null || items.isEmpty()){
            return;
        }
        if (isFirstData) {
            mThreadlist.clear();
        }
        mThreadlist.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mThreadlist.size();
    }

    @Override
    public BarRecommendItem.MainBean getItem(int position) {
        return mThreadlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Views are looked up once per inflated row and cached in the tag; recycled rows reuse
        // that holder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.bar_recommend_item, null);
            holder = new ViewHolder();
            holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_reply = (TextView) convertView.findViewById(R.id.tv_reply);
            holder.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
            holder.iv_con1 = (ImageView) convertView.findViewById(R.id.iv_con1);
            holder.iv_con2 = (ImageView) convertView.findViewById(R.id.iv_con2);
            holder.iv_con3 = (ImageView) convertView.findViewById(R.id.iv_con3);
            holder.tv_from = (TextView) convertView.findViewById(R.id.tv_from);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BarRecommendItem.MainBean item = getItem(position);

        AvatarUtils.showSnailBarAvatar(item.avatar, item.gender, holder.iv_head);
        holder.tv_name.setText(item.nickname);
        // formatTimeDate turns the raw dateline into a long, and formatBarDate turns that into the
        // displayed text.
        long time = FormatTools.getInstance().formatTimeDate(item.dateline);
        holder.tv_time.setText(FormatTools.getInstance().formatBarDate(time).toString());

        holder.tv_reply.setText(item.replies);
        holder.tv_text.setText(item.subject);

        ImageView[] iv_cons = {holder.iv_con1,holder.iv_con2,holder.iv_con3};
        // Each image slot's visibility is set on every bind, because a recycled row keeps whatever
        // state its previous item left.
        if(item.imageSrc != null && !item.imageSrc.isEmpty()) {
            // Caps the count at three slots. With two sources, the first two slots show and the
            // third is hidden; with five sources, only the first three show.
            int size = Math.min(iv_cons.length, item.imageSrc.size());
            for (int i = 0; i < iv_cons.length; i++) {
                if (i < size) {
                    iv_cons[i].setVisibility(View.VISIBLE);
                    AvatarUtils.showSnailBarAvatar(item.imageSrc.get(i), 0, iv_cons[i]);
                } else {
                    iv_cons[i].setVisibility(View.GONE);
                }
            }
        } else {
            for(ImageView con: iv_cons) {
                con.setVisibility(View.GONE);
            }
        }
        holder.tv_from.setText(item.forumname);
        return convertView;
    }


    class ViewHolder {
        private ImageView iv_head,iv_con1,iv_con2,iv_con3;
        private TextView tv_name,tv_time,tv_reply,tv_text,tv_from;
    }
}
