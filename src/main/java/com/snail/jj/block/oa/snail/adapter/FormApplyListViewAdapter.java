/*
 * Builds a pinned-section list of form categories in which each title row is followed by a grid
 * row holding that category's form kinds. A tap on a title flips the open flag of the title and of
 * the grid row after it, then refreshes the list, so the grid opens or collapses and the arrow
 * turns. A tap on a form in an open grid starts FormApplyActivity with that form kind.
 */
package com.snail.jj.block.oa.snail.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.block.oa.snail.bean.FormItem;
import com.snail.jj.block.oa.snail.bean.FormKind;
import com.snail.jj.block.oa.snail.bean.FormType;
import com.snail.jj.block.oa.snail.ui.FormApplyActivity;
import com.snail.jj.block.oa.snail.widget.PinnedSectionXListView;

import java.util.ArrayList;
import java.util.List;

public class FormApplyListViewAdapter extends BaseAdapter implements PinnedSectionXListView.PinnedSectionListAdapter {

    private Context context;
    private List<FormItem> datas;

    public FormApplyListViewAdapter(Context context, List<FormItem> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public FormItem getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The item type doubles as the view type: 0 marks a title row and any other value a grid row.
     * Because getViewTypeCount returns 2, the only valid values are 0 and 1.
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Only title rows (type 0) stay pinned at the top while scrolling.
     */
    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FormItem item = datas.get(position);
        if (item.getType() == 0) {
            final FormType formType = item.getFormType();
            View titleView = convertView;
            if (titleView == null) {
                titleView = LayoutInflater.from(context).inflate(R.layout.form_apply_list_item_title, null);
            }
            titleView.setVisibility(View.VISIBLE);
            RelativeLayout wrapper = (RelativeLayout) titleView.findViewById(R.id.form_item_wrapper);
            final ImageView arrow = (ImageView) titleView.findViewById(R.id.form_item_arrow);
            TextView title = (TextView) titleView.findViewById(R.id.form_item_title);
            title.setText(formType.getTypeName());
            // The title reads the row right after it, so each title must be followed by its grid
            // row. The arrow points down while that grid is open and right while it is closed.
            final FormItem nextItem = datas.get(position + 1);
            if (nextItem.isOpen()) {
                arrow.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_down_solid));
            } else {
                arrow.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_right_solid));
            }
            wrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both flags are flipped so the title and the grid stay in step;
                    // notifyDataSetChanged then rebinds both rows with the new state.
                    item.setOpen(!item.isOpen());
                    nextItem.setOpen(!nextItem.isOpen());
                    notifyDataSetChanged();
                }
            });
            return titleView;
        } else {
            final List<FormKind> formKinds = item.getFormKinds();
            View gridView = convertView;
            if (gridView == null) {
                gridView = LayoutInflater.from(context).inflate(R.layout.form_apply_list_item_grid, null);
            }
            // The root view of the grid layout is used directly as the GridView.
            GridView g = (GridView) gridView;
            if (item.isOpen()) {
                // A new grid adapter is created on each bind because the recycled grid may have
                // held another category.
                g.setAdapter(new FormItemGridViewAdapter(context, formKinds));
                g.setVisibility(View.VISIBLE);
                g.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The FormKind comes from the tag the clicked cell carries under
                        // R.id.form_name, not from the click position.
                        FormKind fk = (FormKind) view.getTag(R.id.form_name);
                        Intent intent = new Intent(context, FormApplyActivity.class);
                        intent.putExtra("formKind", fk);
                        context.startActivity(intent);
                    }
                });
            } else {
                // A closed grid gets an empty adapter and is hidden, so it takes no space in the
                // list.
                g.setAdapter(new FormItemGridViewAdapter(context, new ArrayList<FormKind>()));
                g.setVisibility(View.GONE);
            }
            return gridView;
        }
    }
}
