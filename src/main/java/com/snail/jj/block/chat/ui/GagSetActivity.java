/*
 * Lets the user pick one of a fixed set of mute durations for one user in one group, then submits
 * it through the chat client. goGagSetActivity packs the user and group ids into the intent, and
 * initView reads them back. initView also builds the times array, whose entries line up with the
 * gag_time labels shown in the list. Item clicks update selected and selectedHolder, and the
 * complete button sends times[selected] to shutUpGroupUser. The outcome arrives later as an
 * AddGagEvent. On success the mute is recorded locally and the chat setup screen is reopened; on
 * failure a toast is shown.
 */
package com.snail.jj.block.chat.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.block.chat.helper.GagManager;
import com.snail.jj.block.chat.helper.IMStatusCodeConstant;
import com.snail.jj.block.chatsetup.ui.ChatSetUpActivity;
import com.snail.jj.chatsdk.ChatClientManager;
import com.snail.jj.event.AddGagEvent;
import com.snail.jj.utils.Logger;
import com.snail.jj.utils.ToastUtil;
import com.squareup.otto.Subscribe;

public class GagSetActivity extends BaseFragmentActivity {
    /**
     * The extra keys are shared by goGagSetActivity, which writes them, and initView, which reads
     * them.
     */
    private static final String KEY_USER_ID = "key_user_id";
    private static final String KEY_GROUP_ID = "key_group_id";
    private final String TAG = GagSetActivity.class.getSimpleName();
    /**
     * Unit multiplier for the times entries; for example, ten minutes becomes 10 * 60 = 600.
     */
    private final int MINUTE = 60;
    private final int ACTION_GAG = 54;
    private String groupId;
    private String userId;
    private ListView lv_gag;
    /**
     * Parallel to the gag_time string array and indexed by selected. The label array must follow
     * this order and have at most six entries, or times[selected] goes out of range.
     */
    private int[] times;
    /**
     * Starts at 0, so the first duration is preselected and getView draws its check mark.
     */
    private int selected = 0;
    /**
     * Holder of the row that currently shows the check mark. A click can hide that mark directly
     * instead of redrawing the list.
     */
    private ViewHolder selectedHolder;


    public static void goGagSetActivity(Context context, String userId, String groupId) {
        Intent intent = new Intent(context, GagSetActivity.class);
        intent.putExtra(KEY_USER_ID, userId);
        intent.putExtra(KEY_GROUP_ID, groupId);
        ActivityTrans.startActivityRightIn(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gag_set);
        init();
    }

    private void init() {
        initActionBar();
        initView();
    }

    private void initActionBar() {
        initActionbarView();
        setActionbarMenuType(ActionbarMenuType.TEXT);
        setActionbarBackVisibility(View.VISIBLE);
        setActionbarBackText("");
        setActionbarMenuText("");
        setActionbarTitle(getString(R.string.gag_set));
    }

    private void initView() {
        // The largest entry is 3650 * 24 * 60 * 60 = 315,360,000. This still fits in an int, whose
        // limit is about 2.1 billion.
        times = new int[]{MINUTE * 10, 30 * MINUTE, 60 * MINUTE, 12 * 60 * MINUTE, 24 * 60 * MINUTE, 3650 * 24 * 60 * MINUTE};
        userId = getIntent().getStringExtra(KEY_USER_ID);
        groupId = getIntent().getStringExtra(KEY_GROUP_ID);

        int height = getResources().getDimensionPixelOffset(R.dimen.common_item_height);
        lv_gag = findViewById(R.id.lv_gag_time);
        String[] data = getResources().getStringArray(R.array.gag_time);

        // The list height is set to the row height times the number of labels, so every option is
        // laid out at once. The cast requires the list's parent to be a LinearLayout.
        android.widget.LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) lv_gag.getLayoutParams();
        layoutParams.height = height * data.length;
        lv_gag.setLayoutParams(layoutParams);

        GagTimeAdapter adapter = new GagTimeAdapter(this, data);
        lv_gag.setAdapter(adapter);

        lv_gag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears the old check mark before marking the tapped row.
                if (null != selectedHolder) {
                    selectedHolder.iv_select.setVisibility(View.INVISIBLE);
                }
                selected = position;
                // The tag is the ViewHolder that getView attached to each row.
                selectedHolder = (ViewHolder) view.getTag();
                selectedHolder.iv_select.setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.btn_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The call's return value is only logged here. Acting on the result is left to
                // onAddGagEvent.
                int time = times[selected];
                Logger.i("ChatSdk", "----------result = " + ChatClientManager.getInstance().shutUpGroupUser(groupId, userId, 1, time));
            }
        });
    }

    @Subscribe
    public void onAddGagEvent(AddGagEvent event) {
        // On success, the same duration taken from times[selected] is stored in GagManager for
        // this group and user.
        if (IMStatusCodeConstant.RET_SUCCESS == event.code) {
            int time = times[selected];
            GagManager.newInstance().add(groupId, userId, 0, time);
            Intent intent = new Intent(this, ChatSetUpActivity.class);
            intent.putExtra("key_chatsetup_chatjid", groupId);
            intent.putExtra("chatsetup_key", "2");
            // With FLAG_ACTIVITY_CLEAR_TOP, if ChatSetUpActivity is already in the task, the
            // activities above it are closed instead of a second copy being stacked. This screen
            // then finishes.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ActivityTrans.startActivityRightIn(this, intent);
            finish();
        } else {
            ToastUtil.getInstance().showToastBottom(this, R.string.gag_error);
        }
    }

    /**
     * Shows one row per label. Every row except the first gets a separator line, and only the row
     * at the selected index shows the check mark.
     */
    class GagTimeAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private String[] data;

        public GagTimeAdapter(Context context, String[] data) {
            inflater = LayoutInflater.from(context);
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.length;
        }

        @Override
        public Object getItem(int position) {
            return data[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_gag_time, null, false);
                holder.iv_select = convertView.findViewById(R.id.iv_select);
                holder.tv_time = convertView.findViewById(R.id.tv_gag_time);
                holder.view_separate = convertView.findViewById(R.id.view_separate);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (position == 0) {
                holder.view_separate.setVisibility(View.GONE);
            } else {
                holder.view_separate.setVisibility(View.VISIBLE);
            }

            holder.tv_time.setText(data[position]);
            if (selected == position) {
                // Refreshing selectedHolder here keeps it pointing at the row that currently shows
                // the mark after the list redraws.
                selectedHolder = holder;
                holder.iv_select.setVisibility(View.VISIBLE);
            } else {
                holder.iv_select.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }
    }

    class ViewHolder {
        ImageView iv_select;
        TextView tv_time;
        View view_separate;

    }


}
