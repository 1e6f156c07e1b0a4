/*
 * Lists Wi-Fi scan results as rows showing SSID and BSSID, with a check image on rows whose
 * position appears in the selection list. Scan results arrive through setData, which redraws the
 * list. The selection list is kept by reference, so the caller's changes to it appear on the next
 * redraw.
 */
package com.snail.jj.block.oa.snail.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.snail.jj.R;

import java.util.List;

public class WifiAdapter extends BaseAdapter {

    private Context mContext;
    private List<ScanResult> mWifis;
    /**
     * Holds positions, not scan results, so a selection stays on its position even if a new scan
     * reorders the list.
     */
    private List<Integer> mSelectedWifi;

    public WifiAdapter(Context mContext, List<Integer> mSelectedWifi) {
        this.mContext = mContext;
        this.mSelectedWifi = mSelectedWifi;
    }

    public void setData(List<ScanResult> wifis) {
        mWifis = wifis;
        notifyDataSetChanged();
    }

    /**
     * Before setData is first called there is no list, so zero rows are reported and getItem is
     * never reached.
     */
    @Override
    public int getCount() {
        return (mWifis != null) ? mWifis.size() : 0;
    }

    @Override
    public ScanResult getItem(int position) {
        return mWifis.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The holder inflates its own row and the row carries the holder as its tag, so a
            // recycled view hands the holder straight back.
            holder = new ViewHolder(mContext);
            holder.view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The int position autoboxes to Integer and is matched by value; for example, row 2 is
        // checked when the list holds 2.
        holder.setData(getItem(position), mSelectedWifi.contains(position));
        return holder.view;
    }

    private static class ViewHolder {

        private View view;
        private Context mContext;
        private TextView mTvName;
        private TextView mTvAddress;
        private ImageView mIv;

        protected ViewHolder(Context context) {
            this.mContext = context;
            view = View.inflate(mContext, R.layout.item_office_address, null);
            mTvName = (TextView) view.findViewById(R.id.tv_name);
            mTvAddress = (TextView) view.findViewById(R.id.tv_address);
            mIv = (ImageView) view.findViewById(R.id.iv_gou);
        }

        public void setData(ScanResult result, boolean selected) {
            mTvName.setText(result.SSID);
            mTvAddress.setText(result.BSSID);
            // Both branches are set because rows are recycled, and GONE lets unselected rows take
            // no space for the image.
            mIv.setVisibility(selected ? View.VISIBLE : View.GONE);
        }

    }

}
