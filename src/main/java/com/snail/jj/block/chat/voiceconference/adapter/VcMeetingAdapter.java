/*
 * Binds voice conference participants to head tiles in a flow layout, one tile per VCHeadMemParam.
 * Each tile shows the member's avatar from the cached record, a name, a moderator badge, and a
 * grey overlay with a status text chosen by the member's numeric state. Tapping a tile in state 1
 * opens the member's detail page. In any other state, the tap first syncs the member's record when
 * no mobile number is cached, then offers a re-invite dialog. That dialog calls the audio helper
 * and moves the tile to state 2.
 */
package com.snail.jj.block.chat.voiceconference.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.audio.helper.AudioVoiceHelper;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.chat.voiceconference.bean.VCHeadMemParam;
import com.snail.jj.block.contacts.presenter.ContactDetailPresenter;
import com.snail.jj.block.login.bean.UserInfo;
import com.snail.jj.block.login.ui.help.DialogManager;
import com.snail.jj.block.personal.ui.help.ThemeManager;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.db.utils.OrganizeUtils;
import com.snail.jj.widget.XCRoundRectImageView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.ArrayList;
import java.util.List;

public class VcMeetingAdapter extends TagAdapter<VCHeadMemParam> {

    public static final int MAX_VOLUME = 128;
    /**
     * Built from the application context, not the activity.
     */
    private final LayoutInflater mInflater;
    /**
     * The logged-in member, captured once at construction; its name stands in for any tile whose
     * parameter has no name.
     */
    private EmpFriBean mLoginEmployee;
    /**
     * Used to host the re-invite dialog and to read status text colors from resources.
     */
    private Activity mActivity;

