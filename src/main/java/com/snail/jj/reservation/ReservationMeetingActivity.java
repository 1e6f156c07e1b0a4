/*
 * Screen for booking a voice or video meeting, or for changing an existing one when opened with a
 * ChatExtendBean. It is the passive view of the presenter: user actions are forwarded to the
 * presenter, which pushes back the member grid, member count, type selection and submit-button
 * state, and reads the subject and start time from the fields here. Members are added through a
 * contact picker and removed from the grid in delete mode. The start time is picked in a date-time
 * picker and kept as text in the form yyyy-MM-dd HH:mm, which the presenter submits unchanged.
 */
package com.snail.jj.reservation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.block.chat.voiceconference.bean.ChatExtendBean;
import com.snail.jj.block.contacts.ui.activity.SelectContactActivity;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.InputMethodUtils;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.widget.BaseGridView;
import com.snail.jj.widget.ImageTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ReservationMeetingActivity extends BaseFragmentActivity implements ReservationView, View.OnClickListener {
    /**
     * Intent extra holding the ChatExtendBean of a reservation being modified. Without it, the
     * screen creates a new reservation.
     */
    private static final String KEY_PARAM = "key_param";
    private ReservationPresenter presenter;
    private EditText et_reservation_meeting_name;
    private TextView tv_start_time;
    private ImageTextView view_video;
    private ImageTextView view_audio;
    private MemberAdapter adapter;
    private TimePickerView timePickerView;
    private TextView tv_reservation_member_count;
    private BaseGridView gv_reservation_member;
    private TextView tv_reservation_submit;

    /**
     * Opens the screen for a new reservation.
     */
    public static void startActivity(@NonNull Context context) {
        Intent intent = new Intent(context, ReservationMeetingActivity.class);
        ActivityTrans.startActivityRightIn(context, intent);
    }

    /**
     * Opens the screen prefilled from bean, for modifying that reservation.
     */
    public static void startActivity(@NonNull Context context, @NonNull ChatExtendBean bean) {
        Intent intent = new Intent(context, ReservationMeetingActivity.class);
        intent.putExtra(KEY_PARAM, bean);
        ActivityTrans.startActivityRightIn(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation_meeting);
        // The presenter must exist before init, because initView already calls into it.
        presenter = new ReservationPresenterImpl(this);
        init();
    }

    /**
     * initView runs before initIntent, so prefilled data lands on views and an adapter that
     * already exist. Listeners are attached last, so the text set by initIntent does not fire the
     * subject watcher.
     */
    private void init() {
        initActionBar();
        initView();
        initIntent();
        initListener();
    }

    private void initListener() {
        tv_start_time.setOnClickListener(this);
        view_video.setOnClickListener(this);
        view_audio.setOnClickListener(this);
        tv_reservation_submit.setOnClickListener(this);

        et_reservation_meeting_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit of the subject rechecks whether submit can be enabled.
                presenter.setEnableSubmit();
            }
        });

        // Grid taps work as follows. The add tile opens the contact picker and the delete tile
        // toggles delete mode. A member is removed only while delete mode is on and only if it
        // isn't the signed-in account.
        gv_reservation_member.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MemberBean memberBean = adapter.getItem(position);
                if (memberBean.getUserId().equals("reservation_add")) {
                    addMembers();
                } else if (memberBean.getUserId().equals("reservation_del")) {
                    adapter.delChecked();
                } else {
                    if (adapter.isDelSelected() && !memberBean.getUserId().equals(AccountUtils.getAccountName())) {
                        presenter.removeMember(memberBean.getUserId());
                    }
                }
            }
        });
    }

    private void initView() {
        et_reservation_meeting_name = (EditText) findViewById(R.id.et_reservation_meeting_name);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        view_video = (ImageTextView) findViewById(R.id.view_video);
        // Video is preselected to match the presenter's default isVideo of true.
        view_video.setSelected(true);
        view_audio = (ImageTextView) findViewById(R.id.view_audio);
        tv_reservation_member_count = (TextView) findViewById(R.id.tv_reservation_member_count);
        gv_reservation_member = (BaseGridView) findViewById(R.id.gv_reservation_member);
        tv_reservation_submit = (TextView) findViewById(R.id.tv_reservation_submit);

        adapter = new MemberAdapter();
        gv_reservation_member.setAdapter(adapter);
        // With null, the grid shows only the add tile and the count reads zero. Any prefilled
        // members are appended afterwards by initIntent.
        presenter.initMembers(null);
    }

    private void initIntent() {
        ChatExtendBean chatExtendBean = getIntent().getParcelableExtra(KEY_PARAM);
        // Modify path. Both type buttons are disabled, so the meeting type stays as in the bean,
        // and the start time, members, subject and room key are copied in. Storing the room key
        // makes the presenter report a modification instead of a creation on success.
        if (chatExtendBean != null) {
            String reservationType = chatExtendBean.getMeetingType();
            boolean isVideo = ReservationConstants.ReservationType.VIDEO.equals(reservationType);
            presenter.setIsVideo(isVideo);
            view_audio.setEnabled(false);
            view_video.setEnabled(false);

            String time = chatExtendBean.getBeginTime();
            tv_start_time.setText(time);

            List<ChatExtendBean.MeetingMember> users = chatExtendBean.getMembers();
            presenter.initMembers(users);

            String meetingRoomKey = chatExtendBean.getMeetingRoomKey();
            String subject = chatExtendBean.getSubject();
            et_reservation_meeting_name.setText(subject);

            presenter.setMeetingRoomKey(meetingRoomKey);
        }
    }

    private void initActionBar() {
        initActionbarView();
        setActionbarMenuType(ActionbarMenuType.TEXT);
        setActionbarMenuText("");
        setActionbarBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        setActionbarTitle(getString(R.string.reservation_meeting));
    }

    @Override
    public void setMeetingType(boolean isVideo) {
        // The two type buttons are kept mutually exclusive through their selected state.
        view_video.setSelected(isVideo);
        view_audio.setSelected(!isVideo);
    }

    @Override
    public void setEnableSubmit(boolean isSubmit) {
        tv_reservation_submit.setEnabled(isSubmit);
    }

    @Override
    public void setMembersCount(int count) {
        // The count is inserted into a format string resource, so that resource must take one
        // integer argument.
        tv_reservation_member_count.setText(String.format(getString(R.string.reservation_meeting_members_count), count));
    }

    @Override
    public void updateMembers(List<MemberBean> list) {
        adapter.updateMembers(list);
    }

    @Override
    public String getSubject() {
        return et_reservation_meeting_name.getText().toString();
    }

    @Override
    public String getStartTime() {
        return tv_start_time.getText().toString();
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void showLoadDialog() {
        initProgressDialog(true);
    }

    @Override
    public void dismissLoadDialog() {
        initProgressDialog(false);
    }

    @Override
    public void showToast(final String msg) {
        // Posting to the UI thread lets the presenter call showToast from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.getInstance().showToastBottom(ReservationMeetingActivity.this, msg);
            }
        });
    }

    @Override
    public void finish() {
        // Any open progress dialog is dismissed whenever the screen closes, including after a
        // successful submit.
        dismissLoadDialog();
        super.finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_start_time:
                // Every case except submit first closes the keyboard of the subject field. The
                // type cases also recheck the submit button.
                InputMethodUtils.hide(et_reservation_meeting_name);
                showTimePicker();
                break;
            case R.id.view_video:
                InputMethodUtils.hide(et_reservation_meeting_name);
                presenter.setIsVideo(true);
                presenter.setEnableSubmit();
                break;
            case R.id.view_audio:
                InputMethodUtils.hide(et_reservation_meeting_name);
                presenter.setIsVideo(false);
                presenter.setEnableSubmit();
                break;
            case R.id.tv_reservation_submit:
                presenter.createOrModifyReservationMeeting();
                break;
        }
    }

    /**
     * Opens the contact picker in reservation mode with a copy of the current member ids under
     * select_contact_param_key and request code 0. The picked contacts come back to
     * onActivityResult under the same key.
     */
    private void addMembers() {
        Intent intent = new Intent(ReservationMeetingActivity.this, SelectContactActivity.class);
        intent.putExtra("key_reservation_type", true);
        intent.putExtra("msg_action_key", Constants.MSG_SELECT_CONTACT_ADD);
        intent.putExtra("select_contact_param_key", presenter.getMembers());
        ActivityTrans.startActivityForResultRightIn(ReservationMeetingActivity.this, intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked. The returned contacts are appended to the presenter's
        // member list.
        if (resultCode == Constants.SELECT_CONTACT_RESULT_CODE) {
            ArrayList<EmpFriBean> list = data.getParcelableArrayListExtra("select_contact_param_key");
            presenter.addMembers(list);
        }
    }

    private void showTimePicker() {
        // A new picker is built on every tap, with its selectable range starting at getCalendar().
        timePickerView = null;
        Calendar calendar = getCalendar();
        timePickerView = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Only a time after the current moment is accepted. A time that isn't later keeps
                // the old text and shows a tip instead.
                long cha = date.getTime() - System.currentTimeMillis();
                if (cha > 0) {
                    String timeStr = getTime(date);
                    tv_start_time.setText(timeStr);
                    presenter.setEnableSubmit();
                } else {
                    ToastUtil.getInstance().showToastBottom(ReservationMeetingActivity.this, R.string.reservation_time_tip);
                }
            }
        }).setType(new boolean[]{true, true, true, true, true, false}).setRangDate(calendar, null).build();
        // setType shows year, month, day, hour and minute and hides seconds. The end of the range
        // is left open.
        timePickerView.show();
    }

    private String getTime(Date date) {
        // Uses the same pattern that getCalendar parses, so text written here parses back.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(date);
    }

    private Calendar getCalendar() {
        // Start of the picker range. It is the chosen time if the field holds one, the current
        // moment if that text can't be parsed, and getTime() if the field is empty.
        String time = tv_start_time.getText().toString();
        Calendar calendar = Calendar.getInstance();
        if (!TextUtils.isEmpty(time)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date date = null;
            try {
                date = format.parse(time);
            } catch (ParseException e) {
            }
            if (date != null) {
                calendar.setTime(date);
            } else {
                calendar.setTimeInMillis(System.currentTimeMillis());
            }
        } else {
            calendar.setTimeInMillis(getTime());
        }
        return calendar;
    }

    /**
     * Rounds up to the next full hour when the current minute is 50 or later.
     */
    private long getTime() {
        // Example: 55 minutes into an hour gives minute 55, so hours grows by one and the result
        // is the next hour mark with zero minutes. At 20 minutes the current time is returned
        // unchanged. Hours are counted from the epoch, so the mark falls on a whole UTC hour.
        long currentTime = System.currentTimeMillis();
        long seconds = currentTime / 1000 / 60;
        long hours = seconds / 60;
        long minute = seconds % 60;
        if (minute >= 50) {
            hours += 1;
            currentTime = hours * 60 * 60 * 1000;
        }
        return currentTime;
    }
}
