/*
 * Lists the user's enterprise invitations from the local CompanyInviteDbManager store, sorted by
 * the pinyin initial of the enterprise name. A letter side bar jumps through the list, and a
 * search header opens CompanySearchActivity. initData loads, tags and sorts the invites and hands
 * them to CompanySortAdapter; a CompanyInviteReloadEvt from the event bus reruns it. The adapter
 * calls back into acceptInvite through IAcceptCompanyInvite. acceptInvite asks the server to
 * accept the invite and, on code "0", updates the database, the bean and the list and posts
 * refresh events.
 */
package com.snail.jj.block.contacts.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.snail.http.api.server.MgrService;
import com.snail.http.base.ResultSubscriber;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.contacts.event.CompanyInviteReloadEvt;
import com.snail.jj.block.contacts.event.ContactHeadRefreshEvt;
import com.snail.jj.block.contacts.pinyinsearch.util.PinyinUtil;
import com.snail.jj.block.contacts.ui.base.ActivityBase;
import com.snail.jj.block.contacts.ui.base.IAcceptCompanyInvite;
import com.snail.jj.block.friend.NewFriendsActivity;
import com.snail.jj.db.cache.FriOperateCache;
import com.snail.jj.db.organi.CompanyInviteDbManager;
import com.snail.jj.db.organi.test.CompanyInviteBean;
import com.snail.jj.db.utils.OrganizeUtils;
import com.snail.jj.event.BusProvider;
import com.snail.jj.net.product.bean.BaseResultBean;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.utils.WindowUtils;
import com.snail.jj.widget.pinyinsort.CompanySortAdapter;
import com.snail.jj.widget.pinyinsort.PinyinComparator;
import com.snail.jj.widget.pinyinsort.SideBar;
import com.squareup.otto.Subscribe;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyCompanyActivity extends ActivityBase implements IAcceptCompanyInvite{
    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    private CompanySortAdapter adapter;
    private TextView mFooter;
    private PinyinComparator pinyinComparator;

    /**
     * Created in initData and used again in acceptInvite's success path, so initData must have run
     * before any invite is accepted.
     */
    private CompanyInviteDbManager dbManager;
    private TextView tv_message_count;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_company);
        initActionBar();
        initViews();
        initData();
    }
    private void initActionBar() {
        super.initActionbarView();
        super.setActionbarMenuVisibility(View.GONE);
        super.setActionbarBackVisibility(View.VISIBLE);
        super.setActionbarTitle(getString(R.string.enter_invite));
    }
    @Override
    public void onBackPressed() {
        ActivityTrans.finishActivityRightOut(this);
        super.onBackPressed();
    }

    private void initViews() {
        // 拼音排序比较器
        pinyinComparator = new PinyinComparator();

        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);

        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }

            }
        });

        sortListView = (ListView) findViewById(R.id.country_lvcountry);
        mFooter = (TextView) LayoutInflater.from(this).inflate(R.layout.friends_footer,null).findViewById(R.id.v_footer);
        // The search header is added before setAdapter and is marked not selectable, so taps reach
        // only its own click listener.
        sortListView.addHeaderView(getSearchHeaderView(),null,false);  // 增加头部搜索
        // The activity itself is passed as the IAcceptCompanyInvite the adapter uses for accept
        // actions, along with the window width.
        adapter = new CompanySortAdapter(this, WindowUtils.getWindowWidth(this),this);
        sortListView.setAdapter(adapter);

    }

    private void initData() {
        dbManager = new CompanyInviteDbManager();
        // filledData must tag each invite with its initial before sorting, because the comparator
        // reads only those tags.
        List<CompanyInviteBean> companyInvites = filledData(dbManager.getAllCompanyInvite());

        // 根据a-z,#进行排序
        Collections.sort(companyInvites, new Comparator<CompanyInviteBean>() {
            @Override
            public int compare(CompanyInviteBean emp1, CompanyInviteBean emp2) {
                // '#' sorts after every other tag, and the remaining tags compare alphabetically;
                // for example, tags K, #, B end up as B, K, #. Two '#' tags, or a missing tag on
                // either side, compare as equal, and Collections.sort keeps such items in their
                // loaded order.
                if(emp1.getSortLetters() != null && emp2.getSortLetters() != null){
                    if("#".equals(emp1.getSortLetters())) {
                        if("#".equals(emp2.getSortLetters())){
                            return 0;
                        } else {
                            return 1;
                        }
                    } else {
                        if("#".equals(emp2.getSortLetters())){
                            return -1;
                        } else {
                            return emp1.getSortLetters().compareTo(emp2.getSortLetters());
                        }
                    }
                }
                return 0;
            }
        });
        adapter.updateListView(companyInvites,"");
    }

    @Subscribe
    public void companyInviteReload(final CompanyInviteReloadEvt evt){
        // Reloads and re-sorts the whole list from the database each time the bus delivers a
        // reload event.
        initData();
    }

    /**
     * 创建LIstView的头部搜索
     */
    public View getSearchHeaderView() {
        @SuppressLint("InflateParams") View headView = View.inflate(this, R.layout.contact_search_head, null);
        TextView tv_hint = (TextView) headView.findViewById(R.id.tv_hint);
        tv_hint.setText(R.string.search);
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = CompanySearchActivity.getIntent(MyCompanyActivity.this);
                ActivityTrans.startActivityRightIn(MyCompanyActivity.this,intent);
            }
        });
        return headView;
    }

    /**
     * 创建LIstView的头部新朋友
     */
    public View getNewFriendHeaderView() {
        // Builds a new-friends header whose badge shows FriOperateCache's unread count only when
        // it is positive; at zero the badge keeps the visibility set in its layout.
        @SuppressLint("InflateParams") View headView = View.inflate(this,
                R.layout.header_new_friend_layout, null);
        tv_message_count = (TextView)headView.findViewById(R.id.tv_message_count);

        int messageCount = FriOperateCache.getInstance().getUnreadCount();
        if(messageCount > 0){
            tv_message_count.setText(String.valueOf(messageCount));
            tv_message_count.setVisibility(View.VISIBLE);
        }
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyCompanyActivity.this, NewFriendsActivity.class);
                ActivityTrans.startActivityRightIn(MyCompanyActivity.this,intent);
            }
        });
        return headView;
    }

    /**
     * 为每个企业邀请设置排序首字母
     */
    private List<CompanyInviteBean> filledData(List<CompanyInviteBean> data){

        // Beans are tagged in place and the same list is returned. For example, if getPinYin
        // returns "zhang" the tag is "Z"; a first character such as '1' fails the [A-Z] match, so
        // the tag becomes "#".
        for(int i=0; i<data.size(); i++){
            CompanyInviteBean empl = data.get(i);
            // 汉字转换成拼音
            String pinyin = PinyinUtil.getPinYin(empl.getEnter_name());
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if(sortString.matches("[A-Z]")){
                empl.setSortLetters(sortString.toUpperCase());
            }else{
                empl.setSortLetters("#");
            }
        }
        return data;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 同意加入企业并更新本地数据
     */
    @Override
    public void acceptInvite(final CompanyInviteBean enter) {
        // The server's result code decides the outcome; the invite bean changes only after a code
        // of "0".
        MgrService.joinEnterpriseAcceptRefuse(enter.getEnter_id(), "accept",
                new ResultSubscriber<BaseResultBean>(MyCompanyActivity.this) {
                    @Override
                    public void onSuccess(BaseResultBean result) {
                        if (null != result && result.getCode().equals("0")) {
                            // On success, the accepted bean itself is posted on the bus and the
                            // user's organizations are fetched again. The stored invite and the
                            // in-memory bean are both set to joined (1) so the row redraws, and
                            // the contact header is told to refresh.
                            BusProvider.getInstance().post(enter);
                            OrganizeUtils.getInstance().getUserOrg();//更新
                            dbManager.updateCompanyInvite(enter.getEnter_id(),1);
                            enter.setHas_join(1);
                            adapter.notifyDataSetChanged();
                            BusProvider.getInstance().post(new ContactHeadRefreshEvt());
                        } else if (null != result && result.getCode().equals("-31")) {
                            // Code "-31" shows the accept_fail_invalid toast, removes the invite
                            // from the adapter and refreshes the contact header.
                            ToastUtil.getInstance().showToastBottom(MyCompanyActivity.this, R.string.accept_fail_invalid);
                            adapter.removeCompanyInvite(enter);
                            BusProvider.getInstance().post(new ContactHeadRefreshEvt());
                        } else {
                            // Any other code, including a null result, shows the failure hint at
                            // the top.
                            showHint(getResources().getString(R.string.accept_fail),
                                    R.color.toast_bg_color_failed,
                                    R.drawable.icon_forward_fail);
                        }
                    }


                    @Override
                    public void onError(com.tamic.novate.Throwable e) {
                        // Errors from the call get the same failure hint after ResultSubscriber's
                        // own onError has run.
                        super.onError(e);
                        showHint(getResources().getString(R.string.accept_fail),
                                R.color.toast_bg_color_failed,
                                R.drawable.icon_forward_fail);
                    }
                });
    }
    private void showHint(String message, int bgcoloer, int icon) {
        // The action bar height is used as the offset so the toast sits below the bar; the color
        // resource is resolved to a color and shown with the given icon.
        ToastUtil.getInstance().showToastTop(
                this,
                message,
                icon,
                getResources().getColor(bgcoloer),
                getActionBar().getHeight());
    }
}