    public VcMeetingAdapter(Activity activity, List<VCHeadMemParam> datas) {
        super(datas);
        mActivity = activity;
        mInflater = LayoutInflater.from(MyApplication.getInstance());
        mLoginEmployee = UserInfo.getInstance().getmEmployee();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(FlowLayout parent, int position, final VCHeadMemParam memParam) {
        // A fresh view and holder are made on every call and nothing is recycled, so every setting
        // below starts from the layout's defaults.
        ViewHolder holder = new ViewHolder();
        View convertView = mInflater
                .inflate(R.layout.chat_vc_child_item, parent, false);
        holder.headImg = (ImageView) convertView.findViewById(R.id.vc_head_img);
        holder.identityImg = (ImageView) convertView.findViewById(R.id.vc_head_img_identity);
        holder.speakImg = (ImageView) convertView.findViewById(R.id.vc_head_img_speak);
        // The speaking indicator carries the member's user id as its tag, tying that view to this
        // member.
        holder.speakImg.setTag(memParam.getmUserId());
        holder.greyImg = (ImageView) convertView.findViewById(R.id.vc_head_img_grey);
        holder.iconImg = (ImageView) convertView.findViewById(R.id.vc_head_icon);
        holder.name = (TextView) convertView.findViewById(R.id.vc_head_img_name);
        holder.vc_status_text = (TextView) convertView.findViewById(R.id.vc_status_text);

        if (memParam != null) {
            ArrayList<EmpFriBean> f = FriEntCache.getInstance().getFriEmpMsgById(memParam.getmUserId());
            // The avatar is drawn only when the cache holds a record for the member, using that
            // record's user id.
            if (f != null && !f.isEmpty()) {
                ((XCRoundRectImageView) holder.headImg).showImage(f.get(0).getSUserid());
            }
            holder.name.setText(TextUtils.isEmpty(memParam.getmName()) ? mLoginEmployee.getOthersName() : memParam.getmName());
            if (memParam.isModerator()) {
                // The badge follows the theme: the orange variant under OrangeTheme, the blue
                // variant under any other theme.
                holder.identityImg.setImageResource(ThemeManager.getInstance().getTheme() == R.style.OrangeTheme ? R.drawable.vc_img_moderator_orange : R.drawable.vc_img_moderator_blue);
                holder.identityImg.setVisibility(View.VISIBLE);
            } else {
                holder.identityImg.setImageDrawable(null);
                holder.identityImg.setVisibility(View.GONE);
            }
        }

        setViewState(holder, memParam);

        return convertView;
    }

    /**
     * 点击头像效果响应，
     *
     * @param memParam 响应指定头像
     */
    private void headClick(final VCHeadMemParam memParam) {
        // Looks the member up again and shows the re-invite dialog only when a cached record
        // exists. Confirming sends the re-invite for that record's user id.
        final ArrayList<EmpFriBean> f = FriEntCache.getInstance().getFriEmpMsgById(memParam.getmUserId());
        if (f != null && !f.isEmpty()) {
            DialogManager.getInstance().createVCReInviteDialog(mActivity, new DialogManager.OnDialogListCallBack() {
                @Override
                public void onEnsureList(int witchOne, Object obj) {
                    sendReInvite(f.get(0).getSUserid());

                    // Moves the tile to state 2, which setViewState draws as the wait status, and
                    // redraws only when the tile is not already in that state.
                    if (memParam.getFuction() != 2) {
                        memParam.setFuction(2);
                        notifyDataChanged();
                    }
                }
            }).show();
        }
    }

    /**
     * Delegates the member record sync to OrganizeUtils.synUser with the given callback.
     */
    public void queryUser(String usr, OrganizeUtils.QueryUserInfoResult callBack) {
        OrganizeUtils.getInstance().synUser(usr, callBack);
    }

    /**
     * Sets the tile's tap action and overlay from memParam's state. It does nothing when the
     * adapter holds no items or memParam is null.
     */
    public void setViewState(ViewHolder holder, final VCHeadMemParam memParam) {
        if (getCount() <= 0) {
            return;
        }
        if (memParam != null) {
            // State 1 tiles open the member's detail page when tapped.
            if (1 == memParam.getFuction()) {
                holder.headImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityTrans.startActivityRightIn(v.getContext(),
                                ContactDetailPresenter.goToPersonDetail(memParam.getmUserId()));
                    }
                });
            } else {
                holder.headImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<EmpFriBean> f = FriEntCache.getInstance().getFriEmpMsgById(memParam.getmUserId());
                        // When the cached record has no mobile number, the record is synced first
                        // and headClick runs from the callback. Otherwise headClick runs directly.
                        // When the member is uncached, headClick is still called but shows nothing
                        // while the cache has no record.
                        if (f != null && !f.isEmpty()) {
                            if (TextUtils.isEmpty(f.get(0).getSMobile())) {
                                queryUser(memParam.getmUserId(),new OrganizeUtils.QueryUserInfoResult() {
                                    @Override
                                    public void onQueryResult() {
                                        headClick(memParam);
                                    }
                                });
                            }else {
                                headClick(memParam);
                            }
                        } else {
                            headClick(memParam);
                        }
                    }
                });
            }
            // States 2 to 5 grey the avatar and set a status text with its own color: 2 wait, 3
            // offline, 4 refused, 5 calling. State 1 and any other value leave the overlay hidden
            // and the status text at its layout default. The icon view is hidden in every case;
            // state 4 sets its refusal drawable but keeps it hidden.
            switch (memParam.getFuction()) {
                case 1:
                    holder.iconImg.setVisibility(View.INVISIBLE);
                    holder.greyImg.setVisibility(View.GONE);
                    break;
                case 2:
                    holder.iconImg.setVisibility(View.INVISIBLE);
                    holder.greyImg.setVisibility(View.VISIBLE);
                    holder.vc_status_text.setTextColor(mActivity.getResources().getColor(R.color.text_color_white));
                    holder.vc_status_text.setText(R.string.vc_wait);
                    break;
                case 3:
                    holder.iconImg.setVisibility(View.INVISIBLE);
                    holder.greyImg.setVisibility(View.VISIBLE);
                    holder.vc_status_text.setTextColor(mActivity.getResources().getColor(R.color.color_9));
                    holder.vc_status_text.setText(R.string.vc_offline);
                    break;
                case 4:
                    holder.iconImg.setImageResource(R.drawable.vc_refuse);
                    holder.iconImg.setVisibility(View.INVISIBLE);
                    holder.greyImg.setVisibility(View.VISIBLE);
                    holder.vc_status_text.setTextColor(Color.parseColor("#bd0000"));
                    holder.vc_status_text.setText(R.string.vc_refused);
                    break;
                case 5:
                    holder.iconImg.setVisibility(View.INVISIBLE);
                    holder.greyImg.setVisibility(View.VISIBLE);
                    holder.vc_status_text.setTextColor(Color.parseColor("#ff9200"));
                    holder.vc_status_text.setText(R.string.vc_calling);
                    break;
                default:
                    holder.iconImg.setVisibility(View.INVISIBLE);
                    holder.greyImg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 发起重呼，
     *
     * @param account 重呼成员账号
     */
    private void sendReInvite(String account) {
        // Wraps the single account in a list because reInviteMembers takes a list.
        ArrayList<String> al = new ArrayList<>();
        al.add(account);
        AudioVoiceHelper.getInstance().reInviteMembers(al);
    }

    /**
     * Holds one tile's views; setViewState reads them, so the fields must be filled before it is
     * called.
     */
    public final static class ViewHolder {
        public ImageView headImg;
        public ImageView identityImg;
        public ImageView speakImg;
        public ImageView greyImg;
        public ImageView iconImg;
        public TextView name;
        public TextView vc_status_text;
    }

}
