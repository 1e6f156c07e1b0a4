/*
 * Searches one input string across employees of the first cached enterprise, group chats and chat
 * records, off the UI thread on a CustomQueryHandler, then passes the results to an
 * IChatSearchView. search() cancels any pending query with the same token and then starts a new
 * one. processQuery returns a HashMap whose string keys updateUI reads back. updateUI copies each
 * list into lists the presenter owns and calls updateViews with them and the input.
 */
package com.snail.jj.block.chat.presenter;

import android.text.TextUtils;

import com.snail.jj.block.chat.helper.MessageListStatisCache;
import com.snail.jj.block.chat.ui.IChatSearchView;
import com.snail.jj.block.contacts.pinyinsearch.model.PinyinUnit;
import com.snail.jj.block.contacts.pinyinsearch.util.PinyinUtil;
import com.snail.jj.block.contacts.pinyinsearch.util.QwertyMatchPinyinUnits;
import com.snail.jj.block.contacts.ui.base.CustomQueryHandler;
import com.snail.jj.db.cache.EmpCache;
import com.snail.jj.db.cache.EntCache;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.db.organi.test.EmpsBean;
import com.snail.jj.utils.Logger;
import com.snail.jj.xmpp.bean.GroupChat;
import com.snail.jj.xmpp.bean.MessageBean;
import com.snail.jj.xmpp.bean.StatisBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the chat search off the UI thread through a query handler, then gives the view the matched
 * employees and group chats, each list capped at 200, and the chats whose records hold the input.
 */
public class ChatSearchPresenter {
	private final static String TAG = "ChatSearchPresenter";
	/**
	 * One token ties search, processQuery and onQueryComplete together; processQuery returns null
	 * for any other token, and onQueryComplete ignores it.
	 */
	private static final int SEARCH_CHAT_TOKEN = 1;

	/**
	 * processQuery and updateUI must agree on these keys; if only one side is renamed, that list
	 * reaches the view empty.
	 */
	private static final String SEARCH_EMP_KEY = "search_emp_key";
	private static final String SEARCH_CHAT_KEY = "search_chat_key";
    private static final String SEARCH_CHAT_CONTENT_KEY = "search_chat_content_key";
	private static final String SEARCH_INPUT_KEY = "search_input_key";

	private IChatSearchView mContactSearchView;
	/**
	 * These three lists are cleared and refilled on every result, so the view gets the same list
	 * instances each time rather than new ones.
	 */
	private List<EmpFriBean> mEmployees = new ArrayList<EmpFriBean>();
	private List<GroupChat> mGroupChats = new ArrayList<GroupChat>();
    private List<MessageBean> messageBeans = new ArrayList<MessageBean>();
	private OrganQueryHandler mOrganQueryHandler;

	public ChatSearchPresenter(IChatSearchView contactSearchView) {
		mOrganQueryHandler = new OrganQueryHandler();
		mContactSearchView = contactSearchView;
	}

	public void search(String input) {
		// Cancelling first means an older, slower query for earlier input does not have to finish
		// before the new one starts.
		mOrganQueryHandler.cancelOperation(SEARCH_CHAT_TOKEN);
		mOrganQueryHandler.startQuery(SEARCH_CHAT_TOKEN, input);
	}

	private class OrganQueryHandler extends CustomQueryHandler {

