/*
 * Backs a ListView of one thread's posts. addItems fills the shared list and records the thread
 * and forum ids that later reply, agree and report actions send along. getView binds each post's
 * header, then initContent builds one child view per message part plus an optional quote block,
 * and initClick attaches a listener bound to that row's position. Text parts pass through
 * highLightNums, which turns emails, URLs and 7 to 13 digit numbers into clickable spans whose
 * taps open dialogs handled by MyLinkClickListener. An agree tap calls the service, and on success
 * operateData bumps the matching post's count and redraws.
 */
package com.snail.jj.block.snailbar;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.snail.http.api.server.BBSService;
import com.snail.http.base.ResultSubscriber;
import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.oa.snail.ui.WebViewActivity;
import com.snail.jj.block.snailbar.bean.BarAgreeResult;
import com.snail.jj.block.snailbar.bean.BarAttachBean;
import com.snail.jj.block.snailbar.bean.BarDetailItem;
import com.snail.jj.utils.AvatarUtils;
import com.snail.jj.utils.CustomDialog;
import com.snail.jj.utils.FaceUtils;
import com.snail.jj.utils.FormatTools;
import com.snail.jj.utils.Logger;
import com.snail.jj.utils.StringUtil;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.xmpp.bean.MessageBean;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 蜗牛吧帖子详情列表Adapter
 * 
 */
public class BarDetailAdapter extends BaseAdapter {

	/**
	 * Used to inflate views, build dialogs, show toasts, start screens and create the service
	 * subscribers.
	 */
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Thread and forum ids, overwritten on every addItems call and read later by reply, agree and
	 * report actions.
	 */
	private String mTid;
	private String mFid;

	public BarDetailAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Posts in display order; position 0 is handled as the thread's own post by toSupport and
	 * doReply.
	 */
	private List<BarDetailItem.MainBean.ListBean> mListBean = new ArrayList<BarDetailItem.MainBean.ListBean>();

	/**
	 * The ids are stored before the empty check, so a null or empty page still updates them but
	 * leaves the list and views alone. isClear true replaces the content; false appends the page
	 * after the existing posts.
	 */
	public void addItems(List<BarDetailItem.MainBean.ListBean> listBean, String tid, String fid, boolean isClear) {
		mTid = tid;
		mFid = fid;
		if (null == listBean || listBean.isEmpty()) {
			return;
		}
		if (isClear) {
			this.mListBean.clear();
		}
		this.mListBean.addAll(listBean);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mListBean.size();
	}

	@Override
	public BarDetailItem.MainBean.ListBean getItem(int position) {
		return mListBean.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			// Inflated without a parent; the holder below caches the child lookups so recycled
			// rows skip findViewById.
			convertView = mInflater.inflate(R.layout.bar_subject_item, null);
			vh = new ViewHolder();
			vh.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			vh.tv_floor = (TextView) convertView.findViewById(R.id.tv_floor);
			vh.iv_reply = (ImageView) convertView.findViewById(R.id.iv_reply);
			vh.tv_reply = (TextView) convertView.findViewById(R.id.tv_reply);
			vh.iv_agree = (ImageView) convertView.findViewById(R.id.iv_agree);
			vh.tv_agree = (TextView) convertView.findViewById(R.id.tv_agree);
			vh.iv_more = (ImageView) convertView.findViewById(R.id.iv_more);
			vh.ll_item_content = (LinearLayout) convertView.findViewById(R.id.ll_item_content);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		BarDetailItem.MainBean.ListBean item = getItem(position);
		AvatarUtils.showSnailBarAvatar(item.avatar,item.gender,vh.iv_head);
		vh.tv_name.setText(item.nickname);
		// The raw dateline is first turned into a long time value, which formatBarDate then
		// renders for display.
		long time = FormatTools.getInstance().formatTimeDate(item.dateline);
		vh.tv_time.setText(FormatTools.getInstance().formatBarDate(time).toString());
		vh.tv_floor.setText(item.floor);
		vh.tv_agree.setText(String.valueOf(item.recommendcount));

		// INVISIBLE rather than GONE keeps the icon's space, so the header layout stays the same
		// whether or not reporting is allowed.
		vh.iv_more.setVisibility(item.reportauthority ? View.VISIBLE : View.INVISIBLE);

		// The content area is rebuilt on every bind because a recycled row may still hold another
		// post's parts.
		initContent(vh.ll_item_content, position);
		// A new listener is made on each bind so the captured position matches the post now shown
		// in this row.
		initClick(vh, position);
		return convertView;
	}

