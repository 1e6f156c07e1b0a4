/*
 * Searches cached service numbers and service-number chat records for one input on a
 * CustomQueryHandler worker, then gives them to an IChatSearchView. Service numbers become
 * EmpFriBean entries that are matched by name and pinyin, bucketed prefix-first and capped at 200.
 * Chat records come from a single database query. The SEARCH_CHAT_KEY entry is never filled, so
 * the group chat list reaches the view empty.
 */
package com.snail.jj.block.chat.servenum;

import com.snail.jj.block.chat.ui.IChatSearchView;
import com.snail.jj.block.contacts.pinyinsearch.model.PinyinUnit;
import com.snail.jj.block.contacts.pinyinsearch.util.QwertyMatchPinyinUnits;
import com.snail.jj.block.contacts.ui.base.CustomQueryHandler;
import com.snail.jj.db.cache.ServerNumCache;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.net.product.bean.ServerNumBean;
import com.snail.jj.utils.Logger;
import com.snail.jj.xmpp.bean.GroupChat;
import com.snail.jj.xmpp.bean.MessageBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Same search flow as ChatSearchPresenter, but it searches only cached service numbers and the
 * service-number chat records.
 */
public class ChatSearchServenumPresenter {
	private final static String TAG = "ChatSearchPresenter";
	/**
	 * The token is shared by search, processQuery and onQueryComplete; any other token makes
	 * processQuery return null.
	 */
	private static final int SEARCH_CHAT_TOKEN = 1;

	private static final String SEARCH_EMP_KEY = "search_emp_key";
	private static final String SEARCH_CHAT_KEY = "search_chat_key";
    private static final String SEARCH_CHAT_CONTENT_KEY = "search_chat_content_key";
	private static final String SEARCH_INPUT_KEY = "search_input_key";

	private IChatSearchView mContactSearchView;
	/**
	 * Owned by the presenter, then cleared and refilled in updateUI, so the view keeps getting the
	 * same list instances.
	 */
	private List<EmpFriBean> mEmployees = new ArrayList<EmpFriBean>();
	private List<GroupChat> mGroupChats = new ArrayList<GroupChat>();
    private List<MessageBean> messageBeans = new ArrayList<MessageBean>();
	private OrganQueryHandler mOrganQueryHandler;

	public ChatSearchServenumPresenter(IChatSearchView contactSearchView) {
		mOrganQueryHandler = new OrganQueryHandler();
		mContactSearchView = contactSearchView;
	}

	public void search(String input) {
		// Cancels any pending query for this token before starting one for the new input.
		mOrganQueryHandler.cancelOperation(SEARCH_CHAT_TOKEN);
		mOrganQueryHandler.startQuery(SEARCH_CHAT_TOKEN, input);
	}

	private class OrganQueryHandler extends CustomQueryHandler {

