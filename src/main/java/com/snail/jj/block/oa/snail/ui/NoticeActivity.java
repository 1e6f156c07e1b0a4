/*
 * Shows a paged list of notices fetched from the OA service. Pull-to-refresh reloads it from the
 * first page, and a list footer asks for the next page. onCreate builds the action bar, finds the
 * list and adds the footer, then wires the adapter and listeners, which starts the first request
 * straight away. Every request goes through getNoticeList, whose subscriber parses the reply with
 * operateData, merges the page into mEntities and, on completion, refreshes the adapter and
 * decides whether the footer stays visible. mEntities, mPageIndex and mTotal are the state shared
 * by the click, refresh and response callbacks, and tapping a notice opens its detail page in
 * WebViewActivity.
 */
package com.snail.jj.block.oa.snail.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.snail.http.api.server.OAService;
import com.snail.http.base.ResultStringSubscriber;
import com.snail.jj.R;
import com.snail.jj.base.AppUrl;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.block.oa.snail.adapter.NoticeListViewAdapter;
import com.snail.jj.block.oa.snail.bean.Notice;
import com.snail.jj.utils.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeActivity extends BaseFragmentActivity {
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private RelativeLayout mListFooter;
    private ProgressBar mFooterProgress;
    private TextView mFooterText;

    private NoticeListViewAdapter mAdapter;

    /**
     * Backing list handed to the adapter; it is only changed in place by clearing and appending,
     * so the adapter keeps seeing the same list object.
     */
    private List<Notice> mEntities = new ArrayList<>();
    /**
     * Total number of notices reported by the server; compared with mEntities.size() to decide
     * whether more pages remain.
     */
    private int mTotal;
    private int mPageSize = 10;
    /**
     * One-based page to request next; pull-to-refresh sets it back to 1 and each footer tap raises
     * it by one.
     */
    private int mPageIndex = 1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_activity);

        initActionBar();
        initView();
        // Needs mListView from initView, and runs before initDatas calls setAdapter, the order
        // older Android list views require for addFooterView.
        addFooterView();
        initDatas();
    }

    private void initActionBar() {
        initActionbarView();
        setActionbarMenuType(ActionbarMenuType.TEXT);
        setActionbarMenuText("");
        setActionbarBackVisibility(View.VISIBLE);
        setActionbarBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        setActionbarTitle(getString(R.string.notice_list_title));
    }

    private void initDatas() {
        mAdapter = new NoticeListViewAdapter(this, mEntities);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A tap on the footer row loads the next page, and the response is appended
                // because mPageIndex is then above 1.
                if (view.getId() == R.id.footer_progress) {
                    mPageIndex++;
                    getNoticeList();
                } else {

                    // Other rows must carry their Notice as a view tag under the notice_title key;
                    // its id and the type "announcement" become query parameters of the detail
                    // URL.
                    Notice notice = (Notice) view.getTag(R.id.notice_title);
                    Intent intent = new Intent(NoticeActivity.this, WebViewActivity.class);
                    Map<String, Object> params = new HashMap<>();
                    params.put("id", notice.getId());
                    params.put("type", "announcement");
                    String url = HttpUtil.parstUrl(AppUrl.BROADCAST_NOTICE_DETAIL, params);
                    intent.putExtra("title", getString(R.string.notice_detail_title));
                    intent.putExtra("url", url);
                    intent.putExtra("type", 11);
                    ActivityTrans.startActivityRightIn(NoticeActivity.this, intent);
                }
            }
        });
        // The list is empty on first creation, so this starts loading page 1.
        if (mEntities.isEmpty())
            getNoticeList();

        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Refresh restarts at page 1 so the response replaces the list instead of
                // appending to it.
                mPageIndex = 1;
                getNoticeList();
            }
        });
    }

    private void initView() {
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list_view);
        mListView = mPullToRefreshListView.getRefreshableView();
    }

    private void addFooterView() {
        mListFooter = (RelativeLayout) getLayoutInflater().inflate(R.layout.footer_progress, null);
        mFooterProgress = (ProgressBar) mListFooter.findViewById(R.id.form_footer_progress);
        mFooterText = (TextView) mListFooter.findViewById(R.id.form_footer_text);
        mListView.addFooterView(mListFooter);
    }

    private void getNoticeList() {

        OAService.getNoticeList(mPageIndex, mPageSize, new ResultStringSubscriber(this) {

            @Override
            public void onStart() {
                super.onStart();
                mFooterProgress.setVisibility(View.VISIBLE);
                mFooterText.setVisibility(View.GONE);
                // The footer is forced visible only while the list is empty, so its spinner shows
                // during the first load; otherwise its earlier visibility is kept.
                if (mEntities.size() == 0) {
                    mListFooter.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(String result) {
                // operateData yields no "count" when the server Code is not 0 or parsing fails;
                // mTotal then keeps its old value and, with entities null, the list is left
                // unchanged.
                Map<String, Object> values = operateData(result);
                if (values.containsKey("count")) {
                    mTotal = (int) values.get("count");
                }
                List<Notice> entities = (List<Notice>) values.get("entities");

                if (entities != null) {
                    // Page 1 replaces the contents and later pages append; a null body gives an
                    // empty page with count 0, which on page 1 empties the list.
                    if (mPageIndex <= 1) {
                        mEntities.clear();
                        mEntities.addAll(entities);
                    } else {
                        mEntities.addAll(entities);
                    }
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                mFooterProgress.setVisibility(View.GONE);
                mFooterText.setVisibility(View.VISIBLE);
                // The footer stays only while more notices exist: with mTotal 23 and 20 loaded it
                // is shown, and after a third page brings 23 it is hidden.
                mListFooter.setVisibility(mEntities.size() < mTotal ? View.VISIBLE : View.GONE);
                mAdapter.notifyDataSetChanged();
                mPullToRefreshListView.onRefreshComplete();
            }

        });
    }

    /**
     * Turns the response body into a map of "count" (Integer, from Data.TotalItems) and "entities"
     * (List<Notice>, from Data.Items); both keys are put only after every item parses, so a Code
     * other than 0 or a JSON error part-way through returns an empty map.
     */
    private Map<String, Object> operateData(String result) {
        Map<String, Object> values = new HashMap<>();
        List<Notice> entities = new ArrayList<>();
        int count = 0;
        if (result == null) {
            values.put("count", count);
            values.put("entities", entities);
            return values;
        }
        try {
            JSONObject json = new JSONObject(result);
            int code = json.getInt("Code");
            if (code == 0) {
                JSONObject data = json.getJSONObject("Data");

                JSONArray jsonItem = data.getJSONArray("Items");
                count = data.getInt("TotalItems");
                for (int i = 0; i < jsonItem.length(); i++) {
                    JSONObject jsonObj = jsonItem.getJSONObject(i);
                    Notice e = new Notice();
                    e.setId(jsonObj.getInt("Id"));
                    e.setTitle(jsonObj.getString("Title"));
                    e.setContent(jsonObj.getString("Content"));
                    // IsLink is a text flag; "Y" in either case marks the notice as a link.
                    e.setLink(jsonObj.getString("IsLink").equalsIgnoreCase("Y"));
                    e.setLinkAddress(jsonObj.getString("Link"));
                    e.setCount(jsonObj.getInt("ReadTimes"));
                    e.setAuthor(jsonObj.getString("PublishBy"));
                    e.setTime(jsonObj.getString("PublishTime"));
                    entities.add(e);
                }
                values.put("count", count);
                values.put("entities", entities);
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return values;
    }
}
