/*
 * Wraps one inflated row, caching child lookups by id and offering chainable setters that fetch a
 * child and apply a text, image, color, size, visibility or background change. It also keeps the
 * context, the parent it was created in and the latest bind payloads, which the adapter sets
 * before each bind.
 */
package com.dalleto.webrtc.ui.adapter.common.holder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * recyclerView版本的ViewHolder
 */
public class ViewHolder extends RecyclerView.ViewHolder {
    //数据载体----局部刷新所用
    private List<Object> payloads;
    private Context mContext;
    /**
     * Maps a view id to the child found under the content view, so findViewById usually runs once
     * per id.
     */
    private SparseArray<View> sparseArray;
    //contentView,即item
    private View mContentView;

    private ViewGroup mParent;

    public ViewHolder(Context context, View view,ViewGroup parent) {
        super(view);
        mContext = context;
        mContentView = view;
        mParent = parent;
        sparseArray = new SparseArray<View>();
    }

    public List<Object> getPayloads() {
        return payloads;
    }

    public void setPayloads(List<Object> payloads) {
        this.payloads = payloads;
    }

    /**
     * 通过viewId获取控件
     * @param viewId
     * @param <T>
     * @return
     */
    public <T extends View> T getView (int viewId){
        // An id that is not found is stored as null and searched again on the next call, since a
        // null entry reads as a miss.
        View view = sparseArray.get(viewId);
        if(view == null){
            view = mContentView.findViewById(viewId);
            sparseArray.put(viewId,view);
        }
        // Unchecked cast: the type comes from the caller's variable, so an id of the wrong view
        // type fails with ClassCastException at the caller's assignment, not here.
        return (T) view;
    }

    public View getContentView() {
        return mContentView;
    }

    /**
     * Each setter returns this so calls chain, e.g. holder.setText(a, s).setVisible(b, View.GONE);
     * the id must exist in the row, or the lookup yields null.
     */
    public ViewHolder  setText(int viewId, String text){
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }
    public ViewHolder  setText(int viewId, SpannableString text){
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    public ViewHolder setImageResourse(int viewId, int drawableId){
        ImageView iv = getView(viewId);
        iv.setImageResource(drawableId);
        return this;
    }

    public ViewHolder setImageBitmap(int viewId, Bitmap bitmap){
        ImageView iv = getView(viewId);
        iv.setImageBitmap(bitmap);
        return this;
    }

    public ViewHolder setVisible(int viewId, int visibility){
        View view = getView(viewId);
        view.setVisibility(visibility);
        return this;
    }
    public ViewHolder setTextColor(int viewId, int color){
        TextView tv = getView(viewId);
        tv.setTextColor(color);
        return this;
    }

    public ViewHolder setBackgroundColor(int viewId, int color){
        View view = getView(viewId);
        view.setBackgroundColor(color);
        return this;
    }

    /**
     * The size is in scaled pixels, as TextView.setTextSize(float) expects.
     */
    public ViewHolder setTextSize(int viewId,float size){
        TextView tv = getView(viewId);
        tv.setTextSize(size);
        return this;
    }

    public ViewHolder setBackground(int viewId, Drawable drawable) {
        View view = getView(viewId);
        view.setBackground(drawable);
        return this;
    }

    public ViewGroup getmParent() {
        return mParent;
    }
    //获取Resources
    public Resources getResources(){
        return mContext.getResources();
    }
    public Context getmContext() {
        return mContext;
    }

    /**
     * Returns the text with leading and trailing whitespace removed, so "  ab " comes back as
     * "ab".
     */
    public String getText(int viewId){
        return ((TextView)getView(viewId)).getText().toString().trim();
    }

    public void setOnClickListener(int viewId, OnListener listener){
        View view = getView(viewId);
        // The lambda adapts the one-method OnListener to View.OnClickListener and replaces any
        // click listener already set on that child.
        view.setOnClickListener((v)->listener.onListener(v));
    }

    /**
     * 回调接口
     */
    public interface OnListener{
        void onListener(View v);
    }
}
