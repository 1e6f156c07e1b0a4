/*
 * Shows the signed-in user's name, signature and avatar, and opens the profile, QR code and
 * settings screens from three click targets. showSelf reads the profile from FriEntCache. It runs
 * on every onResume and again when synUser finishes syncing the account. If the cache has no
 * entry, the page shows only the account name.
 */
package com.snail.jj.block.personal.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.contacts.presenter.ContactDetailPresenter;
import com.snail.jj.block.friend.MyCaptureActivity;
import com.snail.jj.block.personal.ui.activity.SystemSetupActivity;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.db.utils.OrganizeUtils;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.widget.XCRoundRectImageView;

import java.util.ArrayList;

/**
 * 主界面"我的"：自己的头像、名字和签名（进入个人资料），我的二维码，设置
 */
public class MineFragment extends Fragment implements View.OnClickListener {

    private XCRoundRectImageView mAvatar;
    private TextView mName;
    private TextView mSign;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        mAvatar = view.findViewById(R.id.mine_avatar);
        mName = view.findViewById(R.id.mine_name);
        mSign = view.findViewById(R.id.mine_sign);
        view.findViewById(R.id.mine_head).setOnClickListener(this);
        view.findViewById(R.id.mine_qrcode).setOnClickListener(this);
        view.findViewById(R.id.mine_setting).setOnClickListener(this);
        // 组织架构里只有员工信息，签名等个人资料从服务端取一次
        OrganizeUtils.getInstance().synUser(AccountUtils.getAccountName(), () -> {
            // The sync callback can arrive after the fragment has left its activity, and isAdded
            // stops showSelf from touching views and resources then.
            if (isAdded()) {
                showSelf();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 资料在个人设置里修改后回到这里时重新读取
        showSelf();
    }

    private void showSelf() {
        String account = AccountUtils.getAccountName();
        // Uses the first cache entry for the account; a null or empty result sets only the name,
        // to the account, and leaves the signature and avatar as they were.
        ArrayList<EmpFriBean> self = FriEntCache.getInstance().getFriEmpMsgById(account);
        if (self != null && !self.isEmpty()) {
            EmpFriBean bean = self.get(0);
            mName.setText(bean.getSelfName());
            // An empty signature is replaced by the default text, so the line is never blank.
            mSign.setText(TextUtils.isEmpty(bean.getCSign()) ? getString(R.string.person_sign_default) : bean.getCSign());
            mAvatar.showBigImage(bean.getSUserid());
        } else {
            mName.setText(account);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mine_head) {
            // The head area opens the user's own detail page, using the intent that
            // ContactDetailPresenter builds for the current account.
            ActivityTrans.startActivityRightIn(getActivity(), ContactDetailPresenter.goToPersonDetail(AccountUtils.getAccountName()));
        } else if (id == R.id.mine_qrcode) {
            ActivityTrans.startActivityRightIn(getActivity(), new Intent(getActivity(), MyCaptureActivity.class));
        } else if (id == R.id.mine_setting) {
            ActivityTrans.startActivityRightIn(getActivity(), new Intent(getActivity(), SystemSetupActivity.class));
        }
    }
}
