/*
 * Shows full-screen images in a swipeable pager, in one of two modes picked by whether the
 * "key_pic_file_path_md5" extra is empty. In message mode the pages come from a list of
 * MessageBean objects, and the pager opens on the entry whose message id matches the tapped
 * thumbnail. In path mode the pages come from a list of path strings, each shown with the MD5 and
 * user id, and the pager opens at the given path. MyAdapter keeps a per-position cache of live
 * fragments, so onActivityResult can pass results to the page on screen. The scan icon opens the
 * chat's file list.
 */
package com.snail.jj.block.chat.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.chat.ui.chatfile.ChatFileActivity;
import com.snail.jj.xmpp.bean.MessageBean;

import java.util.ArrayList;

public class ImageGalleryActivity extends BaseFragmentActivity {

    /**
     * Boolean intent extra. When true, the scan icon is visible. When absent, it defaults to
     * false.
     */
    public static final String KEY_CHAT_MEDIA = "key_chat_media";

    private MessageBean messageBean;
    private ArrayList<MessageBean> messageList;
    private ArrayList<String> picPathList;
    private ImageView iv_scan;
    private ViewPager myViewPager;
    private boolean isChatMedia;
    /**
     * A non-empty value selects path mode. initView, the MyAdapter constructor, getItem and
     * getCount all read this field, so it must not change after initDatas sets it.
     */
    private String MD5;
    //头像路径
    private String picPath;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_gallery);
        // initDatas must run first, because initView builds the adapter and finds the start index
        // from the fields it fills.
        initDatas();
        initView();
    }

    private void initDatas() {
        Intent mIntent = getIntent();
        isChatMedia = mIntent.getBooleanExtra(KEY_CHAT_MEDIA, false);
        MD5 = mIntent.getStringExtra("key_pic_file_path_md5");
        // Only one pair of extras is read. The fields for the other mode stay null.
        if (TextUtils.isEmpty(MD5)) {
            messageBean = mIntent.getParcelableExtra("key_pic_thumb");
            messageList = mIntent.getParcelableArrayListExtra("key_pic_file_msg_list");
        } else {
            picPath = mIntent.getStringExtra("key_pic_file_path");
            picPathList = mIntent.getStringArrayListExtra("key_pic_file_path_list");
            userId = mIntent.getStringExtra("key_modify_avatar");
        }

    }

    private void initView() {
        iv_scan = findViewById(R.id.iv_scan);
        myViewPager = findViewById(R.id.view_pager);
        int index = 0;
        //查看附件图片传入MessageBean，查看头像传入String
        if (TextUtils.isEmpty(MD5)) {
            myViewPager.setAdapter(new MyAdapter(getSupportFragmentManager(), messageList));
            if (null != messageList && !messageList.isEmpty()) {
                // Entries are matched by message id, not by reference, because the thumbnail and
                // the list entries arrive as separately unparcelled objects. Example: ids A, B, C
                // with thumbnail id B give index 1.
                for (MessageBean msg : messageList) {
                    if (null != msg && msg.getMessageId().equals(messageBean.getMessageId())) {
                        index = messageList.indexOf(msg);
                        break;
                    }
                }
            }
        } else {
            myViewPager.setAdapter(new MyAdapter(getSupportFragmentManager(), picPathList));
            if (null != picPathList && !picPathList.isEmpty()) {
                // indexOf uses String equality and returns the first match, so duplicate paths
                // open on the earliest one.
                index = picPathList.indexOf(picPath);
            }
        }
        iv_scan.setVisibility(isChatMedia ? View.VISIBLE : View.GONE);
        // The adapter is set above, before this call, so the pager already knows its page count
        // when it moves to the index.
        myViewPager.setCurrentItem(index);
        iv_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String chatJid = messageBean.getChatJid();
                Intent intent = ChatFileActivity.newIntent(chatJid);
                ActivityTrans.startActivityRightIn(ImageGalleryActivity.this, intent);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 将结果转发给当前页的Fragment
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // getItem returns the fragment cached for the current position, which is the one
        // instantiateItem recorded for the visible page.
        MyAdapter myAdapter = ((MyAdapter) myViewPager.getAdapter());
        int currentItem = myViewPager.getCurrentItem();
        Fragment fragment = myAdapter.getItem(currentItem);
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Prefers a fragment the FragmentManager already holds under the tag "android:switcher:<pager
     * id>:<position>". For example, pager id 7 and position 2 give "android:switcher:7:2". If no
     * fragment has that tag, the newly built one is returned.
     */
    private Fragment instantiateFragment(int position, Fragment fragment) {
        if (myViewPager == null) {
            return fragment;
        }
        String name = "android:switcher:" + myViewPager.getId() + ":" + position;
        Fragment f = getSupportFragmentManager().findFragmentByTag(name);
        if (f != null) {
            return f;
        } else {
            return fragment;
        }
    }

    class MyAdapter extends FragmentStatePagerAdapter {
        /**
         * Live fragments by page position. instantiateItem and getItem add to it, and destroyItem
         * removes from it.
         */
        private SparseArray<Fragment> fragments = new SparseArray<>();
        private ArrayList<MessageBean> messageList;
        private ArrayList<String> path;

        /**
         * Unchecked cast. The list must hold MessageBean objects when MD5 is empty and String
         * paths otherwise.
         */
        public MyAdapter(FragmentManager fm, ArrayList<?> list) {
            super(fm);
            if (TextUtils.isEmpty(MD5)) {
                messageList = (ArrayList<MessageBean>) list;
            } else {
                path = (ArrayList<String>) list;
            }
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = fragments.get(position);
            if (fragment != null) {
                return fragment;
            }
            if (TextUtils.isEmpty(MD5)) {
                fragment = instantiateFragment(position, ImageGallerFragment.newInstance(messageList.get(position)));
            } else {
                fragment = instantiateFragment(position, ImageGallerFragment.newInstance(path.get(position),
                        MD5, userId));
            }
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            if (TextUtils.isEmpty(MD5)) {
                // A null list yields zero pages instead of failing.
                return null == messageList ? 0 : messageList.size();
            } else {
                return null == path ? 0 : path.size();
            }
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The superclass either creates the page through getItem or restores it from saved
            // state. Recording the result keeps the cache matched to what the pager actually
            // shows.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The entry is removed before the superclass destroys the page, so the cache no longer
            // lists it.
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }
    }
}
