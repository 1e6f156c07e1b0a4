/*
 * Holds the reservation form's state (member ids, meeting type and room key) and mediates between
 * the screen and the network model. Every member change recounts members, rechecks the submit
 * button and rebuilds the grid entries off the main thread, delivering them back on it. Submitting
 * reads the subject and start time from the view and sends them with the stored state. The model's
 * callbacks then close the dialog and either finish the screen or show the error.
 */
package com.snail.jj.reservation;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.chat.voiceconference.bean.ChatExtendBean;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.utils.AccountUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ReservationPresenterImpl implements ReservationPresenter, ReservationModelListener {
    private ReservationModel reservationModel;
    private ReservationView reservationView;
    /**
     * Member user ids in insertion order. The signed-in account is skipped when loading members
     * from an existing reservation.
     */
    private List<String> members;
    /**
     * Defaults to video, matching the screen's preselected button.
     */
    private boolean isVideo = true;
    /**
     * Null for a new reservation and set only when modifying. It decides which success message is
     * shown.
     */
    private String meetingRoomKey;

    public ReservationPresenterImpl(@NonNull ReservationView reservationView) {
        members = new ArrayList<>();
        this.reservationView = reservationView;
        reservationModel = new ReservationModelImpl(this);
    }

    @Override
    public void initMembers(List<ChatExtendBean.MeetingMember> users) {
        if (users != null) {
            for (ChatExtendBean.MeetingMember meetingMember : users) {
                String userId = meetingMember.getUserId();
                // The own account is left out, so it is neither counted nor shown as removable.
                if (!userId.equals(AccountUtils.getAccountName())) {
                    members.add(userId);
                }
            }
        }

        updateView();
        updateMembersChange(members);
    }

    @Override
    public ArrayList<String> getMembers() {
        // Returns a new list, so the caller can't change the presenter's own list through it.
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.addAll(members);
        return arrayList;
    }

    @Override
    public void addMembers(ArrayList<EmpFriBean> list) {
        for (EmpFriBean empFriBean : list) {
            members.add(empFriBean.getSUserid());
        }

        updateView();
        updateMembersChange(members);
    }

    @Override
    public void removeMember(String userId) {
        // List.remove drops only the first matching id. An id not in the list changes nothing, but
        // the view is still refreshed.
        members.remove(userId);
        updateView();
        updateMembersChange(members);
    }

    private void updateView() {
        reservationView.setMembersCount(members.size());
        setEnableSubmit();
    }

    private void updateMembersChange(final List<String> memberIdList) {
        // map builds the MemberBeans on the io scheduler because each id is looked up in
        // FriEntCache. Ids with no cache entry get no name or avatar.
        Observable.just(memberIdList)
                .map(new Func1<List<String>, List<MemberBean>>() {
                    @Override
                    public List<MemberBean> call(List<String> strings) {
                        List<MemberBean> memberBeans = new ArrayList<MemberBean>();
                        for (String memberId : strings) {
                            MemberBean memberBean = new MemberBean();
                            memberBean.setUserId(memberId);

                            ArrayList<EmpFriBean> memberList = FriEntCache.getInstance().getFriEmpMsgById(memberId);
                            if (memberList != null && !memberList.isEmpty()) {
                                EmpFriBean memberMsg = memberList.get(0);
                                memberBean.setUserName(memberMsg.getOthersName());
                                memberBean.setAvatarUrl(memberMsg.getSAvatar());
                                memberBean.setAvatarMd5(memberMsg.getSAvatarmd5());
                            }

                            memberBeans.add(memberBean);
                        }

                        memberBeans.add(new MemberBean("reservation_add", MyApplication.getInstance().getString(R.string.add)));
                        // Example: no members gives [add], and two members give [m1, m2, add,
                        // del]. The delete tile appears only when there is someone to delete.
                        if (memberBeans.size() > 1) {
                            memberBeans.add(new MemberBean("reservation_del", MyApplication.getInstance().getString(R.string.delete)));
                        }
                        return memberBeans;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<MemberBean>>() {
                    @Override
                    public void call(List<MemberBean> memberBeans) {
                        // Runs on the main thread because of observeOn, so the adapter can be
                        // updated directly.
                        reservationView.updateMembers(memberBeans);
                    }
                });
    }

    @Override
    public void setEnableSubmit() {
        String name = reservationView.getSubject();
        String startTime = reservationView.getStartTime();
        // Example: subject "Weekly", a chosen start time and one member enable submit. Clearing
        // the subject or removing the last member disables it again.
        boolean isEnable = !TextUtils.isEmpty(name) && !TextUtils.isEmpty(startTime)
                && members.size() > 0;
        reservationView.setEnableSubmit(isEnable);
    }

    @Override
    public void setMeetingRoomKey(String meetingRoomKey) {
        this.meetingRoomKey = meetingRoomKey;
    }

    @Override
    public void setIsVideo(boolean isVideo) {
        this.isVideo = isVideo;
        reservationView.setMeetingType(isVideo);
    }

    @Override
    public void createOrModifyReservationMeeting() {
        // The dialog is shown before the request, and both model callbacks dismiss it.
        reservationView.showLoadDialog();
        String subject = reservationView.getSubject();
        String time = reservationView.getStartTime();

        // The type is sent as "video" or "voice". meetingRoomKey stays null for a new reservation.
        reservationModel.createOrModifyReservation(meetingRoomKey, subject,
                isVideo ? ReservationConstants.ReservationType.VIDEO : ReservationConstants.ReservationType.VOICE,
                time, members);
    }

    @Override
    public void onSuccess() {
        reservationView.dismissLoadDialog();
        // An empty or null room key means a create, otherwise a modify, and the success message
        // follows that.
        String message = MyApplication.getInstance().getString(TextUtils.isEmpty(meetingRoomKey) ?
                R.string.reservation_meeting_create_success : R.string.reservation_meeting_modify_success);
        reservationView.showToast(message);
        reservationView.finishActivity();
    }

    @Override
    public void onFailure(String msg) {
        reservationView.dismissLoadDialog();
        reservationView.showToast(msg);
    }
}
