/*
 * Backs a list of enterprises where each row shows the company name, a checkbox for whether the
 * user's privacy is public in that enterprise, and a hint when only the post or only the name is
 * public. setList copies the given beans into the adapter's own list. getView binds each row
 * through initData and then attaches handlers through addOnClickEvent, in that order so that
 * setting the checkbox state never runs a handler. A checkbox change updates the bean, the
 * recordPrimary map and the per-company setting stored through SpUserUtils, then notifies the
 * ProtectPrivacyListener; tapping a row opens the detail screen for that enterprise.
 */
package com.snail.jj.block.personal.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.block.personal.ui.activity.PrivacySetActivity;
import com.snail.jj.db.organi.test.EntsBean;
import com.snail.jj.utils.SpUserUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PrivacyAdapter extends BaseAdapter {

    private Context context;
    private SpUserUtils spUserUtils;
    private LayoutInflater inflater;
    /**
     * Owned by the adapter: setList copies into it rather than keeping the caller's list, so later
     * changes to the caller's list do not show until setList is called again.
     */
    private List<EntsBean> list;
    /**
     * Maps an enterprise id to its current public flag; it holds one entry for each enterprise
     * whose row has been bound or toggled, and hasPublic reads only these entries.
     */
    private Map<String, Boolean> recordPrimary;
    private ProtectPrivacyListener protectPrivacyListener;

    public PrivacyAdapter(Context context) {
        this.context = context;
        this.list = new ArrayList<>();
        this.recordPrimary = new HashMap<>();
        this.spUserUtils = SpUserUtils.getInstance();
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * A null or empty argument leaves the adapter with zero rows; both branches end with a redraw.
     */
    public void setList(List<EntsBean> list) {
        if (list != null && !list.isEmpty()) {
            this.list.clear();
            this.list.addAll(list);
        } else {
            this.list.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View contentView;
        if (convertView == null) {
            holder = new ViewHolder();
            // Rows are inflated without a parent, and the holder is stored as the view's tag so
            // recycled views skip the findViewById lookups.
            contentView = inflater.inflate(R.layout.item_privacy_set, null);
            holder.checkBox = (CheckBox) contentView.findViewById(R.id.list_item_select);
            holder.item_content = contentView.findViewById(R.id.item_content);
            holder.tv_comp_name = (TextView) contentView.findViewById(R.id.item_comp_name);
            holder.tv_privacy = (TextView) contentView.findViewById(R.id.tv_privacy);
            contentView.setTag(holder);
        } else {
            contentView = convertView;
            holder = (ViewHolder) contentView.getTag();
        }
        //初始补数据
        initData(holder, position);
        //添加监听事件
        addOnClickEvent(holder, position);
        return contentView;
    }

    /**
     * 初始化数据
     *
     * @param holder
     * @param position
     */
    private void initData(ViewHolder holder, final int position) {
        /**
         * 注意此处重用的逻辑
         * 需要将checkBox的监听器设置为null，否则会让addOnClickEvent时看到的是第一次点击时的position
         * 再进行判断时会出现bug
         */
        final EntsBean bean = list.get(position);
        // Example: a recycled view that last showed row 0 now shows row 5; without this line,
        // setChecked below would run row 0's old listener, changing row 0's bean and its stored
        // setting.
        holder.checkBox.setOnCheckedChangeListener(null);
        //记录企业原始的默认的选择状态
        recordPrimary.put(bean.getSEntId(), bean.isPrivacyPublic());
        holder.checkBox.setChecked(bean.isPrivacyPublic());
        holder.tv_comp_name.setText(bean.getSEntName());
        holder.tv_privacy.setVisibility(View.VISIBLE);
        //只公开职位或只公开姓名时显示提示，否则隐藏
        if (!bean.isComNamePublic() && bean.isComPostPublic()) {
            holder.tv_privacy.setText(R.string.privacy_public_post);
        } else if (!bean.isComPostPublic() && bean.isComNamePublic()) {
            holder.tv_privacy.setText(R.string.privacy_public_name);
        } else {
            holder.tv_privacy.setVisibility(View.GONE);
        }
    }

    /**
     * 添加点击事件
     *
     * @param holder
     * @param position
     */
    private void addOnClickEvent(ViewHolder holder, final int position) {
        // position is captured at each bind, and each new bind replaces the listener, so the
        // handler always acts on the row the view currently shows.
        holder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                EntsBean bean = list.get(position);
                if (b) {
                    bean.setPrivacyPublic(true);
                    //主动做出的改变记录下来
                    recordPrimary.put(bean.getSEntId(), true);
                    spUserUtils.setCompPrivacy(bean.getSEntId(), true);
                } else {
                    bean.setPrivacyPublic(false);
                    //主动做出的改变记录下来
                    recordPrimary.put(bean.getSEntId(), false);
                    spUserUtils.setCompPrivacy(bean.getSEntId(), false);
                    //监听所有企业
                    hasPublic();
                }
                // The change listener is told after the bean and the stored setting are updated,
                // in both directions.
                if (protectPrivacyListener != null) {
                    protectPrivacyListener.onPrivacyChangeListener(bean);
                }
            }
        });
        //item 点击事件
        holder.item_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EntsBean bean = list.get(position);
                PrivacySetActivity.goPrivacySetActivity(context, bean);
            }
        });
    }

    /**
     * 检查记录下的每家企业的隐私公开状态
     * 如果所有的企业都没有公开则通知监听
     */
    private void hasPublic() {
        // Reports through onProtectPrivacyListener when no recorded enterprise is public; at least
        // one entry exists here because the caller has just put one.
        boolean flag = false;
        for (Boolean tag : recordPrimary.values()) {
            if (tag) {
                flag = true;
                break;
            }
        }
        if (!flag && protectPrivacyListener != null) {
            protectPrivacyListener.onProtectPrivacyListener();
        }
    }

    //隐私保护监听
    public void setProtectPrivacyListener(ProtectPrivacyListener protectPrivacyListener) {
        // A null argument is ignored, so an existing listener stays set.
        if (protectPrivacyListener != null) {
            this.protectPrivacyListener = protectPrivacyListener;
        }
    }

    public interface ProtectPrivacyListener {
        //当所有企业都没有公开时提示
        void onProtectPrivacyListener();

        //当隐私保护发生改变的时候通知监听
        void onPrivacyChangeListener(EntsBean bean);
    }

    /**
     * 内部自组装类
     */
    class ViewHolder {
        CheckBox checkBox;
        View item_content;
        TextView tv_comp_name;
        TextView tv_privacy;
    }
}
