/*
 * Adapter behind a checkbox list for choosing meeting members to remove. The constructor looks up
 * each account in FriEntCache and keeps its first EmpFriBean, skipping the signed-in account and
 * clearing each kept bean's select flag. Two structures must stay in step: the select flag on each
 * bean in groupEmps and the selectEmps list. Every mutating method updates both, then reports the
 * new count through IVCSelectView.updateButtonText. getView also shows each member's meeting
 * status, taken from the VCHeadMemParam list and matched by user id.
 */
package com.snail.jj.block.chat.voiceconference.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.chat.voiceconference.IVCSelectView;
import com.snail.jj.block.chat.voiceconference.bean.VCHeadMemParam;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.widget.XCRoundRectImageView;
import com.snail.jj.widget.fonts.FontTextView;
import com.snail.jj.xmpp.XmppTools;

import java.util.ArrayList;

//这个适配器用于踢人
public class VCKickMemListAdapter extends BaseAdapter {
    private static final String TAG = "VCKickMemListAdapter";

    /**
     * Status codes compared with VCHeadMemParam.getFuction in getView; any other value is shown as
     * online.
     */
    public static final int ONLINE = 1;
    public static final int WAIT = 2;
    public static final int OFFLINE = 3;
    public static final int REFUSE = 4;

    private Context mContext = null;
    /**
     * The rows shown, in account order, without the signed-in user.
     */
    private ArrayList<EmpFriBean> groupEmps = new ArrayList<EmpFriBean>();
    /**
     * Subset of groupEmps holding the same bean instances; contains and remove rely on EmpFriBean
     * equality.
     */
    private ArrayList<EmpFriBean> selectEmps = new ArrayList<EmpFriBean>(); //已选择成员

    private IVCSelectView IVCSelectView;
    /**
     * Held by reference and read on every getView call to label each member's status.
     */
    private ArrayList<VCHeadMemParam> mOtherMembers = new ArrayList<>();

    public VCKickMemListAdapter(Context context, ArrayList<String> accounts, ArrayList<VCHeadMemParam> otherMembers,IVCSelectView IVCSelectView) {
        mContext = context;
        this.IVCSelectView = IVCSelectView;
        mOtherMembers = otherMembers;
        // With null accounts both lists stay empty and updateButtonText is never called.
        if (accounts != null) {
            selectEmps.clear();
            groupEmps.clear();
            for (String account : accounts) {
                ArrayList<EmpFriBean> empFriBeans = FriEntCache.getInstance().getFriEmpMsgById(account);
                // Only the first cached bean per account is used; accounts with no cache entry and
                // the current user are dropped.
                if (empFriBeans != null && !empFriBeans.isEmpty() &&
                        !empFriBeans.get(0).getSUserid().equals(AccountUtils.getAccountName())) {
                    // Clears any select flag left on the bean so that every row starts unchecked.
                    empFriBeans.get(0).setSelect(false);
                    groupEmps.add(empFriBeans.get(0));

                }
            }
            // Always reports zero here, since selectEmps was just cleared and nothing has been
            // added.
            IVCSelectView.updateButtonText(selectEmps.size());
        }
    }

    public ArrayList<EmpFriBean> getSelectEmps() {
        return selectEmps;
    }

    @Override
    public int getCount() {
        return groupEmps.size();
    }

    @Override
    public Object getItem(int paramInt) {
        return groupEmps.get(paramInt);
    }

