/*
 * Lists proxy servers in a detail screen, rendering each row by its displayType and marking the
 * row whose ip and port match the selected server. Type 0 rows show the pop_auto_vpn text, type 1
 * rows the pop_no_vpn text with time, and type 2 rows ip, port and time plus an address line.
 * Tapping any row hands that row's server to the hosting activity's reLogin, so the adapter must
 * be built with a PopListDetailActivity. Selection comes only from the constructor or
 * setSelectedProxyServer; the adapter never changes it itself.
 */
package com.snail.jj.block.pop;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.net.pop.PopAddress;
import com.snail.jj.net.pop.ProxyServer;
import com.snail.jj.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class PopDetailAdapter extends BaseAdapter {

    private List<ProxyServer> mProxyServers = new ArrayList<ProxyServer>();
    private LayoutInflater mLayoutInflater = null;
    private Context mContext;
    private Activity mActivity;
    private ProxyServer mSelectedProxyServer;

    public PopDetailAdapter(Context context, Activity activity, List<ProxyServer> proxyServers, ProxyServer selectedProxy) {
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        mActivity = activity;
        // A null or empty input leaves the list empty rather than failing.
        if (proxyServers != null && !proxyServers.isEmpty()) {
            mProxyServers.addAll(proxyServers);
        }
        mSelectedProxyServer = selectedProxy;
    }

    /**
     * A null or empty list is ignored and the previous rows stay. Otherwise the list is replaced
     * and redrawn.
     */
    public void setList(List<ProxyServer> proxyServers) {
        if (proxyServers != null && !proxyServers.isEmpty()) {
            mProxyServers.clear();
            mProxyServers.addAll(proxyServers);
            notifyDataSetChanged();
        }
    }

    /**
     * Matches by equals, else by the first entry with the same ip; leaves the list unchanged if
     * neither matches and does not redraw.
     */
    public void replace(ProxyServer proxyServer) {
        int index = mProxyServers.indexOf(proxyServer);
        if (index < 0) {
            int size = mProxyServers.size();
            for (int i = 0; i < size; i++) {
                ProxyServer item = mProxyServers.get(i);
                if (item.ip.equals(proxyServer.ip)) {
                    mProxyServers.set(i, proxyServer);
                    break;
                }
            }
        } else {
            mProxyServers.set(index, proxyServer);
        }
    }

    public void setSelectedProxyServer(ProxyServer proxyServer) {
        mSelectedProxyServer = proxyServer;
    }

    @Override
    public int getCount() {
        return mProxyServers.size();
    }

    @Override
    public Object getItem(int position) {
        return mProxyServers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.pop_detail_item, null);
            viewHolder = new ViewHolder();
            viewHolder.popIP = (TextView) convertView.findViewById(R.id.tv_pop_ip);
            viewHolder.popAddress = (TextView) convertView.findViewById(R.id.tv_pop_address);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.pop_checkbox);
            viewHolder.popItem = (LinearLayout) convertView.findViewById(R.id.lv_pop_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ProxyServer proxyServer = mProxyServers.get(position);
        PopAddress address = proxyServer.address;
        int displayType = proxyServer.displayType;

        // For type 0 the text depends on whether this row is the selected one. If it is,
        // pop_auto_vpn_1 is filled with the address name, or with the direct string when there is
        // no named address. Otherwise the plain pop_auto_vpn text is shown.
        if (displayType == 0) {
            if (mSelectedProxyServer != null && mSelectedProxyServer.ip.equals(proxyServer.ip) && mSelectedProxyServer.port == proxyServer.port) {
                if (address != null && !TextUtils.isEmpty(address.name)) {
                    viewHolder.popIP.setText(mContext.getString(R.string.pop_auto_vpn_1,address.name));
                } else {
                    viewHolder.popIP.setText(mContext.getString(R.string.pop_auto_vpn_1, mContext.getString(R.string.direct)));
                }
            } else {
                viewHolder.popIP.setText(R.string.pop_auto_vpn);
            }
            // The address line is hidden for types 0 and 1 and shown for type 2.
            viewHolder.popAddress.setVisibility(View.GONE);
        } else if (displayType == 1) {
            viewHolder.popIP.setText(mContext.getString(R.string.pop_no_vpn) + ",   time = " + proxyServer.time + "ms");
            viewHolder.popAddress.setVisibility(View.GONE);
        } else if (displayType == 2) {
            viewHolder.popIP.setText(proxyServer.ip + ":" + proxyServer.port + ",   time = " + proxyServer.time + "ms");
            viewHolder.popAddress.setVisibility(View.VISIBLE);
        }

        // Checked when ip and port both equal the selection; a null selection leaves every row
        // unchecked.
        viewHolder.checkBox.setChecked((mSelectedProxyServer != null && mSelectedProxyServer.ip.equals(proxyServer.ip) && mSelectedProxyServer.port == proxyServer.port) ? true : false);

        // The checkbox background follows its checked state, taking the selected drawable from the
        // current theme's pop_select attribute.
        if (viewHolder.checkBox.isChecked()) {
            viewHolder.checkBox.setBackgroundResource(ThemeUtils.getResuorceByAttr(mContext, R.attr.pop_select));
        } else {
            viewHolder.checkBox.setBackgroundResource(R.drawable.pop_un_select);
        }
        // Empty for a null address so a recycled row does not show the previous row's address
        // text.
        String addressName = "";
        if (address != null) {
            addressName = proxyServer.address.name + "," + proxyServer.address.roomType + "," + proxyServer.address.serviceType;
        }
        viewHolder.popAddress.setText(addressName);

        // The listener captures this row's server. The cast requires mActivity to be a
        // PopListDetailActivity, or the tap throws ClassCastException.
        viewHolder.popItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PopListDetailActivity) mActivity).reLogin(proxyServer);
            }
        });

        return convertView;
    }

    public ProxyServer getSelectedProxyServer() {
        return mSelectedProxyServer;
    }

    private class ViewHolder {
        TextView popIP;
        TextView popAddress;
        CheckBox checkBox;
        LinearLayout popItem;
    }
}