	/**
	 * Position 0 uses the subject-agree call and every other position the floor-agree call, both
	 * with the thread id and the post's pid; both results go to operateData.
	 */
	private void toSupport(final int position) {
		if (position == 0) {
			BBSService.getSubjectAgree(mTid, getItem(position).pid, new ResultSubscriber<BarAgreeResult>(mContext) {
				@Override
				public void onSuccess(BarAgreeResult barAgreeResult) {
					operateData(barAgreeResult);
				}
			});
		} else {
			BBSService.getFloorAgree(mTid, getItem(position).pid, new ResultSubscriber<BarAgreeResult>(mContext) {
				@Override
				public void onSuccess(BarAgreeResult barAgreeResult) {
					operateData(barAgreeResult);
				}
			});
		}
	}

	/**
	 * A null result does nothing. Otherwise, on success the first post whose pid equals the
	 * returned pid gains one recommendation and the list redraws; the server message is toasted
	 * whether the request succeeded or not.
	 */
	private void operateData(BarAgreeResult result) {
		if (result != null) {
			if (result.Variables.success) {
				for (BarDetailItem.MainBean.ListBean listBean : mListBean) {
					if (result.Variables.pid.equals(listBean.pid)) {
						listBean.recommendcount += 1;
						notifyDataSetChanged();
						break;
					}
				}
			}
			ToastUtil.getInstance().showToastBottom(mContext, result.Variables.msg);
		}
	}

	/**
	 * The position itself is sent as the reply extra. Only replies to a floor (position above 0)
	 * also carry the post being answered; a reply at position 0 gets only the ids.
	 */
	public void doReply(int position) {
		Intent intent = new Intent(mContext, BarWriteActivity.class);
		intent.putExtra("intent_extra_int_reply", position);
		intent.putExtra("intent_extra_int_fid", mFid);
		intent.putExtra("intent_extra_int_tid", mTid);
		if (position > 0){
			intent.putExtra("intent_extra_reply_item",getItem(position));
		}
		ActivityTrans.startActivityRightIn(mContext, intent);
	}

