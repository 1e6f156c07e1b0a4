/*
 * Sets per-item spacing for the video-meeting grid, picking a scheme by the RecyclerView's layout
 * manager type: gallery, horizontal paging or floating layout; any other manager leaves the zero
 * offsets set by super.
 */
package com.dalleto.webrtc.ui.adapter.common.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalleto.webrtc.R;
import com.dalleto.webrtc.ui.adapter.layoutmanager.FloatLayoutCommonManager;
import com.dalleto.webrtc.ui.adapter.layoutmanager.GalleryLayoutManager;
import com.dalleto.webrtc.ui.adapter.layoutmanager.HorizontalPageLayoutManager;

/**
 * 视频会议视窗的----间距线
 */
public class EvenItemDecoration extends RecyclerView.ItemDecoration {

    private int space;  //空间大小

    public EvenItemDecoration(int space){
        this.space = space;
    }


    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        if(layoutManager instanceof GalleryLayoutManager){
            // -1 means the view has no adapter position, e.g. while it is being removed; it gets
            // side padding only.
            if (position==-1){
                outRect.left = outRect.right = space;
            }else {
                if (position==0){
                    // With space 20, item 0 gets left 20 and right 10, and every later item left
                    // 10 and right 20, so items 0 and 1 sit 20 apart.
                    outRect.right = (outRect.left = space)/2;
                }else {
                    outRect.left = space/2;
                    outRect.right = space;
                }
                outRect.top = space;
                outRect.bottom = space/2;
            }

        }else if (layoutManager instanceof HorizontalPageLayoutManager){
            //横向滚动分页样式
            if(((HorizontalPageLayoutManager) layoutManager).getColumns() == 1){
                // A single column gets no offsets at all.
                return;
            }
            // Parity assumes two columns: with space 20, even positions (left cell) get left 20
            // and right 10, odd ones (right cell) left 10 and right 20, giving 20 between the
            // cells.
            if(position % 2 == 0){
                outRect.right = (outRect.left = space) / 2;
            }else{
                outRect.left = space / 2;
                outRect.right = space;
            }
            outRect.bottom = space;
        }else if(layoutManager instanceof FloatLayoutCommonManager){
            // The item at position 0 gets no margin; every other item gets the same
            // dimension-resource gap on all four sides.
            if(position > 0){
                int item_space = parent.getResources().getDimensionPixelOffset(R.dimen.video_meetting_surface_gallery_space);
                outRect.left = item_space;
                outRect.right = item_space;
                outRect.top = item_space;
                outRect.bottom = item_space;
            }
        }
    }
}
