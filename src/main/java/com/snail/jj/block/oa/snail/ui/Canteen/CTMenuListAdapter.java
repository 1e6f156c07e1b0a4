/*
 * Feeds a list of canteen dishes to a list view, ordering them by total count and flagging the top
 * fifth as hot. setData copies and sorts the items and fixes the hot cutoff. getView then binds
 * each row's image, name, price lines and stock state. A row's order button opens
 * CTChooseDialogActivity for that dish with the adapter's cycle and serverTime; it is started from
 * the owning fragment, so the result returns there.
 */
package com.snail.jj.block.oa.snail.ui.Canteen;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.base.AppUrl;
import com.snail.jj.block.oa.snail.bean.CanteenItem;
import com.snail.jj.glide.GlideApp;
import com.snail.jj.widget.CircularImageView;
import com.snail.jj.widget.fonts.FontTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CTMenuListAdapter extends BaseAdapter {
    
    private static final String TAG = "CTMenuListAdapter";
    private Context mContext = null;
    private List<CanteenItem> mDatas = new ArrayList<>();
    private List<CanteenItem> mSelectedDatas = new ArrayList<>();
    private Fragment mFragment;
    private String serverTime;
    private int mCycle;
    /**
     * Number of leading items in the sorted mDatas that get the hot badge.
     */
    private int mHotCount;

    public CTMenuListAdapter(Context context, Fragment fragment, ArrayList<CanteenItem> datas, int cycle, String serverTime) {
        mFragment = fragment;
        mContext = context;
        setData(datas, cycle,serverTime);
    }

    public void setData(ArrayList<CanteenItem> datas, int cycle, String serverTime) {
        // A null list leaves the previous items, cycle and serverTime untouched.
        if (datas != null) {
            this.serverTime = serverTime;
            this.mCycle = cycle;
            mDatas.clear();
            mSelectedDatas.clear();
            for (CanteenItem meal : datas) {
                mDatas.add(meal);
            }
            // Sorts in descending order of getAllCount, so the most-counted dishes come first and
            // the hot cutoff picks from the top.
            Collections.sort(mDatas,new Comparator<CanteenItem>() {
                @Override
                public int compare(CanteenItem canteenItem, CanteenItem t1) {
                    return t1.getAllCount()-canteenItem.getAllCount();
                }
            });
            // Takes the top fifth, rounded up: 12 items give ceil(2.4) = 3 hot rows, 1 item gives
            // 1, and an empty list gives 0.
            mHotCount = (int) Math.ceil(mDatas.size() * 1.0 / 5);
        }
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int i) {
        return mDatas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.oa_ct_item_menu,viewGroup,false);
            holder.bkgImg = (ImageView) view.findViewById(R.id.ct_img_bkg);
            holder.mealImg = (CircularImageView) view.findViewById(R.id.ct_img);
            holder.hotImg = (ImageView) view.findViewById(R.id.ct_img_hot);
            holder.mealName = (FontTextView) view.findViewById(R.id.ct_mealname_tv);
            holder.mealInfo1 = (FontTextView) view.findViewById(R.id.ct_info1);
            holder.mealInfo2 = (FontTextView) view.findViewById(R.id.ct_info2);
            holder.orderButton = (ImageView) view.findViewById(R.id.ct_button);
            holder.soldoutImg = (ImageView) view.findViewById(R.id.ct_soldout);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }
        // Rows are recycled, so the code below sets each visibility explicitly in every branch.
        // Leaving one out would let a row keep the previous item's badge or image.
        final CanteenItem canteenItem = mDatas.get(i);
        
        if (!canteenItem.isPackage()) {
            holder.mealInfo2.setVisibility(View.INVISIBLE);
        }else {
            holder.mealInfo2.setVisibility(View.VISIBLE);
        }
        if (canteenItem != null) {
            // An image of default.png means no photo: the plain background shows and the circular
            // image is hidden. Otherwise the small-size image is loaded by name from the canteen
            // image URL.
            if (canteenItem.getImg().equals("default.png")) {
                holder.mealImg.setVisibility(View.INVISIBLE);
                holder.bkgImg.setImageResource(R.drawable.oa_ct_img_normal);
            }else{
                String imgUrl = AppUrl.CANTEEN_IMAGE + "?name=" + canteenItem.getImg() + "&size=S";
                holder.bkgImg.setImageResource(R.drawable.oa_ct_img_bkg);
                holder.mealImg.setVisibility(View.VISIBLE);
                GlideApp.with(mContext).load(imgUrl).into(holder.mealImg);
            }
        }
        holder.mealName.setText(canteenItem.getName());
        TextPaint tp = holder.mealName.getPaint();
        tp.setFakeBoldText(true);
        // A type of 0 picks the first kind label and any other value the second, with the price
        // following in red. The package line is filled only for package items, matching
        // mealInfo2's visibility above.
        String str1 = "<font color='#6c6c6c'>" + (canteenItem.getType()==0?mContext.getString(R.string.OA_dinner_kind1) : mContext.getString(R.string.OA_dinner_kind2))+"</font><font color='#e30e0e'>￥"+canteenItem.getPrice()+"</font>";
        String str2 = canteenItem.isPackage()? "<font color='#6c6c6c'>" + MyApplication.getInstance().getString(R.string.set_meal) +"</font><font color='#e30e0e'>￥"+canteenItem.getPackagePrice()+"</font>" : "";
        holder.mealInfo1.setText(Html.fromHtml(str1));
        holder.mealInfo2.setText(Html.fromHtml(str2));
        boolean isEnough = false;
        try{
            // A row is sold out when the parsed stock is not greater than the ordered count, for
            // example stock 10 with 10 ordered. A sold-out row hides the order button and never
            // shows the hot badge.
            isEnough = (Integer.parseInt(canteenItem.getStock()) > canteenItem.getOrderCount());
        }catch (NumberFormatException e) {
            // 库存无法解析时不视为售罄
            isEnough = true;
        }
        if (!isEnough) {
            holder.orderButton.setVisibility(View.GONE);
            holder.soldoutImg.setVisibility(View.VISIBLE);
            holder.hotImg.setVisibility(View.INVISIBLE);
        }else {
            // Hot is decided by position in the sorted list, so only in-stock items among the
            // first mHotCount rows show the badge.
            if (mDatas.indexOf(canteenItem) < mHotCount) {
                holder.orderButton.setVisibility(View.VISIBLE);
                holder.soldoutImg.setVisibility(View.INVISIBLE);
                holder.hotImg.setVisibility(View.VISIBLE);
            }else {
                holder.orderButton.setVisibility(View.VISIBLE);
                holder.soldoutImg.setVisibility(View.INVISIBLE);
                holder.hotImg.setVisibility(View.INVISIBLE);
            }
        }
        // The listener is set again on every bind so it captures this row's item. Request code 500
        // is started from the fragment, so the fragment's onActivityResult receives the result.
        holder.orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext,CTChooseDialogActivity.class);
                intent.putExtra("cycle", mCycle);
                intent.putExtra("serverTime", serverTime);
                intent.putExtra("menu", canteenItem);
                mFragment.startActivityForResult(intent, 500);
            }
        });
        return view;
    }
    
    class ViewHolder {
        public CircularImageView mealImg;
        public FontTextView mealName;
        public FontTextView mealInfo1;
        public FontTextView mealInfo2;
        public ImageView orderButton;
        public ImageView hotImg;
        public ImageView soldoutImg;
        public ImageView bkgImg;
    }
}
