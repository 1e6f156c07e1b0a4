/*
 * Lists enterprises with their theme colour swatch and marks the one held in selectedTheme with a
 * check icon. getView binds each row through initView and sets a click handler through
 * onClickEvent. A click passes the row's bean to setSelected, which moves the mark by redrawing
 * the list when the enterprise id differs, and in either case reports the clicked theme to
 * OnThemeChangeListener. getSelectedTheme exposes the current choice to the host.
 */
package com.snail.jj.block.personal.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.block.personal.ui.bean.ThemeEntBean;
import com.snail.jj.block.personal.ui.help.ThemeManager;

import java.util.List;

public class ThemeSetAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<ThemeEntBean> data;
    private ThemeEntBean selectedTheme;
    private OnThemeChangeListener onThemeChangeListener;

    public ThemeSetAdapter(Context context, List<ThemeEntBean> list, ThemeEntBean selectedTheme) {
        // The caller's list is kept by reference, so setData later clears and refills that same
        // list.
        this.data = list;
        this.context = context;
        this.selectedTheme = selectedTheme;
        this.inflater = LayoutInflater.from(context);
    }

    public void setData(List<ThemeEntBean> data) {
        // When the argument is the adapter's own list, clearing first would empty it before the
        // copy, so only a redraw is done.
        if (data == this.data) {
            notifyDataSetChanged();
            return;
        }
        this.data.clear();
        if (data != null && !data.isEmpty()) {
            this.data.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        if (data == null) {
            return null;
        }
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_theme_set, null);
            holder = new ViewHolder();
            holder.view_content = convertView.findViewById(R.id.view_content);
            holder.iv_theme_select = (ImageView) convertView.findViewById(R.id.iv_theme_select);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.view_theme = (ImageView) convertView.findViewById(R.id.view_theme);
            holder.view_div = convertView.findViewById(R.id.view_div);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        initView(holder, position);
        onClickEvent(holder, position);
        return convertView;
    }

    /**
     * 初始化布局
     *
     * @param holder
     * @param position
     */
    private void initView(ViewHolder holder, int position) {
        ThemeEntBean bean = data.get(position);

        // Selection is matched by enterprise id, so a different object with the same id still
        // shows the check; selectedTheme must be non-null before rows are bound.
        holder.iv_theme_select.setVisibility(bean.getSEntId().equals(selectedTheme.getSEntId())?View.VISIBLE:View.INVISIBLE);

        holder.tv_name.setText(bean.getSEntName());

        // The swatch drawable is looked up by ThemeManager from the bean's theme colour.
        holder.view_theme.setImageResource(ThemeManager.getInstance().getResIdByThemeModel(bean.getSThemeColour()));

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.view_div.getLayoutParams();
        // The divider under the last row spans the full width, and every other row's divider is
        // indented by the 48dp dimension. The margin is set in both branches because a recycled
        // view keeps the previous row's value.
        if (position == data.size() - 1) {
            layoutParams.leftMargin = 0;
        } else {
            layoutParams.leftMargin = context.getResources().getDimensionPixelOffset(R.dimen.dimen_48dp);
        }
        holder.view_div.setLayoutParams(layoutParams);
    }

    private void onClickEvent(ViewHolder holder, final int position) {
        holder.view_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThemeEntBean bean = data.get(position);
                setSelected(bean);
            }
        });
    }

    private void setSelected(ThemeEntBean enttheme) {
        // Clicking the already selected enterprise skips the redraw, but the listener below is
        // still told.
        if (enttheme.getSEntId().equalsIgnoreCase(selectedTheme.getSEntId())) {
        } else {
            // Replaces the selection with the clicked bean, so getSelectedTheme returns that
            // instance afterwards.
            selectedTheme = enttheme;
            ThemeSetAdapter.this.notifyDataSetChanged();
        }
        if (onThemeChangeListener != null) {
            onThemeChangeListener.onThemeChangeListener(enttheme);
        }
    }

    public ThemeEntBean getSelectedTheme() {
        return selectedTheme;
    }

    class ViewHolder {
        public View view_content;
        public ImageView iv_theme_select;
        public TextView tv_name;
        public ImageView view_theme;
        public View view_div;
    }

    public void setOnThemeChangeListener(OnThemeChangeListener onThemeChangeListener) {
        // Passing null removes the listener; setSelected checks for null before calling it.
        this.onThemeChangeListener = onThemeChangeListener;
    }

    public interface OnThemeChangeListener {
        void onThemeChangeListener(ThemeEntBean enttheme);
    }
}
