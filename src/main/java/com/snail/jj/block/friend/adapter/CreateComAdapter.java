/*
 * Builds the member tiles of a FlowLayout from EmpFriBean entries. An entry with an empty user id
 * is a control tile whose icon is add or delete, chosen by whether its othersName is "Add". The
 * entry matching the current account shows the creator label and no delete mark; other members
 * show the delete mark only while delete mode is on. setIsDelMode only flips the flag, so tiles
 * change when their views are next built.
 */
package com.snail.jj.block.friend.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.ThemeUtils;
import com.snail.jj.widget.CircularImageView;
import com.snail.jj.widget.XCRoundRectImageView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.List;

public class CreateComAdapter extends TagAdapter<EmpFriBean> {

    private Context context;
    private boolean isDelMode = false;
    private final LayoutInflater mInflater;

    public CreateComAdapter(Context context, List<EmpFriBean> datas) {
        super(datas);
        this.context = context;
        // Inflates through the application instance, while theme attributes below are resolved
        // through the given context.
        mInflater = LayoutInflater.from(MyApplication.getInstance());
    }

    public boolean isDelMode() {
        return isDelMode;
    }

    public void setIsDelMode(boolean isDelMode) {
        this.isDelMode = isDelMode;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(FlowLayout parent, int i, EmpFriBean empFriBean) {
        // A new view is inflated for every tile; nothing is recycled.
        View headView = mInflater.inflate(R.layout.head_image_view, parent, false);
        XCRoundRectImageView headImg = (XCRoundRectImageView) headView.findViewById(R.id.head_img);
        ImageView delImg = (ImageView) headView.findViewById(R.id.head_img_delete);
        TextView identity = (TextView) headView.findViewById(R.id.head_img_identity);
        identity.setBackgroundResource(ThemeUtils.getResuorceByAttr(context, R.attr.p1_2_5_icon_bg_master));
        TextView name = (TextView) headView.findViewById(R.id.head_img_name);
        CircularImageView iv_head_dark_point = (CircularImageView) headView.findViewById(R.id.iv_head_dark_point);

        // An empty user id marks a control tile, which has no name, label or delete mark.
        if (TextUtils.isEmpty(empFriBean.getSUserid())) {
            headImg.setImageResource(ThemeUtils.getResuorceByAttr(context,
                    "Add".equals(empFriBean.getOthersName()) ? R.attr.icon_create_add : R.attr.icon_create_delete));
            identity.setVisibility(View.INVISIBLE);
            name.setText("");
            delImg.setVisibility(View.INVISIBLE);
        } else {
            headImg.showImage(empFriBean.getSUserid());

            // The current account's own tile can never show the delete mark.
            if (AccountUtils.getAccountName().equals(empFriBean.getSUserid())) {
                identity.setVisibility(View.VISIBLE);
                identity.setText(R.string.com_creater);
                delImg.setVisibility(View.INVISIBLE);
            } else {
                identity.setVisibility(View.INVISIBLE);
                delImg.setVisibility(isDelMode ? View.VISIBLE : View.INVISIBLE);
            }
            name.setText(empFriBean.getOthersName());
        }
        return headView;
    }


}
