/*
 * Lists proxy servers in rows showing ip, port, measured time, address, and whether the server is
 * a direct host or a proxy, with one checkbox per row. At most one server is selected at a time. A
 * row counts as selected when its ip and port both equal mSelectedProxyServer's, and ticking a
 * checkbox replaces the selection and redraws so other rows untick. The adapter keeps its own copy
 * of the list, replaced by setList and patched in place by replace.
 */
package com.snail.jj.block.pop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.base.AppUrl;
import com.snail.jj.net.pop.ProxyServer;

import java.util.ArrayList;
import java.util.List;

public class PopAdapter extends BaseAdapter {

    /**
     * Filled by copying, so later changes to the caller's list do not change the rows.
     */
    private List<ProxyServer> mProxyServers = new ArrayList<ProxyServer>();
    private LayoutInflater mLayoutInflater = null;

    /**
     * Selected server, or null for none; rows match it by ip and port, not by identity.
     */
    private ProxyServer mSelectedProxyServer;

    public PopAdapter(Context context, List<ProxyServer> proxyServers) {
        mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mProxyServers.addAll(proxyServers);
        mSelectedProxyServer = null;
    }

    /**
     * Does not call notifyDataSetChanged; callers must do so for the rows to redraw.
     */
    public void setList(List<ProxyServer> proxyServers){
        mProxyServers.clear();
        mProxyServers.addAll(proxyServers);
    }

    /**
     * Matches by equals first and falls back to the first entry with the same ip. If neither
     * matches, the list is unchanged. Like setList, it does not redraw.
     */
    public void replace(ProxyServer proxyServer){
        int index = mProxyServers.indexOf(proxyServer);
        if(index < 0){
            int size = mProxyServers.size();
            for(int i = 0; i < size; i ++){
                ProxyServer item = mProxyServers.get(i);
                if(item.ip.equals(proxyServer.ip)){
                    mProxyServers.set(i, proxyServer);
                    break;
                }
            }
        }else {
            mProxyServers.set(index, proxyServer);
        }
    }

    public void setSelectedProxyServer(ProxyServer proxyServer){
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
        if(convertView == null){
            convertView = mLayoutInflater.inflate(R.layout.list_item_pop, null);
            viewHolder = new ViewHolder();
            viewHolder.tv = (TextView) convertView.findViewById(R.id.tv_ip);
            viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            viewHolder.chk = (CheckBox) convertView.findViewById(R.id.chk_ip);
            viewHolder.tv_proxyType = (TextView) convertView.findViewById(R.id.tv_proxy_type);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ProxyServer proxyServer = mProxyServers.get(position);
        viewHolder.tv.setText(proxyServer.ip + ":" + proxyServer.port + ",   time = " + proxyServer.time + "ms");
        // Checked only when ip and port both equal the selected server's; a null selection leaves
        // every row unchecked.
        viewHolder.chk.setChecked( (mSelectedProxyServer != null && mSelectedProxyServer.ip.equals(proxyServer.ip) && mSelectedProxyServer.port == proxyServer.port ) ? true : false);
        // The row gets the direct label when isProxy matches its ip to the direct host for its
        // type, and the pop_agent label otherwise.
        viewHolder.tv_proxyType.setText(isProxy(proxyServer.ip, proxyServer.type) ? MyApplication.getInstance().getString(R.string.direct) : MyApplication.getInstance().getString(R.string.pop_agent));

        // Reset to empty for a null address so a recycled row does not keep the previous row's
        // text.
        String address = "";
        if(proxyServer.address != null){
            address = proxyServer.address.name + "," + proxyServer.address.roomType + "," + proxyServer.address.serviceType;
        }
        viewHolder.tv_address.setText(address);

        // Set on every bind so the captured position matches the data now shown in a recycled row.
        viewHolder.chk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v instanceof CheckBox){
                    boolean isChecked = ((CheckBox) v).isChecked();

                    if(isChecked){
                        mSelectedProxyServer = mProxyServers.get(position);
                    }else {
                        mSelectedProxyServer = null;
                    }
                }else {
                    mSelectedProxyServer = null;
                }

                // Redrawing lets the previously selected row untick.
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Returns true when ip is the direct host for the given type. Type 1 compares with the IM
     * direct host, types 2 and 3 with the file direct host, and any other type gives false. For
     * example, type 3 with ip equal to getHostFileDirect() is labelled direct.
     */
    private boolean isProxy(String ip, int type){
        if(type == 1){
            return ip.equals(AppUrl.getHostImDirect());
        }else if(type == 3){
            return ip.equals(AppUrl.getHostFileDirect());
        }else if(type == 2){
            return ip.equals(AppUrl.getHostFileDirect());
        }
        return false;
    }

    public ProxyServer getSelectedProxyServer(){
        return mSelectedProxyServer;
    }

    private class ViewHolder {
        TextView tv;
        CheckBox chk;
        TextView tv_address;
        TextView tv_proxyType;
    }
}
