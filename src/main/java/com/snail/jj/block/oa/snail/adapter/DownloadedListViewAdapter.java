/*
 * Renders finished downloads by reusing the downloading row layout and its ViewHolder. It hides
 * the progress bar, the operation button and the check box. It puts the formatted file size and
 * the download time into the text views named for the downloaded amount and the speed.
 */
package com.snail.jj.block.oa.snail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.snail.jj.R;
import com.snail.jj.block.oa.snail.bean.DownloadFile;
import com.snail.jj.download.StorageUtils;
import com.snail.jj.utils.CommonUtil;

import java.util.List;

/**
 * 已下载完成的文件：同一行布局，显示大小和下载时间，没有进度和操作按钮
 */
public class DownloadedListViewAdapter extends DownloadingListViewAdapter {

    public DownloadedListViewAdapter(Context context, List<DownloadFile> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.downloading_item, null);
            holder = new ViewHolder(view);
            // The holder goes under a keyed tag because the plain tag is overwritten with the file
            // URL on every bind.
            view.setTag(R.id.downloading_url, holder);
        } else {
            holder = (ViewHolder) view.getTag(R.id.downloading_url);
        }
        DownloadFile file = (DownloadFile) getItem(position);
        // Reset on each bind so that a recycled row carries the URL of the file it now shows.
        view.setTag(file.getFileUrl());
        holder.fileIcon.setImageDrawable(CommonUtil.getFileIconByExt(parent.getContext(), file.getFileExt()));
        holder.fileName.setText(file.getFileName());
        // These views are hidden on every bind because a recycled row comes back with whatever
        // visibility it last had.
        holder.fileDownloadingProgress.setVisibility(View.GONE);
        holder.fileDownloaded.setText(StorageUtils.size(file.getFileSize()));
        // For finished files the speed view shows the download time string as it is stored.
        holder.fileDownloadingSpeed.setText(file.getDownloadTime());
        holder.operationButton.setVisibility(View.GONE);
        holder.fileCheckBox.setVisibility(View.GONE);
        return view;
    }
}