	/**
	 * If the post or its message list is null, the NullPointerException is caught and logged, and
	 * the method returns before clearing, so the container keeps whatever views it had.
	 */
	private void initContent(LinearLayout ll_item_content, int position) {
		int length = 0;
		try {
			length = getItem(position).message.size();
		} catch (NullPointerException e) {
			Logger.e("BarDetailAdapter", "Rowan:蜗牛吧-获取Detail信息失败！");
			return;
		}

		ll_item_content.removeAllViews();
		for (int i = 0; i < length; i++) {
			View view_sub = mInflater.inflate(R.layout.bar_subject_item_content, null);
			// Detaches the new view from any parent before it is added to the container.
			checkParent(view_sub);
			final BarAttachBean bean = getItem(position).message.get(i);
			// Type 1 shows text, 2 an image with a caption, 3 an attachment row; any other type
			// still adds an inflated sub-view with none of these parts made visible.
			switch (bean.type) {
			case 1:
				TextView tv_content = (TextView) view_sub.findViewById(R.id.tv_content);
				tv_content.setVisibility(View.VISIBLE);
				SpannableString spannableString = FaceUtils.getInstace().formatContent(bean.content, mContext);
				// A fresh MessageBean is handed in; a URL tap writes the link into it before it is
				// sent to the web view.
				SpannableString stringBuilder = highLightNums(spannableString, new MessageBean());
				// Without a link movement method the ClickableSpans set by highLightNums would not
				// receive taps.
				tv_content.setMovementMethod(LinkMovementMethod.getInstance());
				tv_content.setText(stringBuilder);
				break;
			case 2:
				ImageView iv_image = (ImageView) view_sub.findViewById(R.id.iv_content);
				TextView tv_hint = (TextView) view_sub.findViewById(R.id.tv_hint);
				iv_image.setVisibility(View.VISIBLE);
				tv_hint.setVisibility(View.VISIBLE);
				// The picture is loaded through the avatar helper with 0 as the gender argument.
				AvatarUtils.showSnailBarAvatar(bean.content,0,iv_image);
				tv_hint.setText(bean.desc);
				break;
			case 3:
				final View rl_attach = view_sub.findViewById(R.id.rl_attach);
				rl_attach.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping an attachment only toasts the part's content string.
						ToastUtil.getInstance().showToastBottom(mContext, bean.content);
					}
				});
				rl_attach.setVisibility(View.VISIBLE);
				TextView tv_name = (TextView) view_sub.findViewById(R.id.tv_attach_name);
				TextView tv_size = (TextView) view_sub.findViewById(R.id.tv_attach_size);
				tv_name.setText(bean.desc);
				tv_size.setText(bean.filesize);
				break;
			default:
				break;
			}
			ll_item_content.addView(view_sub);
		}
		// The quote block is added only when the quote list has exactly two entries: index 0
		// becomes the title and index 1 the quoted text.
		if (getItem(position).quote != null && 2 == getItem(position).quote.size()) {
			View view_reply = mInflater.inflate(R.layout.bar_subject_item_reply, null);
			checkParent(view_reply);
			TextView tv_reply_title = (TextView) view_reply.findViewById(R.id.tv_reply_title);
			TextView tv_reply_content = (TextView) view_reply.findViewById(R.id.tv_reply_content);
			tv_reply_title.setText(getItem(position).quote.get(0));
			tv_reply_content.setText(getItem(position).quote.get(1));
			ll_item_content.addView(view_reply);
		}
	}

	/**
	 * When the view already has a parent, every child of that parent is removed without a layout
	 * pass.
	 */
	private void checkParent(View view) {
		ViewGroup parent = (ViewGroup) view.getParent();
		if (null != parent) {
			parent.removeAllViewsInLayout();
		}
	}

	/**
	 * All five action views share one listener, which tells them apart by view id.
	 */
	private void initClick(ViewHolder vh, int position) {
		MyClickListener l = new MyClickListener(position);
		vh.iv_reply.setOnClickListener(l);
		vh.tv_reply.setOnClickListener(l);
		vh.iv_agree.setOnClickListener(l);
		vh.tv_agree.setOnClickListener(l);
		vh.iv_more.setOnClickListener(l);
	}

	private class MyClickListener implements View.OnClickListener {
		int mPosition;

		public MyClickListener(int pos) {
			this.mPosition = pos;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_reply:
			case R.id.tv_reply:
				doReply(mPosition);
				break;
			case R.id.iv_agree:
			case R.id.tv_agree:
				toSupport(mPosition);
				break;
			case R.id.iv_more:
				// Reuses the email dialog layout, relabels its first button as the report option,
				// and opens the report screen with fid, tid and the tapped post's pid.
				final Dialog dialog = CustomDialog.getInstance().initEmailDialog(mContext);
				TextView tv_email = (TextView) dialog.findViewById(R.id.phonefrom_email);
				tv_email.setText(R.string.bar_detail_subject_more);
				TextView tv_cancle = (TextView) dialog.findViewById(R.id.phonefrom_cancle);
				tv_email.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Intent intent = new Intent(mContext, BarReportActivity.class);
						intent.putExtra(BarReportActivity.REPORT_FID, mFid);
						intent.putExtra(BarReportActivity.REPORT_TID, mTid);
						intent.putExtra(BarReportActivity.REPORT_PID, getItem(mPosition).pid);
						ActivityTrans.startActivityRightIn(mContext,intent);
					}
				});
				tv_cancle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Caches a row's child views; stored as the row's tag and read back when the row is recycled.
	 */
	private class ViewHolder {
		private ImageView iv_head;
		private TextView tv_name;
		private TextView tv_time;
		private TextView tv_floor;
		private ImageView iv_reply;
		private TextView tv_reply;
		private ImageView iv_agree;
		private TextView tv_agree;
		private ImageView iv_more;
		private LinearLayout ll_item_content;

	}

	/**
	 * Uses the application context for the clipboard and puts the value in as plain text with a
	 * null label.
	 */
	private void copyItem(String value) {
		// 得到剪贴板管理器
		ClipboardManager cmb = (ClipboardManager) MyApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setPrimaryClip(ClipData.newPlainText(null, value));
	}

	/**
	 * Both buttons share one listener: the email button opens a mail composer for the value and
	 * cancel only closes the dialog.
	 */
	private void initEmailDialog(String value) {
		Dialog dialog = CustomDialog.getInstance().initEmailDialog(mContext);
		TextView tv_email = (TextView) dialog.findViewById(R.id.phonefrom_email);
		TextView tv_cancle = (TextView) dialog.findViewById(R.id.phonefrom_cancle);
		MyLinkClickListener l = new MyLinkClickListener(dialog, value);
		tv_email.setOnClickListener(l);
		tv_cancle.setOnClickListener(l);
		dialog.show();
	}

	/**
	 * Relabels the list dialog's four buttons as call, add to contacts, copy and cancel, all
	 * sharing one listener that carries the tapped number.
	 */
	private void initNumDialog(String value) {
		Dialog dialog = CustomDialog.getInstance().initListDialog(mContext);
		TextView tv_camara = (TextView) dialog.findViewById(R.id.phonefrom_camara);
		TextView tv_pic = (TextView) dialog.findViewById(R.id.phonefrom_pic);
		TextView tv_link = (TextView) dialog.findViewById(R.id.chat_detail_link);
		TextView tv_cancle = (TextView) dialog.findViewById(R.id.phonefrom_cancle);

		tv_link.setVisibility(View.VISIBLE);
		tv_camara.setText(R.string.chat_detail_num_dialog_call);
		tv_pic.setText(R.string.chat_detail_num_dialog_add);
		tv_link.setText(R.string.chat_detail_num_dialog_copy);
		tv_cancle.setText(R.string.chat_detail_num_dialog_cancel);

		MyLinkClickListener l = new MyLinkClickListener(dialog, value);
		tv_camara.setOnClickListener(l);
		tv_pic.setOnClickListener(l);
		tv_link.setOnClickListener(l);
		tv_cancle.setOnClickListener(l);
		dialog.show();
	}

	/**
	 * Holds the dialog and the tapped value; after any branch the dialog is dismissed, so cancel
	 * needs no case of its own.
	 */
	private class MyLinkClickListener implements View.OnClickListener {

		Dialog mDialog;
		String valueStr;

		public MyLinkClickListener(Dialog d, String value) {
			valueStr = value;
			mDialog = d;
		}

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.phonefrom_camara:
				// ACTION_DIAL opens the dialer with the number filled in; no call is placed.
				Uri uri = Uri.parse("tel:" + valueStr);
				intent = new Intent(Intent.ACTION_DIAL, uri);
				ActivityTrans.startActivityRightIn(mContext, intent);
				break;
			case R.id.phonefrom_pic:
				// Opens the contact insert screen with the number prefilled as the phone field.
				intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
				intent.setType("vnd.android.cursor.dir/contact");
				intent.putExtra(ContactsContract.Intents.Insert.PHONE, valueStr);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				ActivityTrans.startActivityRightIn(mContext, intent);
				break;
			case R.id.phonefrom_email:
				intent = new Intent(Intent.ACTION_SENDTO);
				intent.setData(Uri.parse("mailto:" + valueStr));
				// Without an app that handles mailto links, ActivityNotFoundException is caught
				// and a toast is shown instead.
				try {
					mContext.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					ToastUtil.getInstance().showToastBottom(mContext,R.string.chat_detail_no_email_error);
				}
				break;
			case R.id.chat_detail_link:
				copyItem(valueStr);
				break;
			case R.id.rl_outside:
				break;
			}
			if (mDialog != null) {
				mDialog.dismiss();
			}
		}
	}

	/**
	 * Start and end offsets into the whole text, with end one past the last character, for a span
	 * already linked in the current snippet.
	 */
	class Range {
		int start;
		int end;
	}

	/**
	 * Splits the text into snippets and, in each, links emails first, then URLs, then digit runs,
	 * so later kinds are checked against earlier ones. Span offsets come from indexOf over the
	 * whole text, meaning the first place the matched string appears (for numbers, at or after
	 * index).
	 */
	private SpannableString highLightNums(SpannableString spannableString, final MessageBean tempMsg) {

		// 加载匹配模式
		Pattern pattern = Pattern.compile("[0-9]{7,13}");
		// Email
		Pattern pattern_email = Pattern.compile("([a-zA-Z0-9]|[_])+@([a-zA-Z0-9_-])+(\\.[a-zA-Z0-9_-]{2,}){1,}");
		String contentText = spannableString.toString();
		// Records every linked range of the current snippet, of any kind; it is cleared per
		// snippet, so overlap is only tested inside one snippet.
		ArrayList<Range> emailPositions = new ArrayList<Range>();
		String[] snippets = contentText.split("(。|，|？|！| |～)");
		// Search start for number offsets, carried across snippets and moved past each number that
		// gets linked.
		int index = 0;
		for (String snippet : snippets) {
			emailPositions.clear();

			Matcher matcher_email = pattern_email.matcher(snippet);
			while (matcher_email.find()) {
				final String linkText = matcher_email.group();
				Range Range_Email = new Range();
				Range_Email.start = contentText.indexOf(linkText);
				Range_Email.end = contentText.indexOf(linkText) + linkText.length();
				emailPositions.add(Range_Email);
				// 高亮处理
				spannableString.setSpan(new ClickableSpan() {

					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(mContext.getResources().getColor(R.color.main_tab_normal)); // 设置文本颜色
						ds.setUnderlineText(true); // 设置下划线
					}

					@Override
					public void onClick(View widget) {
						initEmailDialog(linkText);
					}
				}, contentText.indexOf(linkText.toString()), contentText.indexOf(linkText) + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			// URL
			Range range;
			boolean overlap;
			// url不能被email遮盖
			Matcher m = StringUtil.CCY_URL.matcher(snippet);
			while (m.find()) {
				final String linkText = m.group();
				range = new Range();
				range.start = contentText.indexOf(linkText);
				range.end = contentText.indexOf(linkText) + linkText.length();
				// 判断是否被email遮盖
				overlap = false;
				for (Range range_email : emailPositions) {
					// A candidate overlaps when its start or end lies strictly inside a recorded
					// range. Example: email [5,15) and URL [10,20): 10 is between 5 and 15, so the
					// URL is skipped.
					overlap = (range.start > range_email.start && range.start < range_email.end) || (range.end > range_email.start && range.end < range_email.end);
					if (overlap)
						break;
				}
				if (!overlap) {
					// Accepted URLs join the list so a digit run inside a link is not linked
					// again.
					emailPositions.add(range);
					spannableString.setSpan(new ClickableSpan() {

						@Override
						public void updateDrawState(TextPaint ds) {
							super.updateDrawState(ds);
							ds.setColor(mContext.getResources().getColor(R.color.main_tab_normal)); // 设置文本颜色
							ds.setUnderlineText(true); // 设置下划线
						}

						@Override
						public void onClick(View widget) {
							try {
								String str = linkText.toLowerCase();
								String url = linkText;
								if (!(str.startsWith("http://") || str.startsWith("https://") || str.startsWith("rtsp://"))) {
									url = "http://" + linkText;
								}
								// The shared tempMsg carries the final URL to the web view screen
								// as the "msg" extra.
								tempMsg.setContent(url);
								Intent intent = new Intent(mContext, WebViewActivity.class);
								intent.putExtra("msg", tempMsg);
								intent.putExtra("title", "");
								intent.putExtra("type", 500);
								ActivityTrans.startActivityRightIn(mContext, intent);
							} catch (Exception e) {
							}
						}
					}, contentText.indexOf(linkText), contentText.indexOf(linkText) + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}

			// 匹配
			Matcher matcher = pattern.matcher(snippet);
			// Matches runs of 7 to 13 digits; the greedy match on a 15-digit run takes the first
			// 13 and the 2 digits left over do not match.
			while (matcher.find()) {
				final String linkText = matcher.group();
				Range num_Range = new Range();
				num_Range.start = contentText.indexOf(linkText);
				num_Range.end = contentText.indexOf(linkText) + linkText.length();
				// 判断是否被email和url遮盖
				overlap = false;
				for (Range email_num_Range : emailPositions) {
					overlap = (num_Range.start > email_num_Range.start && num_Range.start < email_num_Range.end) || (num_Range.end > email_num_Range.start && num_Range.end < email_num_Range.end);
					if (overlap) {
						break;
					}
				}

				if (!overlap) {
					emailPositions.add(num_Range);
					spannableString.setSpan(new ClickableSpan() {

						@Override
						public void updateDrawState(TextPaint ds) {
							super.updateDrawState(ds);
							ds.setColor(mContext.getResources().getColor(R.color.main_tab_normal)); // 设置文本颜色
							ds.setUnderlineText(true); // 设置下划线
						}

						@Override
						public void onClick(View widget) {
							initNumDialog(linkText);
						}
					}, contentText.indexOf(linkText.toString(), index), contentText.indexOf(linkText.toString(), index) + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					// Moves the search start past this number; a number found at offset 20 with 8
					// digits sets index to 28.
					index = contentText.indexOf(linkText.toString(), index) + linkText.length();
				}

			}
		}
		return spannableString;
	}
}
