/*
 * Backs a list of strings where each row sits in a HorizontalScrollView. Each row's text is
 * stretched to the display width, so the delete button lies off-screen until the row is swiped
 * sideways. Rows track their scroll views in views by position, and scrollindex remembers the last
 * row scrolled open so that scrolling another row snaps it back. Tapping delete removes the string
 * and its slot and redraws the list.
 */
package com.snail.jj.block.pop;

import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.snail.jj.R;

import java.util.ArrayList;
import java.util.List;

public class ConfigSidesSlipAdapter extends BaseAdapter {
    private List<String> mDatas;
    private Activity context;
    /**
     * Position of the last row scrolled open, or -1 before any row has been.
     */
    private int scrollindex = -1;
    /**
     * Scroll view shown at each position, with null for positions whose view was recycled or not
     * yet bound.
     */
    private ArrayList<HorizontalScrollView> views;

    public ConfigSidesSlipAdapter(Activity context, List<String> data){
        super();
        this.context=context;
        views=new ArrayList<HorizontalScrollView>();
        this.mDatas=data;
    }

    @Override
    public int getCount(){

        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    /**
     * Required because setOnScrollChangeListener on a View needs API level 23.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.dialog_webrtc_config_item,null);
        }
        TextView tv_content = view.findViewById(R.id.sides_item_text);
        Button btn_delete = view.findViewById(R.id.sides_item_button);
        HorizontalScrollView scrollView = view.findViewById(R.id.sides_item_scroll);
        tv_content.setText(mDatas.get(position));
        tv_content.getLayoutParams().width = context.getWindowManager().getDefaultDisplay().getWidth();
        btn_delete.setTag(position);
        scrollView.setTag(position);
        // A recycled scroll view may still be listed under its previous position. Clearing that
        // slot keeps each view under one position only, so the reset below never snaps back a row
        // that now shows other data.
        int oldIndex = views.indexOf(scrollView);
        if (oldIndex != -1) {
            views.set(oldIndex, null);
        }
        // Pads with nulls so set(position) works; for example, binding position 3 into a list of
        // size 1 first adds three nulls, giving size 4.
        while (views.size() <= position) {
            views.add(null);
        }
        views.set(position, scrollView);
        btn_delete.setOnClickListener(v -> {
            Toast.makeText(context,"删除"+v.getTag(), Toast.LENGTH_SHORT).show();
            mDatas.remove(position);
            // Keeps views aligned with mDatas after the removal so scrollindex still maps to the
            // right row.
            views.remove(position);
            notifyDataSetChanged();
        });
        // Scrolling one row resets the previously scrolled row
        scrollView.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            if (scrollindex!=-1 && (int)v.getTag() != scrollindex
                    && scrollindex < views.size() && views.get(scrollindex) != null){
                views.get(scrollindex).setScrollX(0);
            }
            if (oldScrollX !=0){
                scrollindex=(int)v.getTag();
            }
        });
        return view;
    }
}
