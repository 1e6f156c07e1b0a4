/*
 * Fragment that shows a placeholder image and message for an empty screen. One of two image and
 * text pairs is picked by the kind passed to newInstance or the int constructor; the no-argument
 * constructor leaves kind 0.
 */
package com.snail.jj.block.contacts.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.snail.jj.R;
import com.snail.jj.widget.fonts.FontTextView;

public class EmptyFragment extends Fragment {
	private int mKind = 0;//0,暂无表单，其他，暂无数据 ;
	public EmptyFragment() {

	}

	@SuppressLint("ValidFragment")
	public EmptyFragment(int kind) {
		mKind = kind;
	}

	public static EmptyFragment newInstance(int kind) {
		return new EmptyFragment(kind);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_empty, container, false);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageView2);
		FontTextView tv_empty = (FontTextView) view.findViewById(R.id.tv_empty);
		// Kind 0 gives the no_form image with oa_empty text; any other value, such as 1 or -1,
		// gives empty with com_empty.
		imageView.setImageResource(mKind == 0 ? R.drawable.no_form : R.drawable.empty);
		tv_empty.setText(mKind == 0 ? R.string.oa_empty : R.string.com_empty);
		return view;
	}
}
