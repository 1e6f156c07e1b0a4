/*
 * Binds a list of FileItem entries to rows that show an icon, the file name and a checkbox. The
 * list passed to the constructor is held as is and read on every getView. The adapter does not
 * write checkbox changes back to the item; it forwards them, together with the item, to the
 * OnFileCheckListener set from outside.
 */
package com.snail.jj.block.oa.snail.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.block.oa.snail.bean.FileItem;
import com.snail.jj.utils.CommonUtil;

import java.util.List;

public class FileListViewAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<FileItem> datas;
    private OnFileCheckListener onFileCheckListener;

    public FileListViewAdapter(Context context, List<FileItem> datas) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.datas = datas;
    }

    private boolean isShowCheckBox = false;

    @Override
    public int getCount() {
        return datas.size();
    }

    public void setOnFileCheckListener(OnFileCheckListener onFileCheckListener) {
        this.onFileCheckListener = onFileCheckListener;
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
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.file_list_item, null);
            holder = new ViewHolder();
            holder.fileIcon = (ImageView) convertView.findViewById(R.id.file_icon);
            holder.fileName = (TextView) convertView.findViewById(R.id.file_name);
            holder.fileCheckBox = (CheckBox) convertView.findViewById(R.id.file_checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final FileItem fileItem = datas.get(position);
        Drawable drawable;
        // Directories always get the folder icon; other entries get an icon chosen from their
        // extension.
        if (fileItem.getFile().isDirectory()) {
            drawable = context.getResources().getDrawable(R.drawable.file_icon_folder);
        } else {
            drawable = CommonUtil.getFileIconByExt(context, fileItem.getFileExt());
        }
        holder.fileIcon.setImageDrawable(drawable);

        holder.fileName.setText(fileItem.getFile().getName());
        // The checkbox starts out visible only for regular files, so directories never get one.
        holder.fileCheckBox.setVisibility(fileItem.getFile().isFile() ? View.VISIBLE : View.GONE);
        String ext = fileItem.getFileExt();
        // Entries with one of these extensions, or with an empty extension, also lose the checkbox
        // even when they are regular files.
        if ("exe".equals(ext) || "cmd".equals(ext) || "asp".equals(ext)
                || "inc".equals(ext) || "aspx".equals(ext) || "bat".equals(ext)
                || "js".equals(ext) || "vbs".equals(ext) || "config".equals(ext)
                || "".equals(ext)) {
            holder.fileCheckBox.setVisibility(View.GONE);
        }
        // The old listener is removed first, so that setChecked restoring this item's state on a
        // recycled row does not report a change for the item the row showed before.
        holder.fileCheckBox.setOnCheckedChangeListener(null);
        holder.fileCheckBox.setChecked(fileItem.isChecked());

        // Stores the FileItem on the row under R.id.file_name, apart from the ViewHolder tag, so
        // click handlers can read it from the view.
        convertView.setTag(R.id.file_name, fileItem);
        holder.fileCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When no listener is set, checkbox changes are dropped.
                if (FileListViewAdapter.this.onFileCheckListener != null) {
                    FileListViewAdapter.this.onFileCheckListener.onFileCheckListener(buttonView, fileItem);
                }
            }
        });
        return convertView;
    }

    public boolean isShowCheckBox() {
        return isShowCheckBox;
    }

    public void setShowCheckBox(boolean showCheckBox) {
        isShowCheckBox = showCheckBox;
    }

    public class ViewHolder {
        ImageView fileIcon;
        TextView fileName;
        CheckBox fileCheckBox;
    }

    /**
     * Receives the checkbox that changed and the FileItem of its row.
     */
    public interface OnFileCheckListener {
        void onFileCheckListener(View view, FileItem item);
    }
}
