/*
 * Shows one list row per enterprise, each with the enterprise name and a grid of its apps.
 * setEnters keeps only enterprises that have at least one app. getView splits each enterprise's
 * apps into a first grid of up to eight and a second grid for the rest, and wires click listeners
 * that end either in doClickEvent or in the full app list screen. doClickEvent opens the tapped
 * app and records a use count in the local database, keyed by enterprise id and app id.
 */
package com.snail.jj.block.oa.snail.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.oa.snail.ui.OtherAppActivity;
import com.snail.jj.block.oa.snail.ui.ThirdPartyAppActivity;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.event.OAPowerEvent;
import com.snail.jj.net.product.bean.AllAppBean;
import com.snail.jj.utils.Utils;
import com.snail.jj.widget.AppGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 按企业分组展示应用的适配器
 */
public class EnterAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Starts empty, so getCount returns 0 until setEnters supplies data.
     */
    private List<AllAppBean.EntEntity> enters;

    public EnterAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        enters = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return enters.size();
    }

    @Override
    public AllAppBean.EntEntity getItem(int position) {
        return enters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int fatherPosition, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.foreign_oa_item, null);
            holder = new ViewHolder();
            holder.company_name = (TextView) convertView.findViewById(R.id.company_name);
            holder.commonAppGridView = (AppGridView) convertView.findViewById(R.id.commonAppGridView);
            holder.otherAppGridView = (AppGridView) convertView.findViewById(R.id.otherAppGridView);
            holder.otherApp = (TextView) convertView.findViewById(R.id.other_app_label);

            holder.app_panel = convertView.findViewById(R.id.app_panel);
            holder.no_app_hint = convertView.findViewById(R.id.no_app_hint);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final AllAppBean.EntEntity enter = enters.get(fatherPosition);
        List<AllAppBean.EntEntity.AppsEntity> commonApps = enter.getApps();

        holder.company_name.setText(enter.getEntName());

        // With more than eight apps, the first eight go to the common grid and the rest to the
        // second grid; for example 12 apps give 8 common apps and 4 other apps (indexes 8 to 11).
        if (commonApps.size() > 8) {
            // New adapters and listeners are built on every bind because the recycled row may have
            // shown another enterprise before.
            final AppAdapter commonAdapter = new AppAdapter(context, 1);
            holder.commonAppGridView.setAdapter(commonAdapter);
            // subList is a view on the enterprise's own app list rather than a copy.
            commonAdapter.setApps(commonApps.subList(0, 8));
            commonAdapter.notifyDataSetChanged();
            holder.commonAppGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    AllAppBean.EntEntity.AppsEntity app = commonAdapter.getItem(position);
                    doClickEvent(app, fatherPosition);
                }
            });

            final AppAdapter otherAdapter = new AppAdapter(context, 2);
            holder.otherAppGridView.setAdapter(otherAdapter);
            otherAdapter.setApps(commonApps.subList(8, commonApps.size()));
            otherAdapter.notifyDataSetChanged();
            holder.otherAppGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    AllAppBean.EntEntity.AppsEntity app = otherAdapter.getItem(position);
                    // Taps on the first three cells of the second grid always open the app
                    // directly.
                    if (position <= 2) {
                        doClickEvent(app, fatherPosition);
                    } else {
                        // From the fourth cell on, the app opens directly only while the second
                        // adapter's getRealCount is 4 or less; otherwise the tap opens
                        // OtherAppActivity for this enterprise and passes the ids of the common
                        // apps.
                        if (otherAdapter.getRealCount() <= 4) {
                            doClickEvent(app, fatherPosition);
                        } else {
                            // 其余应用较多时打开完整的应用列表
                            Intent intent = OtherAppActivity.getIntent(context, enter.getEntId(), enter.getEntName(), commonAdapter.getAppIds());
                            ActivityTrans.startActivityRightIn(context, intent);
                        }
                    }
                }
            });

            // Visibility is set again here because a recycled row keeps whatever state the
            // previous binding left.
            holder.app_panel.setVisibility(View.VISIBLE);
            holder.otherApp.setVisibility(View.VISIBLE);
            holder.otherAppGridView.setVisibility(View.VISIBLE);
            holder.no_app_hint.setVisibility(View.GONE);
        } else if (commonApps.size() > 0 && commonApps.size() <= 8) {
            final AppAdapter commonAdapter = new AppAdapter(context, 1);
            holder.commonAppGridView.setAdapter(commonAdapter);
            commonAdapter.setApps(commonApps);
            commonAdapter.notifyDataSetChanged();
            holder.commonAppGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    AllAppBean.EntEntity.AppsEntity app = commonAdapter.getItem(position);
                    doClickEvent(app, fatherPosition);
                }
            });

            holder.app_panel.setVisibility(View.VISIBLE);
            holder.otherApp.setVisibility(View.GONE);
            holder.otherAppGridView.setVisibility(View.GONE);
            holder.no_app_hint.setVisibility(View.GONE);
        } else if (commonApps.size() == 0) {
            holder.app_panel.setVisibility(View.GONE);
            holder.no_app_hint.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private class ViewHolder {
        TextView company_name;
        AppGridView commonAppGridView;
        AppGridView otherAppGridView;
        TextView otherApp;

        View app_panel;
        View no_app_hint;
    }

    /**
     * Builds a new list without the enterprises whose app list is empty, so the caller's list is
     * left unchanged. It does not call notifyDataSetChanged, so the caller has to do that
     * afterwards.
     */
    public void setEnters(List<AllAppBean.EntEntity> enters) {
        List<AllAppBean.EntEntity> newEnters = new ArrayList<>();
        for (AllAppBean.EntEntity enter : enters) {
            if (!enter.getApps().isEmpty()) {
                newEnters.add(enter);
            }
        }
        this.enters = newEnters;
    }

    /**
     * App id "1" opens the chat detail screen. Any other id opens ThirdPartyAppActivity with the
     * app's URL, its name and the enterprise id, unless OAPowerEvent.isSnailOAEvent returns true
     * for it.
     */
    private void doClickEvent(AllAppBean.EntEntity.AppsEntity app, int fatherPosition) {
        if ("1".equals(app.getSAppId())) {
            Utils.goToChatDetail(context);
        } else {
            if (!OAPowerEvent.isSnailOAEvent(app.getSAppId(), context)) {
                Intent intent = ThirdPartyAppActivity.getIntent(context, app.getSAppUrl(), app.getSAppName(), this.getItem(fatherPosition).getEntId());
                ActivityTrans.startActivityRightIn(context, intent);
            }
        }
        // Runs after the branch for every tap routed here, including taps where no activity is
        // started.
        MySqlFactory.getInstance().getThirdAppDbManager().incrementFrequency(this.getItem(fatherPosition).getEntId(), app.getSAppId());
    }
}