		@Override
		protected Object processQuery(int token, String input, Map<String, Object> params) {
			if (token == SEARCH_CHAT_TOKEN) {
				HashMap<String, Object> result = new HashMap<String, Object>();
				// Start time, used only for the debug timing log after each section.
				long start = System.currentTimeMillis();
				// If the number of records starting with the input reaches 200
				// then return those records directly;
				// otherwise append the remaining matched records
				// here we adopt spStartEmployees/spStartGroupChats to represent all
				// employees/chats from the records which can be pin yin starts with input String;
				// otherSpEmployees/otherSpGroupChats to represent all employees/chats
				// from the records which can not be pin yin starts with input String
				List<EmpsBean> empsBeans = EmpCache.getInstance().getEmpsByEntId(EntCache.getInstance().getEntsList().get(0).getSEntId());
				// Matches are split into two buckets: prefix matches first, then the rest, so
				// prefix hits are shown before other hits.
				List<EmpFriBean> spStartEmployees = new ArrayList<EmpFriBean>();
				List<EmpFriBean> otherSpEmployees = new ArrayList<EmpFriBean>();
                EmpFriBean empFriBean = null;
				for (EmpsBean bean : empsBeans) {
					empFriBean = new EmpFriBean(bean,null);
                    // The user id is the key for the friend lookup below, so employees without one
                    // are skipped.
                    if (TextUtils.isEmpty(empFriBean.getSUserid())){
                        continue;
                    }
					List<PinyinUnit> pinyinUnits = empFriBean.getEmpNamePinyinUnits();
					StringBuffer matchTarget = new StringBuffer();
					String empName = empFriBean.getOthersName();
					String otherName = "";

                    // A friend's remark is passed as an extra name, so the input can also match
                    // it; it stays empty when no friend record exists.
                    ArrayList<EmpFriBean> empFriBeans = FriEntCache.getInstance().getFriEmpMsgById(empFriBean.getSUserid());
                    if (empFriBeans!=null && !empFriBeans.isEmpty()) {
                        otherName = empFriBeans.get(0).getSRemark();
                    }

                    String allLetters = empFriBean.getCAllLetters();


					// Returns whether the input matched the units, remark, name or letters, and
					// writes the matched text into matchTarget, which is then used for
					// highlighting and bucketing.
					boolean patternMatched = QwertyMatchPinyinUnits.matchPinyinUnits(pinyinUnits,otherName, empName, input, matchTarget,allLetters);
					if (!patternMatched) {
						continue;
					}
					empFriBean.setMatchKeywords(matchTarget);
					// Example: for name "abc", a matched text of "ab" goes to the prefix bucket,
					// while "bc" goes to the other bucket unless allLetters starts with it.
					if (empName.startsWith(matchTarget.toString()) || allLetters.startsWith(matchTarget.toString())) {
						spStartEmployees.add(empFriBean);
					} else {
						otherSpEmployees.add(empFriBean);
					}
					// The scan stops after 200 prefix matches, so any employees after that point
					// are never checked.
					if (spStartEmployees.size() >= 200) {
						break;
					}
				}
				List<EmpFriBean> dbEmployees = spStartEmployees;
				if (spStartEmployees.size() >= 200) {
					result.put(SEARCH_EMP_KEY, spStartEmployees);
				} else {
					// Example: 150 prefix and 80 other matches give 230, and the list is cut to
					// the first 200, which are all 150 prefix matches and then 50 others; subList
					// is a view of that list.
					spStartEmployees.addAll(otherSpEmployees);
					dbEmployees = spStartEmployees;
					if (dbEmployees.size() > 200) {
						dbEmployees = dbEmployees.subList(0, 200);
					}
				}
				result.put(SEARCH_EMP_KEY, dbEmployees);
				Logger.d(TAG, "Search employee spend time:" + (System.currentTimeMillis() - start));
				
				start = System.currentTimeMillis();
				// The database search narrows the candidates; the pinyin match below filters them
				// again and orders them.
				List<GroupChat> dbGroupChats = MySqlFactory.getInstance().getGroupChatDbManager().searchGroup(input);
				List<GroupChat> spStartGroupChats = new ArrayList<GroupChat>();
				List<GroupChat> otherSpGroupChats = new ArrayList<GroupChat>();
				for (GroupChat gc : dbGroupChats) {
					String name = gc.getName();
					// Converts the group name into pinyin units kept on gc, which are read back on
					// the next line for matching.
					PinyinUtil.chineseStringToPinyinUnit(gc.getName(), gc.getNamePinyinUnits());
					List<PinyinUnit> pinyinUnits = gc.getNamePinyinUnits();
					StringBuffer matchTarget = new StringBuffer();
					String allLetters = "";

					// A null remark and empty letters mean only the group name and its pinyin can
					// match.
					boolean patternMatched = QwertyMatchPinyinUnits.matchPinyinUnits(pinyinUnits,null, name, input, matchTarget,allLetters);
					if (!patternMatched) {
						continue;
					}
					gc.setMatchKeywords(matchTarget);
					if (name.startsWith(matchTarget.toString()) || allLetters.startsWith(matchTarget.toString())) {
						spStartGroupChats.add(gc);
					} else {
						otherSpGroupChats.add(gc);
					}
					if (spStartGroupChats.size() >= 200) {
						break;
					}
				} 
				// Same 200 cap and prefix-first order as for employees.
				if (spStartGroupChats.size() >= 200) {
					result.put(SEARCH_EMP_KEY, dbEmployees);
					dbGroupChats = spStartGroupChats;
				} else {
					spStartGroupChats.addAll(otherSpGroupChats);
					dbGroupChats = spStartGroupChats;
					if (dbGroupChats.size() > 200) {
						dbGroupChats = dbGroupChats.subList(0, 200);
					}
				}
				result.put(SEARCH_CHAT_KEY, dbGroupChats);
				Logger.d(TAG, "Search groupChat spend time:" + (System.currentTimeMillis() - start));
				// 聊天记录：每个会话一条，命中多条时记条数
				List<MessageBean> records = new ArrayList<MessageBean>();
				// Runs one content search per conversation in the statistics cache, so the cost
				// grows with the number of conversations.
				for (StatisBean statis : MessageListStatisCache.getInstance().getStatisBeanList()) {
					List<MessageBean> hits = MySqlFactory.getInstance().getChatManager().searchChatContents(statis.getChatJid(), input);
					if (!hits.isEmpty()) {
						// Example: three hits in one conversation add one record that carries the
						// count 3.
						hits.get(0).setStatisticsNum(hits.size());
						records.add(hits.get(0));
					}
				}
				result.put(SEARCH_CHAT_CONTENT_KEY, records);
				// The input is sent back so the view knows which query these results belong to.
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
		// A null result leaves the presenter lists and the view as they were.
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
		// Lists whose key is absent reach the view as empty lists.
		mContactSearchView.updateViews(mEmployees, mGroupChats, messageBeans, searchInput);
	}
}
