/*
 * Binds canteen orders to list rows. setData copies the orders in, and getView fills each row with
 * the day and meal label, the name, the coloured type and price, and the dish image. The row
 * button passes its order to the hosting Context's cancelRefreshData when that Context implements
 * ICTRefreshData.
 */
package com.snail.jj.block.oa.snail.ui.Canteen;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.snail.jj.R;
import com.snail.jj.base.AppUrl;
import com.snail.jj.block.oa.snail.bean.CanteenOrder;
import com.snail.jj.glide.GlideApp;
import com.snail.jj.utils.DateUtil;
import com.snail.jj.widget.CircularImageView;
import com.snail.jj.widget.fonts.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class CTOrderListAdapter extends BaseAdapter {
    private static final String TAG = "CTOrderListAdapter";

    private Context mContext = null;
    private int mHotCount;
    private List<CanteenOrder> mDatas = new ArrayList<>();
    private List<CanteenOrder> mSelectedDatas = new ArrayList<>();
    private int mMealType;
    private Fragment mFragment;

    protected final int SUCCESS = 1;
    protected final int FAILURE = -1;

    public CTOrderListAdapter(Context context, Fragment fragment, ArrayList<CanteenOrder> data, int mealType) {
        mFragment = fragment;
        mContext = context;
        setData(data, mealType);
    }

    /**
     * A null list leaves the rows, the selection and the meal type unchanged; otherwise the rows
     * become a copy of the list and the selection is emptied. This method does not call
     * notifyDataSetChanged.
     */
    public void setData(ArrayList<CanteenOrder> data, int mealType) {
        if (data != null) {
            mDatas.clear();
            mSelectedDatas.clear();
            for (CanteenOrder d : data) {
                mDatas.add(d);
            }
            mMealType = mealType;
            // Rounds up one fifth of the row count: 7 rows give ceil(1.4) = 2, 5 rows give 1, and
            // an empty list gives 0.
            mHotCount = (int) Math.ceil(mDatas.size() * 1.0 / 5);
        }
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever setData replaces the rows.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A new row is inflated and its views are looked up once, with the holder kept in the
        // row's tag; a reused row gets its holder back from that tag, so every field below is set
        // again on each call.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.oa_ct_item_order, parent, false);
            holder.bkgImg = (ImageView) convertView.findViewById(R.id.ct_img_bkg);
            holder.mealImg = (CircularImageView) convertView.findViewById(R.id.ct_img);
            holder.hotImg = (ImageView) convertView.findViewById(R.id.ct_img_hot);
            holder.mealTitle = (FontTextView) convertView.findViewById(R.id.ct_mealtype);
            holder.mealName = (FontTextView) convertView.findViewById(R.id.ct_mealname_tv);
            holder.mealInfo1 = (FontTextView) convertView.findViewById(R.id.ct_info1);
            holder.orderButton = (ImageView) convertView.findViewById(R.id.ct_button);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final CanteenOrder canteenOrder = mDatas.get(position);

        final String orderDate = canteenOrder.getOrderDate();
        final String today = DateUtil.getNowTime("yyyy-MM-dd");
        // OrderDate must begin with a yyyy-MM-dd day, and a string shorter than 10 characters
        // makes substring throw; only an exact match with today's string picks the today label.
        final String day = orderDate.substring(0, 10);
        final String date = day.compareTo(today) == 0 ? mContext.getString(R.string.chat_date_today) : DateUtil.getTheDay(day);
        final String meal = canteenOrder.getMealType() == 0 ? mContext.getString(R.string.OA_dinner_launch) : mContext.getString(R.string.OA_dinner_supper);
        final String mealtype = date + meal;
        holder.mealTitle.setText(mealtype);
        holder.mealName.setText(canteenOrder.getName());
        holder.mealName.getPaint().setFakeBoldText(true);
        // A grey label is followed by a red price with the currency sign; type 0 picks
        // OA_dinner_kind1 and any other type picks OA_dinner_kind2, and package rows use the combo
        // label instead.
        String info1 = "<font color='#6c6c6c'>" + (canteenOrder.getType() == 0 ? mContext.getString(R.string.OA_dinner_kind1) : mContext.getString(R.string.OA_dinner_kind2)) + "</font><font color='#e30e0e'>￥" + canteenOrder.getPrice() + "</font>";
        String info2 = "<font color='#6c6c6c'>" + mContext.getString(R.string.canteen_combo) + "</font><font color='#e30e0e'>￥" + canteenOrder.getPrice() + "</font>";

        if (canteenOrder.isPackage()) {
            holder.mealInfo1.setText(Html.fromHtml(info2));
        } else {
            holder.mealInfo1.setText(Html.fromHtml(info1));
        }

        CanteenOrder dinner = canteenOrder;
        if (dinner != null) {
            // Both branches reset the image visibility and background, so a recycled row never
            // keeps the previous order's picture; any name other than default.png is loaded in
            // size S.
            if (dinner.getImg().equals("default.png")) {
                holder.mealImg.setVisibility(View.INVISIBLE);
                holder.bkgImg.setImageResource(R.drawable.oa_ct_img_normal);
            } else {
                String url = AppUrl.CANTEEN_IMAGE + "?name=" + dinner.getImg() + "&size=S";
                holder.bkgImg.setImageResource(R.drawable.oa_ct_img_bkg);
                holder.mealImg.setVisibility(View.VISIBLE);
                GlideApp.with(mContext).load(url).into(holder.mealImg);
            }
        }
        // The listener is replaced on every bind so that a recycled button acts on the order now
        // shown.
        holder.orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContext instanceof ICTRefreshData) {
                    ((ICTRefreshData) mContext).cancelRefreshData(canteenOrder);
                }
            }
        });

        return convertView;
    }


    class ViewHolder {
        public ImageView bkgImg;
        public ImageView hotImg;
        public CircularImageView mealImg;
        public FontTextView mealTitle;
        public FontTextView mealName;
        public FontTextView mealInfo1;
        public ImageView orderButton;
    }

}