		@Override
		protected Object processQuery(int token, String input, Map<String, Object> params) {
			if (token == SEARCH_CHAT_TOKEN) {
				HashMap<String, Object> result = new HashMap<String, Object>();

				long start = System.currentTimeMillis();
				// If the number of records starting with the input reaches 200
				// then return those records directly;
				// otherwise append the remaining matched records
				// here we adopt spStartEmployees to represent all
				// employees from the records which can be pin yin starts with input String;
				// otherSpEmployees to represent all employees
				// from the records which can not be pin yin starts with input String

                EmpFriBean tempEmpFriBean = null;
                // Keyed by user id, so a later service number with the same id replaces an earlier
                // one. HashMap iteration order is unspecified, so results within a bucket need not
                // follow the cache order.
                Map<String,EmpFriBean> tempList = new HashMap<String,EmpFriBean>();
                List<ServerNumBean> serverNumBeen = ServerNumCache.getInstance().getServerNumList();
                for (ServerNumBean serverNumBean : serverNumBeen){
                    tempList.put(serverNumBean.getSUserId(),serverNumBean.toFriEmpBean());
                }
				List<EmpFriBean> spStartEmployees = new ArrayList<EmpFriBean>();
				List<EmpFriBean> otherSpEmployees = new ArrayList<EmpFriBean>();
				for (Map.Entry<String, EmpFriBean> bean : tempList.entrySet()) {
                    tempEmpFriBean = bean.getValue();
					List<PinyinUnit> pinyinUnits = tempEmpFriBean.getEmpNamePinyinUnits();
					StringBuffer matchTarget = new StringBuffer();

                    String empName = tempEmpFriBean.getOthersName();
                    StringBuffer otherName = new StringBuffer();
                    otherName.append("");

					// The remark and the letters are empty, so only the display name and its
					// pinyin units can match; matchTarget receives the matched text.
					boolean patternMatched = QwertyMatchPinyinUnits.matchPinyinUnits(pinyinUnits,otherName.toString(), empName, input, matchTarget,"");
					if (!patternMatched) {
						continue;
					}
					tempEmpFriBean.setMatchKeywords(matchTarget);
					// Only the name decides the bucket here, because there are no letters to test.
					if (empName.startsWith(matchTarget.toString())) {
						spStartEmployees.add(tempEmpFriBean);
					} else {
						otherSpEmployees.add(tempEmpFriBean);
					}
					// The scan stops after 200 prefix matches, so any entries not yet reached are
					// skipped.
					if (spStartEmployees.size() >= 200) {
						break;
					}
				}
				List<EmpFriBean> dbEmployees = spStartEmployees;
				if (spStartEmployees.size() >= 200) {
					result.put(SEARCH_EMP_KEY, spStartEmployees);
				} else {
					// Example: 190 prefix and 30 other matches give 220, which is cut to the first
					// 200, all 190 prefix hits and then 10 others.
					spStartEmployees.addAll(otherSpEmployees);
					dbEmployees = spStartEmployees;
					if (dbEmployees.size() > 200) {
						dbEmployees = dbEmployees.subList(0, 200);
					}
				}
				result.put(SEARCH_EMP_KEY, dbEmployees);

				Logger.d(TAG, "Search employee spend time:" + (System.currentTimeMillis() - start));

				// These records come directly from the database search, with no grouping by
				// conversation and no hit counts.
				result.put(SEARCH_CHAT_CONTENT_KEY, MySqlFactory.getInstance().getChatManager().searchChatServeNumContents(input));
				result.put(SEARCH_INPUT_KEY, input);
				return result;
			}
			return null;
		}

		@Override
		protected void onQueryComplete(int token, Object result) {
			super.onQueryComplete(token, result);
			if (token == SEARCH_CHAT_TOKEN) {
				// The cast relies on processQuery returning a HashMap for this token.
				updateUI((HashMap<String, Object>) result);
			}
		}

	}

	private void updateUI(HashMap<String, Object> result) {
		// A null result changes neither the lists nor the view.
		if (result == null) {
			return;
		}
		mEmployees.clear();
		List<EmpFriBean> employees = (List<EmpFriBean>) result.get(SEARCH_EMP_KEY);
		if (employees != null) {
			mEmployees.addAll(employees);
		}
		mGroupChats.clear();
		List<GroupChat> groupChats = ( List<GroupChat>) result.get(SEARCH_CHAT_KEY);
		if (groupChats != null) {
			mGroupChats.addAll(groupChats);
		}
        messageBeans.clear();
        List<MessageBean> records = ( List<MessageBean>) result.get(SEARCH_CHAT_CONTENT_KEY);
        if (records != null) {
            messageBeans.addAll(records); // 搜索的聊天记录
        }
		String searchInput = (String) result.get(SEARCH_INPUT_KEY);
		// The group chat list is passed empty because processQuery never sets its key.
		mContactSearchView.updateViews(mEmployees, mGroupChats, messageBeans, searchInput);
	}
}
