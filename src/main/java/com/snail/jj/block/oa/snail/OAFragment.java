/*
 * Hosts a single child page in R.id.oa_container, chosen from the cached ents list: an
 * EmptyFragment when EntCache has no entries, a ForeignOAFragment otherwise. The page is built in
 * onViewCreated and rebuilt on each CacheUpdateManager update while the view exists. Visibility
 * hints are passed down to whichever child is current.
 */
package com.snail.jj.block.oa.snail;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.contacts.ui.fragment.EmptyFragment;
import com.snail.jj.db.cache.EntCache;
import com.snail.jj.db.organi.test.EntsBean;
import com.snail.jj.listener.CacheUpdateManager;
import com.snail.jj.listener.OnCacheUpdateListener;

import java.util.ArrayList;

public class OAFragment extends Fragment implements OnCacheUpdateListener {
    /**
     * Current child page, replaced on each initPage and null until the first one runs.
     */
    private Fragment fragment;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_main_oa, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initPage();
        // Added after the first initPage and removed in onDestroyView, so cache updates only rebuild
        // a fragment whose view exists.
        CacheUpdateManager.getInstance().addListener(this);
    }

    @Override
    public void onDestroyView() {
        CacheUpdateManager.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        MyApplication.getInstance().getTidsLanguage();
        // Null before onViewCreated, so hints arriving before the first page is built are not
        // forwarded.
        if (fragment != null) {
            fragment.setUserVisibleHint(isVisibleToUser);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        CacheUpdateManager.getInstance().removeListener(this);
    }

    private void initPage() {

        ArrayList<EntsBean> list = EntCache.getInstance().getEntsList();

        // A null list counts as empty.
        if (list == null || list.isEmpty()) {
            fragment = EmptyFragment.newInstance(1);
        } else {
            fragment = ForeignOAFragment.newInstance();
        }


        // replace removes the previous child, so repeated cache updates leave one page;
        // commitAllowingStateLoss lets a rebuild go through even after the host's state was saved,
        // though that change is then not part of the saved state.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.oa_container, fragment)
                .commitAllowingStateLoss();
    }


    @Override
    public void onCacheUpdate() {
        initPage();
    }
}
