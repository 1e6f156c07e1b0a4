/*
 * Lets the user pick a canteen location from a grid and switch a meal-order reminder on or off.
 * The chosen location arrives as the "location" extra, is marked in the static isselected map, and
 * is handed back as the "location" result extra when the screen finishes. ItemAdapter reads that
 * map, indexed by grid position, to style each cell, and a tap rewrites the whole map. The
 * reminder image first shows the value cached in shared preferences, then the server's value once
 * getRemind answers; each tap writes preferences, the image and the server.
 */
package com.snail.jj.block.oa.snail.ui.Canteen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.snail.http.api.server.OAService;
import com.snail.http.base.ResultStringSubscriber;
import com.snail.jj.R;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.utils.SharePreferenceUtil;
import com.snail.jj.utils.ThemeUtils;
import com.snail.jj.widget.fonts.FontTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CTSettingActivity extends BaseFragmentActivity {

    private GridView locationGridView;
    private ImageView remindCheckBox;
    /**
     * Starts false, is overwritten from preferences in onCreate, and later from the server reply.
     */
    private Boolean isRemind = false;
    /**
     * Replaced in initData by the incoming extra; whatever it holds at finish is returned to the
     * caller.
     */
    private String location = "171";

    private SharePreferenceUtil mSharePreferenceUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oa_ct_setting);
        mSharePreferenceUtil = new SharePreferenceUtil(this);
        // Read before initViews so the image starts in the last known state while the server
        // request is still pending.
        isRemind = mSharePreferenceUtil.getCanteenRemind();
        // Order matters: initData fills data and the selection map that the adapter built in
        // initViews reads, and getRemind runs last because its callback touches remindCheckBox.
        initData();
        initActionBar();
        initViews();
        getRemind();
    }

    public void initData() {
        // Grid entries come from a string array resource, copied into a mutable list.
        String[] city = getResources().getStringArray(R.array.dinner_place);
        data = new ArrayList<>(Arrays.asList(city));
        // If the extra is missing, location is null, no entry equals it and every cell starts
        // unselected.
        location = getIntent().getStringExtra("location");
        // Writes an entry for every position so getView finds a value for each cell; e.g. entries
        // A, B, C with location B give {0:false, 1:true, 2:false}.
        for (int i = 0; i < data.size(); i++) {
            if (!data.get(i).equals(location)) {
                getIsSelected().put(i, false);
            } else {
                getIsSelected().put(i, true);
            }
        }
    }


    /**
     * The map is static, so it is shared by every instance and outlives the screen; initData
     * rewrites each index for the current data.
     */
    public static HashMap<Integer, Boolean> getIsSelected() {
        return isselected;
    }

    public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        CTSettingActivity.isselected = isSelected;
    }

    private void initActionBar() {
        initActionbarView();
        setActionbarTitle(getString(R.string.canteen_setting_title));
        setActionbarMenuVisibility(View.GONE);
        setActionbarBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    @Override
    public void finish() {
        // Runs on every finish, including the back button, so the caller always gets RESULT_OK
        // with the current location, changed or not.
        Intent intent = new Intent();
        intent.putExtra("location", location);
        setResult(Activity.RESULT_OK, intent);
        super.finish();
    }

    public void initViews() {
        locationGridView = (GridView) findViewById(R.id.ct_setting_gv);
        // The transparent selector hides the default press highlight; selection is shown by
        // setTextViewBkg instead.
        locationGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        itemAdapter = new ItemAdapter();
        locationGridView.setAdapter(itemAdapter);
        locationGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The loop below rewrites every index, leaving only the tapped one true; e.g.
                // tapping position 2 of 4 gives {0:false, 1:false, 2:true, 3:false}, then all
                // cells are redrawn.
                location = data.get(position);
                getIsSelected().put(position, true);
                for (int i = 0; i < data.size(); i++) {
                    if (i != position) {
                        getIsSelected().put(i, false);
                    } else {
                        getIsSelected().put(i, true);
                    }
                }
                itemAdapter.notifyDataSetChanged();
            }
        });
        remindCheckBox = (ImageView) findViewById(R.id.ct_setting_tip_img);
        remindCheckBox.setSelected(isRemind);
        remindCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image's selected state drives the toggle: preferences, the image and the
                // server all get the opposite value, sent as "Y" for on and "N" for off.
                if (!remindCheckBox.isSelected()) {
                    mSharePreferenceUtil.setCanteenRemind(true);
                    remindCheckBox.setSelected(true);
                    setRemind("Y");
                } else {
                    mSharePreferenceUtil.setCanteenRemind(false);
                    remindCheckBox.setSelected(false);
                    setRemind("N");
                }
            }
        });
    }

    // 获取点餐提醒状态
    public void getRemind() {
        OAService.getCanteenRemind(new ResultStringSubscriber(this) {
            @Override
            public void onSuccess(String Result) {
                // Expects a JSON object whose Code is 0 on success and whose Data is a boolean;
                // any other code or a parse error leaves the shown state and preferences
                // unchanged.
                if (!TextUtils.isEmpty(Result)) {
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = new JSONObject(Result);
                        if (jsonObj.getInt("Code") == 0) {
                            isRemind = jsonObj.getBoolean("Data");
                            mSharePreferenceUtil.setCanteenRemind(isRemind);
                            remindCheckBox.setSelected(isRemind);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    // 修改点餐提醒状态
    public void setRemind(String use) {
        // The reply is ignored, so the local preference and image keep the new value whatever the
        // server answers.
        OAService.submitCanteenRemind(use, new ResultStringSubscriber(this) {
            @Override
            public void onSuccess(String Result) {
            }
        });
    }

    class ViewHolder {
        FontTextView textView;
        ImageView checkImg;
    }

    /**
     * Location names in grid order; position i here matches key i in isselected.
     */
    List<String> data;
    public ItemAdapter itemAdapter;
    public static HashMap<Integer, Boolean> isselected = new HashMap<>();

    /**
     * Serves data to the grid, reusing rows through ViewHolder and styling each cell from its
     * isselected entry.
     */
    public class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated without attaching, since the GridView adds the returned view itself.
                convertView = LayoutInflater.from(CTSettingActivity.this).inflate(R.layout.oa_ct_setting_item, parent, false);
                holder.textView = (FontTextView) convertView.findViewById(R.id.ct_setting_item_tv);
                holder.checkImg = (ImageView) convertView.findViewById(R.id.ct_setting_item_check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String itemText = data.get(position);
            holder.textView.setText(itemText);
            // Styling is applied only to non-empty names.
            if (itemText != null && !itemText.equals("")) {
                if (getIsSelected().get(position)) {
                    setTextViewBkg(holder.textView, holder.checkImg, true);
                } else {
                    setTextViewBkg(holder.textView, holder.checkImg, false);
                }
            }
            return convertView;
        }
    }

    /**
     * Selected cells get a themed background, the theme's primary text color and a visible check;
     * others get the fixed normal drawable and color, with the check INVISIBLE so it keeps its
     * space in the layout.
     */
    public void setTextViewBkg(FontTextView textView, ImageView checkImg, Boolean isSel) {
        int textColor = getResources().getColor(R.color.oa_ct_button_text_normal_color);
        int primary = ThemeUtils.getColorByAttr(this, R.attr.color_primary);

        if (isSel) {
            textView.setBackgroundResource(ThemeUtils.getResuorceByAttr(this, R.attr.oa_ct_setting_item_selected));
            textView.setTextColor(primary);
            checkImg.setVisibility(View.VISIBLE);
        } else {
            textView.setBackgroundResource(R.drawable.oa_ct_setting_item_normal);
            textView.setTextColor(textColor);
            checkImg.setVisibility(View.INVISIBLE);
        }
    }
}
