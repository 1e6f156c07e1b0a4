/*
 * Drives the list of running downloads: each row shows a file's type icon, name, progress bar,
 * downloaded and total size, and speed, plus a button that pauses or resumes the download.
 * Pressing the button flips the file's paused flag, zeroes its speed, asks the download service to
 * pause or resume that URL, and rebinds the list. The row holder also offers updateProgress and
 * pause, which repaint one row in place from a DownloadFile without rebinding the whole list. Each
 * row's plain tag carries its file URL, while the holder lives under a keyed tag.
 */
package com.snail.jj.block.oa.snail.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.oa.snail.bean.DownloadFile;
import com.snail.jj.download.StorageUtils;
import com.snail.jj.utils.CommonUtil;
import com.snail.jj.utils.ThemeUtils;

import java.util.List;

public class DownloadingListViewAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    private List<DownloadFile> datas;

    public DownloadingListViewAdapter(Context context, List<DownloadFile> datas) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = null;
        if (null == convertView) {
            view = inflater.inflate(R.layout.downloading_item, null);
            holder = new ViewHolder(view);
            // The holder is stored under a key because the plain tag is overwritten with the file
            // URL on every bind.
            view.setTag(R.id.downloading_url, holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag(R.id.downloading_url);
        }
        final DownloadFile file = datas.get(position);
        // Set again on every bind because a recycled row may still carry another file's URL.
        view.setTag(file.getFileUrl());
        holder.fileIcon.setImageDrawable(CommonUtil.getFileIconByExt(context, file.getFileExt()));
        holder.fileName.setText(file.getFileName());
        holder.fileDownloadingProgress.setProgress(file.getDownloadProgress());
        holder.fileDownloaded.setText(StorageUtils.size(file.getDownloadedSize()) + "/" + StorageUtils.size(file.getFileSize()));
        // Speed is shown as the raw number with a K/s suffix, e.g. 120 becomes "120K/s"; for a
        // paused file the text is replaced just below.
        holder.fileDownloadingSpeed.setText(file.getDownloadSpeed() + "K/s");

        //隐藏多选框
        holder.fileCheckBox.setVisibility(View.GONE);
        //显示操作按钮
        holder.operationButton.setVisibility(View.VISIBLE);
        // Paused rows show the start icon and the paused label instead of a speed, and active rows
        // show the pause icon.
        if (file.isPaused()) {
            holder.operationButton.setImageResource(ThemeUtils.getResuorceByAttr(context, R.attr.download_start));
            holder.fileDownloadingSpeed.setText(MyApplication.getInstance().getString(R.string.paused));
        } else {
            holder.operationButton.setImageResource(ThemeUtils.getResuorceByAttr(context, R.attr.download_pause));
        }
        // A new listener is set on every bind so the click acts on the file at this position, not
        // on a file the recycled row showed before.
        holder.operationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //更改下载状态
                file.setPaused(!file.isPaused());
                // Speed is zeroed on both pause and resume, so no old rate is shown until new
                // progress arrives.
                file.setDownloadSpeed(0);
                //将更改状态通知service
                Intent serviceIntent = new Intent("com.snail.service.ACTION_DOWNLOAD_SERVICE");
                serviceIntent.setPackage(MyApplication.getInstance().getPackageName());
                // The flag has already been flipped, so a file that is now paused sends type 3 and
                // a resumed one sends type 5, each with the file URL; the intent is limited to
                // this app's package.
                if (file.isPaused()) {
                    serviceIntent.putExtra("type", 3);
                    serviceIntent.putExtra("url", file.getFileUrl());
                    context.startService(serviceIntent);
                } else {
                    serviceIntent.putExtra("type", 5);
                    serviceIntent.putExtra("url", file.getFileUrl());
                    context.startService(serviceIntent);
                }
                // Rebinds all rows so the button icon and the speed text show the new state at
                // once.
                notifyDataSetChanged();
            }
        });

        return view;
    }

    public class ViewHolder {

        public ImageView fileIcon;
        public TextView fileName;
        public ProgressBar fileDownloadingProgress;
        public TextView fileDownloaded;
        public TextView fileDownloadingSpeed;
        public ImageView operationButton;
        public CheckBox fileCheckBox;

        /**
         * Stays false only when the holder was built from a null view, and then updateProgress and
         * pause do nothing.
         */
        private boolean isInited = false;

        public ViewHolder(View view) {
            if (view != null) {
                fileIcon = view.findViewById(R.id.file_icon);
                fileName = view.findViewById(R.id.file_name);
                fileDownloadingProgress = view.findViewById(R.id.file_downloading_progress);
                fileDownloaded = view.findViewById(R.id.file_downloaded);
                fileDownloadingSpeed = view.findViewById(R.id.file_downloading_speed);
                operationButton = view.findViewById(R.id.file_button);
                fileCheckBox = view.findViewById(R.id.file_delete_checkbox);
                isInited = true;
            }
        }

        /**
         * Repaints progress, speed, sizes and the pause icon of an active download; a paused file
         * is left alone so its paused label stays.
         */
        public void updateProgress(DownloadFile f) {

            if (!isInited) {
                return;
            }

            if (f.isPaused()) {
                return;
            }

            fileDownloadingProgress.setProgress(f.getDownloadProgress());
            fileDownloadingSpeed.setText(f.getDownloadSpeed() + "K/s");
            fileDownloaded.setText(StorageUtils.size(f.getDownloadedSize()) + "/" + StorageUtils.size(f.getFileSize()));
            operationButton.setImageResource(ThemeUtils.getResuorceByAttr(context, R.attr.download_pause));

        }

        /**
         * Switches the row to the start icon and the paused label, but only if the file is already
         * marked paused.
         */
        public void pause(DownloadFile f) {
            if (!isInited) {
                return;
            }

            if (f.isPaused()) {
                operationButton.setImageResource(ThemeUtils.getResuorceByAttr(context, R.attr.download_start));
                fileDownloadingSpeed.setText(MyApplication.getInstance().getString(R.string.paused));
            }

        }

    }
}
