/*
 * Generic RecyclerView adapter base that inflates either one fixed layout or, in multi-type mode,
 * the layout at index viewType of a supplied list, and hands each bound row to a subclass convert
 * method. Binding also installs row click, double-click and long-click handlers that forward to
 * one shared OnItemClickListener, and setOnItemChildClick routes child-view clicks through that
 * same listener. Holders are created non-recyclable and switched back to recyclable once bound.
 * addViewByParent moves a view into a container, clearing both its old parent and the container
 * first so the container ends up holding only that view.
 */
package com.dalleto.webrtc.ui.adapter.common;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalleto.webrtc.ui.adapter.common.holder.ViewHolder;
import com.dalleto.webrtc.utils.helper.LoggerHelper;

import java.util.List;

/**
 * recyclerView的适配器抽象类
 */
public abstract class CommAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    private Context mContext;
    private List<T> data;
    /**
     * Read by every row's handlers at click time, so setting it after rows are bound still takes
     * effect; while it is null, row clicks do nothing.
     */
    private OnItemClickListener listener = null;
    //布局
    private int layout_ID;
    //多种布局时，按viewType取用的布局列表
    private List<Integer> list_layout = null;
    /**
     * Captured from the parent in onCreateViewHolder, so it stays null until the first holder is
     * created.
     */
    private RecyclerView.LayoutManager layoutManager;
    //一个recyclerView,是否包含多种布局
    private Boolean isMoreType;

    /**
     * The second of two row clicks within 500 ms reports itemDoubleClick instead of itemClick,
     * while the first of them still reports itemClick.
     */
    public interface OnItemClickListener{
        void itemClick(View view,int position);
        void itemLongClick(View view,int position);
        void itemDoubleClick(View view,int position);
        void itemChildClick(View view, int position, int viewId);
    }

    /**
     * 回调函数
     */
    public interface ViewLoadedListener {
        void onLoaded(String id, SurfaceView view);
    }

    /**
     * Single-layout mode: every row inflates layout_ID whatever its viewType.
     */
    public CommAdapter(Context mContext, List<T> data, int layout_ID) {
        this.mContext = mContext;
        this.data = data;
        this.layout_ID = layout_ID;
        isMoreType = false;
    }

    /**
     * Multi-layout mode: viewType is used directly as the index into list_layout, so a subclass
     * must return valid indexes from getItemViewType; RecyclerView's default type 0 picks the
     * first layout.
     */
    public CommAdapter(Context mContext, List<T> data,List<Integer> list_layout) {
        this.mContext = mContext;
        this.data = data;
        this.list_layout = list_layout;
        isMoreType = true;
    }
    // 创建ViewHolder
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = null;
        Log.i(getClass().getSimpleName(), "-------------------------onCreateViewHolder---------------------------");
        // Only a RecyclerView parent supplies a layout manager; any other parent leaves the one
        // captured earlier in place.
        if(parent instanceof RecyclerView){
            layoutManager = ((RecyclerView) parent).getLayoutManager();
        }
        if(isMoreType){
            // 设置不同的布局
            viewHolder = new ViewHolder(mContext, LayoutInflater.from(mContext).inflate(list_layout.get(viewType), parent, false),parent);
        }else{
            viewHolder = new ViewHolder(mContext, LayoutInflater.from(mContext).inflate(layout_ID,parent,false),parent);
        }
        //设置不复用，避免数据混乱
        viewHolder.setIsRecyclable(false);
        return viewHolder;
    }



    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Payloads are stored on the holder before delegating to the full bind, so convert can
        // check holder.getPayloads() for a partial refresh; an empty list means a full rebind.
        holder.setPayloads(payloads);
        onBindViewHolder(holder, position);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
        Log.i(getClass().getSimpleName(), "-------------------------onViewAttachedToWindow---------------------------" + holder.getAdapterPosition());
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        Log.i(getClass().getSimpleName(), "-------------------------onViewDetachedFromWindow---------------------------" + holder.getAdapterPosition());
    }

    // 绑定ViewHolder
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        //绑定时恢复为可复用
        holder.setIsRecyclable(true);
        // In multi-type mode the view type is passed on as its decimal string, e.g. type 2 becomes
        // "2".
        if(isMoreType) {
            convert(holder, data.get(position), position,getItemViewType(position)+"");
        }else{
            convert(holder, data.get(position), position);
        }
        //父容器设置点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            //双击时间间隔
            private final long DOUBLE_TIME = 500;
            //上一次点击时间
            private long lastClickTime = 0;
            // The click timing lives in this listener instance, which each bind replaces, so a
            // rebind resets it.
            @Override
            public void onClick(View v) {
                if(listener != null){
                    long currentClickTime=System.currentTimeMillis();
                    // Example: clicks at 10,000 ms and 10,300 ms are 300 ms apart, under 500, so
                    // the second reports itemDoubleClick; a third at 10,900 ms is 600 ms after the
                    // last and reports itemClick.
                    if(currentClickTime - lastClickTime < DOUBLE_TIME){
                        listener.itemDoubleClick(v,position);
                    }else{
                        listener.itemClick(v,position);
                    }
                    lastClickTime = currentClickTime;
                }
            }
        });
        //父容器设置长点击事件
        holder.itemView.setOnLongClickListener(view -> {
            if(listener !=null){
                listener.itemLongClick(view,position);
            }
            // Returning true consumes the long press even when no listener is set, so no ordinary
            // click follows it.
            return true;
        });
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    //子view设置点击事件
    protected void setOnItemChildClick(ViewHolder holder, int position, int viewID){
        // Replaces any click listener already on that child; the position is fixed at the value
        // passed in, and viewID is reported back so one callback can tell children apart.
        holder.setOnClickListener(viewID, (view) -> {
            if(listener !=null){
                listener.itemChildClick(view,position,viewID);
            }
        });
    }


    /**
     * Called only in single-layout mode, while the other overload is called only in multi-type
     * mode, so a subclass needs a real body just for the mode it uses.
     */
    protected abstract void convert(ViewHolder holder, T data, int position);
    protected abstract void convert(ViewHolder holder, T data, int position,String viewType);

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * 添加view
     * @param view
     */
    public void addViewByParent(ViewGroup croup_parent,View view){
        //这里仅是为了移除已经存在上一个可用窗口
        ViewGroup parent = (ViewGroup)view.getParent();
        // All children of the view's current parent are removed, not only this view, which
        // detaches it so addView below does not fail with an IllegalStateException for a view that
        // already has a parent.
        if(parent != null && parent.getChildCount() > 0){
            parent.removeAllViews();
        }
        // Clearing the target first leaves the added view as its only child.
        if(croup_parent != null && croup_parent.getChildCount() > 0){
            croup_parent.removeAllViews();
        }
        LoggerHelper.getInstance().log(Log.DEBUG,this.getClass().getSimpleName(),"添加控件------");
        // Existing params are reused only when they are RelativeLayout.LayoutParams; either way the
        // view fills the target.
        ViewGroup.LayoutParams existingParams = view.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams = existingParams instanceof RelativeLayout.LayoutParams
                ? (RelativeLayout.LayoutParams) existingParams : null;
        if(layoutParams != null){
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        }else{
            layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
        }
        croup_parent.addView(view,layoutParams);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * 点击回调
     * @param listener
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener =listener;
    }

    /**
     * Uses List.get, so a position outside the data list throws IndexOutOfBoundsException.
     */
    protected T getDataItem(int position){
        return data.get(position);
    }

    /**
     * Returns the same list passed to the constructor; changes to it show up only after a matching
     * notify call on the adapter.
     */
    public List<T> getDatas() {
        return data;
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public OnItemClickListener getListener() {
        return listener;
    }
}
