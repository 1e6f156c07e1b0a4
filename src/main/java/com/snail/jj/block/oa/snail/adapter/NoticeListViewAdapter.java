/*
 * Binds a list of Notice objects to rows showing title, author, formatted time and view count,
 * reusing rows through a tagged ViewHolder. The list is held by reference and never notified from
 * here, so a caller that changes it has to call notifyDataSetChanged itself.
 */
package com.snail.jj.block.oa.snail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.block.oa.snail.bean.Notice;
import com.snail.jj.utils.DateUtil;

import java.text.ParseException;
import java.util.List;

public class NoticeListViewAdapter extends BaseAdapter {
    private List<Notice> datas;
    private Context context;

    public NoticeListViewAdapter(Context context, List<Notice> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Notice getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.notice_list_item, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.notice_title);
            holder.author = (TextView) convertView.findViewById(R.id.notice_author);
            holder.time = (TextView) convertView.findViewById(R.id.notice_time);
            holder.count = (TextView) convertView.findViewById(R.id.notice_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Notice notice = getItem(position);
        holder.title.setText(notice.getTitle());
        holder.author.setText(notice.getAuthor());
        // If DateUtil.convertTime cannot parse the notice's time, the raw string is shown instead,
        // so a malformed time never leaves the row unbound.
        try {
            holder.time.setText(DateUtil.convertTime(notice.getTime()));
        } catch (ParseException e) {
            holder.time.setText(notice.getTime());
        }
        holder.count.setText(String.valueOf(notice.getCount()));

        // Stores the bound Notice under the notice_title key, separate from the holder tag, so
        // code that holds only the row view can recover the Notice it shows.
        convertView.setTag(R.id.notice_title, notice);

        return convertView;
    }

    static class ViewHolder {
        public TextView title;      //标题
        public TextView author;     //作者
        public TextView time;       //时间
        public TextView count;      //浏览次数
    }
}
