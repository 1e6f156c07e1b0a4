/*
 * Wraps a private copy of search history strings in a flow-layout TagAdapter that inflates one
 * search_history_item view per entry. The constructor and setDatas both clear that copy and refill
 * it from the given list, so later changes to the caller's list have no effect here.
 */
package com.snail.jj.block.oa.snail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.snail.jj.R;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryAdapter{

    private LayoutInflater inflater;
    private List<String> datas = new ArrayList<>();
    private Context context;
    /**
     * Public so a flow layout can be given it; setDatas replaces this field with a new instance,
     * so a reference taken earlier still points at the old one.
     */
    public TagAdapter<String> adapter;

    public SearchHistoryAdapter(Context context, List<String> datas) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.datas.clear();
        this.datas.addAll(datas);
        adapter = new TagAdapter<String>(this.datas) {

            @Override
            public View getView(FlowLayout parent, int position, String s) {
                View view = inflater.inflate(R.layout.search_history_item, null);
                TextView textView = (TextView) view.findViewById(R.id.search_history);
                textView.setText(s);
                return view;
            }

        };
    }

    /**
     * Refills the same backing list, then builds a new TagAdapter over it; no change notification
     * is sent.
     */
    public void setDatas(List<String> datas){
        this.datas.clear();
        this.datas.addAll(datas);
        adapter = new TagAdapter<String>(this.datas) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                View view = inflater.inflate(R.layout.search_history_item, null);
                TextView textView = (TextView) view.findViewById(R.id.search_history);
                textView.setText(s);
                return view;
            }
        };
    }

    /**
     * Counts the internal copy, the same list the current TagAdapter was built over.
     */
    public int getCount() {
        return datas.size();
    }

    public Object getItem(int position) {
        return datas.get(position);
    }

    public long getItemId(int position) {
        return position;
    }
}
