/*
 * Shows the complete list of search results of one kind (contacts, departments or group chats),
 * chosen by a type code, and acts on the row the user taps. newInstance packs the type, the list
 * and an optional message into the arguments, onCreate reads them back, and onViewCreated builds a
 * MoreAdapter over the list. Each row is a horizontal scroll view that snaps open or shut on
 * release, and mMovedView remembers the open row so it can be closed later. A tap either forwards
 * the held message back to the caller with result code 2009, or opens a detail, organization or
 * contact-picker screen.
 */
package com.snail.jj.block.contacts.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.chat.presenter.ChatDetailPresenter;
import com.snail.jj.block.contacts.pick.PickManager;
import com.snail.jj.block.contacts.presenter.ContactDetailPresenter;
import com.snail.jj.block.contacts.ui.activity.ContactOrganizationActivity;
import com.snail.jj.block.contacts.ui.activity.SelectContactActivity;
import com.snail.jj.block.contacts.ui.base.BaseListAdapter;
import com.snail.jj.block.contacts.ui.base.FragmentBase;
import com.snail.jj.db.organi.test.DeptsBean;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.utils.CharSequenceUtils;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.ThemeUtils;
import com.snail.jj.utils.VoiceConferenceUtils;
import com.snail.jj.utils.WindowUtils;
import com.snail.jj.widget.XCRoundRectImageView;
import com.snail.jj.xmpp.bean.GroupChat;
import com.snail.jj.xmpp.bean.MessageBean;

import java.util.ArrayList;

public class MoreFragment extends FragmentBase {
	private static final String TAG = "MoreFragment";
	private static final String TYPE_PARAM_KEY = "more_param_key";
	private static final String LIST_PARAM_KEY = "more_list_param_key";
	/**
	 * Element type follows mType: EmpFriBean for the two emp types, DeptsBean for the two organ
	 * types, GroupChat for group chats; bindView and setClickListeners cast without checking, so a
	 * mismatch throws ClassCastException.
	 */
	private ArrayList<Object> mListItems;
	/**
	 * Applied as the width of every row's content so the content fills the screen and the action
	 * area starts off the right edge.
	 */
	private int mScreentWidth;
	private ListView mListView_More_List;
	private int mType;
	private MoreAdapter moreAdapter;
	/**
	 * Scroll view of the row last snapped open, or null; it is scrolled back and cleared when
	 * another row is released or any content is tapped.
	 */
	private HorizontalScrollView mMovedView;
	/**
	 * Non-null puts taps on contacts and group chats into forward mode (transMsg) instead of
	 * opening details.
	 */
	private MessageBean mMsgBean = null;