    @Override
    public long getItemId(int paramInt) {
        return paramInt;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.chat_vc_kick_item, parent, false);
            holder.iv_head = (XCRoundRectImageView) convertView.findViewById(R.id.voice_list_child_item_icon);
            holder.tv_name = (FontTextView) convertView.findViewById(R.id.voice_list_child_item_name);
            holder.tv_content = (FontTextView)convertView.findViewById(R.id.voice_list_child_item_content);
            holder.cb_select = (CheckBox) convertView.findViewById(R.id.voice_list_kick_item_ck);
            holder.view_Separator = convertView.findViewById(R.id.voice_list_child_item_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The separator line is hidden on the first row only; the else branch restores it on views
        // recycled from row 0.
        if(position == 0){
            holder.view_Separator.setVisibility(View.GONE);
        }else {
            holder.view_Separator.setVisibility(View.VISIBLE);
        }
        final EmpFriBean employee = groupEmps.get(position);
        holder.tv_name.setText(employee.getOthersName());
        String jid = getEmpJid(employee.getSUserid());
        holder.iv_head.showImage(jid);
        // Status text is written only when a param's user id matches this member.
        for (VCHeadMemParam param :mOtherMembers){
            if(param.getmUserId().equals(employee.getSUserid())){
               int funcion = param.getFuction();
                String str = "";
                switch (funcion){
                    case ONLINE:
                        str = MyApplication.getInstance().getString(R.string.online);
                        break;
                    case WAIT:
                        str = MyApplication.getInstance().getString(R.string.waiting);
                        break;
                    case OFFLINE:
                        str = MyApplication.getInstance().getString(R.string.offlince);
                        break;
                    case REFUSE:
                        str = MyApplication.getInstance().getString(R.string.refuse);
                        break;
                    default:
                        str = MyApplication.getInstance().getString(R.string.online);
                        break;
                }
                holder.tv_content.setText(str);
            }
        }


        // The listener is replaced before setChecked below, so the check set in code fires this
        // row's listener for this employee instead of the listener a recycled view held for its
        // previous employee. Because the box state matches the flag, that call leaves selectEmps
        // unchanged.
        holder.cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean y) {
                Log.d("isChecked", y + "");
                if (y) {
                    employee.setSelect(y);
                    if (!selectEmps.contains(employee)) {
                        selectEmps.add(employee);
                    }
                } else {
                    employee.setSelect(y);
                    if (selectEmps.contains(employee)) {
                        selectEmps.remove(employee);
                    }
                }
                IVCSelectView.updateButtonText(selectEmps.size());
            }
        });
        if (employee.isSelect()) {
            holder.cb_select.setChecked(true);
        } else {
            holder.cb_select.setChecked(false);
        }

        return convertView;
    }

    /**
     * Only sets flags and never clears them, so existing ticks survive; selectEmps is then rebuilt
     * from the flags in groupEmps order.
     */
    public void updateSelect(ArrayList<EmpFriBean> employees) {
        for (EmpFriBean employee : employees){
            for (EmpFriBean groupEmp : groupEmps){
                if(employee.getSUserid().equals(groupEmp.getSUserid())){
                    groupEmp.setSelect(true);
                }
            }
        }

        selectEmps.clear();

        for (EmpFriBean groupEmp : groupEmps){
            if (groupEmp.isSelect()){
                selectEmps.add(groupEmp);
            }
        }
        IVCSelectView.updateButtonText(selectEmps.size());
    }

    /**
     * selectEmps becomes every member of groupEmps, in list order.
     */
    public void selectAll() {
        for (EmpFriBean emp : groupEmps) {
            emp.setSelect(true);
        }
        selectEmps.clear();
        selectEmps.addAll(groupEmps);
        IVCSelectView.updateButtonText(selectEmps.size());
    }

    /**
     * Flips each member; with five members and two selected, the other three end up selected. A
     * member whose id equals the signed-in account is never unselected here.
     */
    public void selectReverse() {
        for (EmpFriBean emp : groupEmps) {
            if (selectEmps.contains(emp)) {
                if (!emp.getSUserid().equals(AccountUtils.getAccountName())) {
                    emp.setSelect(false);
                    selectEmps.remove(emp);
                }
            } else {
                emp.setSelect(true);
                selectEmps.add(emp);
            }
        }
        IVCSelectView.updateButtonText(selectEmps.size());
    }


    /**
     * Matches by user id rather than by object, so a bean obtained elsewhere can deselect its
     * counterpart in the list.
     */
    public void removeOne(EmpFriBean employee) {
        for (EmpFriBean emp : groupEmps){
            if (emp.getSUserid().equals(employee.getSUserid())){
                emp.setSelect(false);
                selectEmps.remove(emp);
            }
        }
        IVCSelectView.updateButtonText(selectEmps.size());
    }

    public boolean isGroupChat(String sendJid) {
        return XmppTools.getInstance().isGroupChat(sendJid);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Returns the user id unchanged; showImage receives it as the jid.
     */
    private String getEmpJid(String name) {
        return name;
    }

    class ViewHolder {
        View view_Separator;//线
        public XCRoundRectImageView iv_head;
        public FontTextView tv_name;
        public FontTextView tv_content;//内容
        public CheckBox cb_select;//选择框

    }


}
