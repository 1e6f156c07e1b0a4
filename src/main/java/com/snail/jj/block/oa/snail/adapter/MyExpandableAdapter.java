/*
 * Feeds an ExpandableListView with three groups describing a sign-in result: group 0 is a header
 * showing entries 0 and 1 of stringList plus a result line chosen by state, while groups 1 and 2
 * are titled from entries 3 and 4 and list the employees in signList and noSignList. All four
 * values arrive together through update, which redraws the list. Group and child views are
 * recycled through tagged holders that record a type, and a recycled view whose holder type
 * differs from the requested one is replaced by a freshly inflated layout. Rows in the third group
 * carry a button that records the employee in RecentEmpDB on a background thread.
 */
package com.snail.jj.block.oa.snail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.block.oa.snail.bean.OAEmployee;
import com.snail.jj.block.oa.snail.bean.RecentEmp;
import com.snail.jj.block.oa.snail.bean.RtxMessage;
import com.snail.jj.db.emp.RecentEmpDB;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.DateUtil;
import com.snail.jj.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MyExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Labels for the group rows; getGroupCount and getGroupView show nothing until it holds at
     * least five entries.
     */
    private List<String> stringList;
    private List<OAEmployee> signList;
    private List<OAEmployee> noSignList;
    /**
     * Sign-in outcome code; values 0 to 3 pick the text and color of the header's result line, and
     * any other value leaves that line as the recycled view last had it.
     */
    private int state;

    /**
     * Starts with empty lists so the adapter reports zero groups until update supplies data.
     */
    public MyExpandableAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        stringList = new ArrayList<>();
        signList = new ArrayList<>();
        noSignList = new ArrayList<>();
    }

    /**
     * Keeps the caller's lists by reference rather than copying them, so none may be null: the
     * count methods call size on them directly.
     */
    public void update(int state, List<String> stringList, List<OAEmployee> signList, List<OAEmployee> noSignList) {
        this.stringList = stringList;
        this.state = state;
        this.signList = signList;
        this.noSignList = noSignList;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        // Three groups once stringList has its five entries, even when both employee lists are
        // empty; none before that, since no group view can be built yet.
        return stringList.size() < 5 ? 0 : 3;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Group 0 is a header with no children, and positions outside 0 to 2 report none as well.
        switch (groupPosition) {
            case 0:
                return 0;
            case 1:
                return signList.size();
            case 2:
                return noSignList.size();
            default:
                return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public OAEmployee getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }


    /**
     * The header is one type and both title groups share another; getGroupView compares this value
     * with a recycled holder's stored type to decide whether that view's layout can be reused.
     */
    @Override
    public int getGroupType(int groupPosition) {
        if (groupPosition == 0) {
            return 0;
        } else {
            return -1;
        }
    }

    @Override
    public int getGroupTypeCount() {
        return 2;
    }

    /**
     * Signed and unsigned children use different layouts, so each group gets its own type, which
     * ChildViewHolder stores and checks on reuse.
     */
    @Override
    public int getChildType(int groupPosition, int childPosition) {
        if (groupPosition == 1) {
            return 0;
        } else if (groupPosition == 2) {
            return 1;
        } else {
            return -1;
        }

    }

    @Override
    public int getChildTypeCount() {
        return 2;
    }

    /**
     * Caches the views of one group row: header rows fill trainName, userName and result, title
     * rows fill only title, and type records which set is present.
     */
    class GroupViewHolder {
        private int type;
        private TextView trainName;
        private TextView userName;
        private TextView result;
        private TextView title;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Matches getGroupCount, since no row can be filled without the five labels.
        if (stringList.size() < 5) {
            return null;
        }
        int type = getGroupType(groupPosition);
        GroupViewHolder holder;
        if (convertView == null) {
            holder = new GroupViewHolder();
            if (groupPosition == 0) {
                convertView = inflater.inflate(R.layout.expand_tiltle_1_item, null);
                holder.trainName = (TextView) convertView.findViewById(R.id.name_train);
                holder.userName = (TextView) convertView.findViewById(R.id.name_user);
                holder.result = (TextView) convertView.findViewById(R.id.result_sign);
            } else {
                convertView = inflater.inflate(R.layout.expand_tiltle_2_item, null);
                holder.title = (TextView) convertView.findViewById(R.id.text_sign_or_not);
            }
            holder.type = type;
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
            // A recycled view built for the other group type lacks the needed views, so a new
            // layout is inflated instead; for example, a title row offered back for position 0 has
            // a null trainName.
            if (holder.type != type) {
                holder = new GroupViewHolder();
                if (groupPosition == 0) {
                    convertView = inflater.inflate(R.layout.expand_tiltle_1_item, null);
                    holder.trainName = (TextView) convertView.findViewById(R.id.name_train);
                    holder.userName = (TextView) convertView.findViewById(R.id.name_user);
                    holder.result = (TextView) convertView.findViewById(R.id.result_sign);
                } else {
                    convertView = inflater.inflate(R.layout.expand_tiltle_2_item, null);
                    holder.title = (TextView) convertView.findViewById(R.id.text_sign_or_not);
                }
                holder.type = type;
                convertView.setTag(holder);
            }
        }
        if (groupPosition == 0) {
            holder.trainName.setText(stringList.get(0));
            holder.userName.setText(stringList.get(1));
            // Case 0 keeps the user name visible beside the success message; cases 1 to 3 hide it
            // and show the no-registration, repeat or stopped message, each with its own text
            // color.
            switch (state) {
                case 0:
                    holder.userName.setVisibility(View.VISIBLE);
                    holder.result.setTextColor(0xff008b45);
                    holder.result.setText(R.string.train_sign_result_sucess);
                    break;
                case 1:
                    holder.userName.setVisibility(View.GONE);
                    holder.result.setTextColor(0xffff0000);
                    holder.result.setText(R.string.train_sign_result_no_regist);
                    break;
                case 2:
                    holder.userName.setVisibility(View.GONE);
                    holder.result.setTextColor(0xff008b45);
                    holder.result.setText(R.string.train_sign_result_repeat_sign);
                    break;
                case 3:
                    holder.userName.setVisibility(View.GONE);
                    holder.result.setTextColor(0xffff0000);
                    holder.result.setText(R.string.train_sign_result_stop_sign);
                    break;
                default:
                    break;
            }
        } else if (groupPosition == 1) {
            holder.title.setText(stringList.get(3));
        } else {
            holder.title.setText(stringList.get(4));
        }
        return convertView;
    }

    /**
     * Caches one child row; tvTime is filled only for signed rows and btnRtx only for unsigned
     * rows, and type records which layout was inflated.
     */
    class ChildViewHolder {
        private int type;
        private TextView tvName;
        private TextView tvTime;
        private Button btnRtx;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // getChildrenCount gives group 0 no children, so this branch only answers an out-of-range
        // request.
        if (groupPosition == 0) {
            return null;
        }
        final int type = getChildType(groupPosition, childPosition);
        final OAEmployee data;
        // Every group other than 1 reads its employee from noSignList.
        if (groupPosition == 1) {
            data = signList.get(childPosition);
        } else {
            data = noSignList.get(childPosition);
        }
        ChildViewHolder holder;
        if (convertView == null) {
            holder = new ChildViewHolder();
            if (groupPosition == 1) {
                convertView = inflater.inflate(R.layout.train_sign_item, null);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tv_train_time);
            } else if (groupPosition == 2) {
                convertView = inflater.inflate(R.layout.train_no_sign_item, null);
                holder.btnRtx = (Button) convertView.findViewById(R.id.btn_train_rtx);
            }
            holder.type = type;
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_train_name);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
            // Reuse is allowed only when the recycled row came from the same group; otherwise the
            // tvTime or btnRtx needed below would be null.
            if (holder.type != type) {
                holder = new ChildViewHolder();
                if (groupPosition == 1) {
                    convertView = inflater.inflate(R.layout.train_sign_item, null);
                    holder.tvTime = (TextView) convertView.findViewById(R.id.tv_train_time);
                } else if (groupPosition == 2) {
                    convertView = inflater.inflate(R.layout.train_no_sign_item, null);
                    holder.btnRtx = (Button) convertView.findViewById(R.id.btn_train_rtx);
                }
                holder.type = type;
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_train_name);
                convertView.setTag(holder);
            }
        }
        holder.tvName.setText(data.getEmpName());
        // A new listener is set on every bind, replacing the one left by whichever employee this
        // recycled row showed before.
        holder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtil.getInstance().showToastBottom(context, R.string.rtx_cancel);
            }
        });
        if (groupPosition == 1) {
            holder.tvTime.setText(data.getTrainSignTime());
        } else {
            // When state is 3, the row whose employee name matches the signed-in account's name
            // hides the button and returns early, so no click listener is attached to it.
            if (state == 3 && (AccountUtils.getAccountEmpName().equals(data.getEmpName()))) {
                holder.btnRtx.setVisibility(View.GONE);
                return convertView;
            }
            // Restores the visibility an earlier bind of this recycled row may have turned off.
            holder.btnRtx.setVisibility(View.VISIBLE);
            holder.btnRtx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The insert runs on a new thread rather than the UI thread that delivers the
                    // click; it pairs the current account's JID with the clicked employee's id and
                    // the current time.
                    new Thread() {
                        @Override
                        public void run() {
                            RecentEmpDB db = new RecentEmpDB(context);
                            RecentEmp recentEmp = new RecentEmp();
                            recentEmp.setCurrentEmpId(AccountUtils.getAccountJid());
                            recentEmp.setRecentEmpId(data.getEmpId());
                            recentEmp.setUpdateTime(DateUtil.getNowTime());
                            db.insert(recentEmp);
                        }
                    }.start();
                    // Builds a message from the current account's name to the employee, with a
                    // brace-wrapped random UUID as its key and the employee's name as its title,
                    // then shows the rtx_cancel toast.
                    RtxMessage rtxMessage = new RtxMessage();
                    rtxMessage.setSender(AccountUtils.getAccountEmpName());
                    rtxMessage.setReceiver(data.getEmpName());
                    rtxMessage.setType(0);
                    rtxMessage.setKey("{" + UUID.randomUUID().toString() + "}");
                    rtxMessage.setTitle(data.getEmpName());
                    ToastUtil.getInstance().showToastBottom(context, R.string.rtx_cancel);
                }
            });
        }
        return convertView;
    }

    /**
     * Child rows cannot be selected, so clicks are handled only by the listeners set inside each
     * row.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