    /**
     * item may be null (no forwarding); the list travels as a Serializable, so its elements must
     * be serializable too.
     */
    public static MoreFragment newInstance(int type, ArrayList<Object> list, MessageBean item) {
        MoreFragment moreFragment = new MoreFragment();
        Bundle args = new Bundle();
        args.putInt(TYPE_PARAM_KEY, type);
        args.putSerializable(LIST_PARAM_KEY, list);
        args.putParcelable("key_chat_transmit_item", item);
        moreFragment.setArguments(args);
        return moreFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the fields keep their defaults: mType 0, mListItems null, mMsgBean
        // null.
        if (getArguments() == null){
            return;
        }
        Bundle bundle = getArguments();
        mType = bundle.getInt(TYPE_PARAM_KEY);
        mListItems = (ArrayList<Object>) bundle.getSerializable(LIST_PARAM_KEY);
        mMsgBean = bundle.getParcelable("key_chat_transmit_item");

    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout params declared on the layout's root are not
		// applied.
		return inflater.inflate(R.layout.fragment_more, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mScreentWidth = WindowUtils.getWindowWidth(MyApplication.getInstance());
		initViews(view);
	}

	private void initViews(View view) {
		mListView_More_List = (ListView) view.findViewById(R.id.more_list);
		// Must run after onCreate has set mType, because the adapter constructor reads it to
		// decide whether to measure organ rows.
		moreAdapter = new MoreAdapter(mActivity);
		moreAdapter.setList(mListItems);
		mListView_More_List.setAdapter(moreAdapter);
	}

	private class MoreAdapter extends BaseListAdapter<Object> {

		/**
		 * Colour used to mark the matched search keywords in names.
		 */
		private int mHighlightColor;
		/**
		 * Maximum pixel width for department names; computed only for organ types and left at 0
		 * otherwise, which is harmless because setText is only called for organ rows.
		 */
		private int mOrganTextWidth;

		@SuppressWarnings("deprecation")
		public MoreAdapter(Context context) {
			super(context);
			mHighlightColor = ThemeUtils.getColorByAttr(context, R.attr.high_light_color);
			if (mType == Constants.TYPE_MORE_ORGAN || mType == Constants.TYPE_MORE_SELECT_ORGAN) {
				int organ_item_paddingRight = getResources().getDimensionPixelSize(R.dimen.search_organ_item_margin_right);
				int organ_icon_width = getResources().getDimensionPixelSize(R.dimen.contact_common_head_margin_left);
				// Example: a 1080 px window, a 150 px icon margin and 30 px right padding give 900
				// px for text.
				mOrganTextWidth = WindowUtils.getWindowWidth(context)
						- organ_icon_width - organ_item_paddingRight;
			}
		}

		@Override
		public View newView(Context context, Object info, ViewGroup parent) {
			ViewHolder viewHolder = new ViewHolder();

			View view = View.inflate(mContext, R.layout.list_emp_more_item, null);

			viewHolder.hSView = (HorizontalScrollView) view.findViewById(R.id.hsv);
			viewHolder.ll_content = view.findViewById(R.id.ll_content);
			viewHolder.ll_action = view.findViewById(R.id.ll_action);
			viewHolder.mBtn_Voi = (Button) view.findViewById(R.id.btn_voice);
			// Content as wide as the screen pushes ll_action past the right edge, so it shows only
			// when the row is scrolled.
			viewHolder.ll_content.getLayoutParams().width = mScreentWidth;

			viewHolder.view_line = view.findViewById(R.id.list_emp_item_line);
			viewHolder.imageView_icon = (ImageView) view.findViewById(R.id.list_emp_item_icon);
			viewHolder.textView_name = (TextView) view.findViewById(R.id.list_emp_item_name);
			viewHolder.textView_star = (TextView) view.findViewById(R.id.list_emp_item_star);
			viewHolder.textView_job = (TextView) view.findViewById(R.id.list_emp_item_job);
			viewHolder.checkBox_select = (CheckBox) view.findViewById(R.id.list_emp_item_select);
			view.setTag(viewHolder);
			return view;
		}

		private void setText(TextView textView, CharSequence text) {
			// TruncateAt.START keeps the end of a long name and replaces its beginning with an
			// ellipsis once it exceeds mOrganTextWidth.
			text = TextUtils.ellipsize(text, textView.getPaint(), mOrganTextWidth, TextUtils.TruncateAt.START);
			textView.setText(text);
		}

		@Override
		public void bindView(View view, Context context, Object info, int position) {
			ViewHolder viewHolder = (ViewHolder) view.getTag();

			CharSequence showNameSequences;
			if (mType == Constants.TYPE_MORE_EMP || mType == Constants.TYPE_MORE_SELECT_EMP) {
				EmpFriBean empBean = (EmpFriBean) info;
                ( (XCRoundRectImageView)viewHolder.imageView_icon).showImage(empBean.getSUserid());
				String userName;
				// With a remark the label becomes remark plus show name in brackets, e.g. remark
				// "A" and show name "B" give "A(B)"; otherwise getOthersName is shown.
				if (TextUtils.isEmpty(empBean.getSRemark())) {
					userName = empBean.getOthersName();
				} else {
					userName = empBean.getSRemark().concat("(").concat(empBean.getShowName()).concat(")");
				}
				// getHighLight colours the parts of the label matching the stored keywords with
				// mHighlightColor.
				showNameSequences = CharSequenceUtils.getHighLight(userName, empBean.getMatchKeywords().toString(),
                        mHighlightColor);
				viewHolder.textView_name.setText(showNameSequences);
				viewHolder.textView_job.setText(empBean.getSEmpPost());
				viewHolder.textView_star.setText(empBean.getAfterName());
				//多选时出现多选按钮
				if (mType == Constants.TYPE_MORE_SELECT_EMP) {
					viewHolder.checkBox_select.setVisibility(View.VISIBLE);
					// Rows are recycled, so the old listener is removed first; otherwise
					// setChecked below would fire the previous row's listener, changing
					// PickManager and restarting the picker.
					viewHolder.checkBox_select.setOnCheckedChangeListener(null);
					//原先已选中的Id
					boolean isPickedOld = false;
					// Ids in getOriginalIds are shown checked but disabled, so they cannot be
					// unticked here.
					for (String oId : PickManager.getInstance().getOriginalIds()) {
						if (oId.equals(empBean.getSUserid())) {
							isPickedOld = true;
							break;
						}
					}
					// Rows without a user id are also disabled, since they could not be matched
					// against picks.
					viewHolder.checkBox_select.setEnabled(!isPickedOld&&!TextUtils.isEmpty(empBean.getSUserid()));
					boolean isPicked = isPickedOld;
					if (!isPicked) {
						// Matched by user id rather than object identity, so a different
						// EmpFriBean instance for the same person still shows as checked.
						for (EmpFriBean selected: PickManager.getInstance().getPickEmp()) {
							if (empBean.getSUserid() != null && empBean.getSUserid().equals(selected.getSUserid())) {
								isPicked = true;
								break;
							}
						}
					}
					viewHolder.checkBox_select.setChecked(isPicked);
					// The bean rides on the checkbox tag so the listener acts on the row currently
					// bound, not on a captured earlier item.
					viewHolder.checkBox_select.setTag(empBean);
					viewHolder.checkBox_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							EmpFriBean selectEmp = (EmpFriBean) buttonView.getTag();
							if (isChecked) {
								PickManager.getInstance().addEmp(selectEmp);
							} else {
								PickManager.getInstance().remove(selectEmp);
							}
							// Every toggle returns to SelectContactActivity with the updated pick
							// list; CLEAR_TOP with SINGLE_TOP brings back an existing instance
							// instead of stacking a new one, and this activity is finished.
							Intent data = new Intent(getActivity(), SelectContactActivity.class);
							// Casts the result of getPickEmp to ArrayList; another List type would
							// throw here.
							ArrayList<EmpFriBean> selectedIds = (ArrayList<EmpFriBean>) PickManager.getInstance().getPickEmp();
							data.putExtra("param_key", selectedIds);
							data.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							data.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							ActivityTrans.startActivityRightIn(mActivity, data);
							mActivity.finish();
						}
					});
				}
			} else if (mType == Constants.TYPE_MORE_ORGAN || mType == Constants.TYPE_MORE_SELECT_ORGAN) {
				DeptsBean deptBean = (DeptsBean) info;
				showNameSequences = CharSequenceUtils.getHighLight(deptBean.getSStruct(), deptBean
						.getMatchKeywords().toString(), mHighlightColor);
				setText(viewHolder.textView_name, showNameSequences);
			} else if (mType == Constants.TYPE_MORE_GROUP_CHAT) {
				GroupChat chatBean = (GroupChat) info;
                ((XCRoundRectImageView)viewHolder.imageView_icon).showImage(chatBean.getGroupChatId());
				showNameSequences = CharSequenceUtils.getHighLight(chatBean.getName(), chatBean.getMatchKeywords()
						.toString(), mHighlightColor);
				viewHolder.textView_name.setText(showNameSequences);
			}
			// Listeners are reattached on every bind so they carry the position of the item now
			// shown in this recycled view.
			onViewEvent(view, viewHolder, position);
		}
	}

	/**
	 * Overwrites the target jid and name on the held message and hands it back with result code
	 * 2009; requires mMsgBean to be non-null, which both callers check.
	 */
	private void transMsg(String itemId, String itemName) {
		Intent data = new Intent();
		mMsgBean.setChatJid(itemId);
		mMsgBean.setChiName(itemName);
		data.putExtra("key_chat_transmit_item", mMsgBean);
		getActivity().setResult(2009, data);
		getActivity().finish();
	}

	/**
	 * Performs the action for a tapped row according to mType; it does not attach listeners
	 * despite its name.
	 */
	private void setClickListeners(int position) {
		if (mType == Constants.TYPE_MORE_EMP) {
			EmpFriBean empBean = (EmpFriBean) moreAdapter.getList().get(position);
			//转发功能页面跳转
			if (mMsgBean != null) {
				transMsg(empBean.getSUserid(), empBean.getOthersName());
			} else {
				Intent intent = ContactDetailPresenter.goToPersonDetail(empBean.getSUserid());
				ActivityTrans.startActivityRightIn(getActivity(), intent);
			}
		} else if (mType == Constants.TYPE_MORE_ORGAN) {
			DeptsBean deptBean = (DeptsBean) moreAdapter.getList().get(position);

			Intent intent = new Intent(getActivity(), ContactOrganizationActivity.class);
			intent.putExtra("key_company_id", deptBean.getSEntId());
			intent.putExtra("param_key", deptBean.getSDeptId());
			intent.putExtra("key_chat_transmit_item", mMsgBean);
			// Opens the department with request code 2009, the same number transMsg uses as its
			// result code; mMsgBean is passed along even when null.
			ActivityTrans.startActivityForResultRightIn(mActivity, intent, 2009);
		} else if (mType == Constants.TYPE_MORE_GROUP_CHAT) {
			GroupChat chatBean = (GroupChat) moreAdapter.getList().get(position);
			if (mMsgBean != null) {
				transMsg(chatBean.getGroupChatId(), chatBean.getName());
			} else {
				Intent intent = ChatDetailPresenter.goToChatDetail(chatBean.getGroupChatId());
				ActivityTrans.startActivityRightIn(getActivity(), intent);
			}
		} else if (mType == Constants.TYPE_MORE_SELECT_ORGAN) {
			DeptsBean deptBean = (DeptsBean) moreAdapter.getList().get(position);

			Intent intent = new Intent(getActivity(), SelectContactActivity.class);
			// Selecting a department reopens the picker in create-group-chat mode on that company
			// and department, then finishes this screen.
			intent.putExtra("msg_action_key", Constants.MSG_SELECT_CONTACT_CREATE_GROUP_CHAT);
			intent.putExtra("key_company_id", deptBean.getSEntId());
			intent.putExtra("param_key", deptBean.getSDeptId());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			ActivityTrans.startActivityRightIn(mActivity, intent);
			mActivity.finish();
		}
	}
	private void onViewEvent(View view, ViewHolder viewHolder, int position) {
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent ev) {
				// Only ACTION_UP is handled; other actions return false so the scroll view can
				// still follow the finger while dragging.
				switch (ev.getAction()) {
				case MotionEvent.ACTION_UP:
					ViewHolder holder = (ViewHolder) view.getTag();
					// Closes the row left open earlier when a different row is released.
					if (mMovedView != null && mMovedView != holder.hSView) {
						mMovedView.scrollTo(0, 0);
						mMovedView = null;// 置空
					}
					int scrollToPostion = holder.hSView.getScrollX();
					int maxScroll = holder.ll_action.getWidth();
					// snap closed or open depending on whether half of the action area is shown.
					if (scrollToPostion < maxScroll / 2) {
						holder.hSView.smoothScrollTo(0, 0);
					} else {
						mMovedView = holder.hSView;
						// make it more show on screen.
						holder.hSView.smoothScrollTo(maxScroll, 0);
					}
					// Returning true consumes the up event once the snap is started.
					return true;
				}
				return false;
			}
		});

		// A recycled row may still be scrolled from its previous item; resetting it keeps the new
		// item closed, and mMovedView is cleared as it may point at this view.
		if (viewHolder.hSView.getScrollX() != 0) {
			mMovedView = null;
			viewHolder.hSView.scrollTo(0, 0);
		}

		// The same listener class serves content taps and the voice button, told apart by view id
		// in onClick.
		viewHolder.ll_content.setOnClickListener(new MyClickListener(position));
		viewHolder.mBtn_Voi.setOnClickListener(new MyClickListener(position));
	}

	private class MyClickListener implements View.OnClickListener {
		int position;

		public MyClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// A content tap first closes any open row, then runs the row action.
			int id = v.getId();
			if (id == R.id.ll_content) {
				if (mMovedView != null) {
					mMovedView.scrollTo(0, 0);
					mMovedView = null;
				}
				setClickListeners(position);
			} else if (id == R.id.btn_voice) {
				// The voice button acts only in TYPE_MORE_EMP mode; in other modes the tap does
				// nothing.
				if (mType == Constants.TYPE_MORE_EMP) {
					EmpFriBean empBean = (EmpFriBean) moreAdapter.getList().get(position);
					VoiceConferenceUtils.goToVoiceConferenceMain(getActivity(), empBean.getSUserid());
				}
			}
		}
	}

	/**
	 * Holds the row's child views, stored as the row's tag by newView and read back in bindView
	 * and the touch listener.
	 */
	static class ViewHolder {

		public View ll_content;
		public View ll_action;
		public HorizontalScrollView hSView;
		public Button mBtn_Voi;

		View view_line;
		ImageView imageView_icon;
		TextView textView_name;
		TextView textView_star;
		TextView textView_job;
		CheckBox checkBox_select;
	}
}
