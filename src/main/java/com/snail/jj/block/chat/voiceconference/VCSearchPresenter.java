/*
 * Filters a fixed list of member ids against typed text through a CustomQueryHandler and passes
 * ranked, capped matches to an IVCSearchView. search cancels any pending operation under the
 * single token and then starts a new one. processQuery builds a map holding the matches and the
 * typed text, and onQueryComplete hands that map to updateUI. Matches whose name or full pinyin
 * starts with the matched text come before the others, and the list is capped at
 * SEARCH_ORGAN_EMP_CHAT_COUNT.
 */
package com.snail.jj.block.chat.voiceconference;

import android.text.TextUtils;

import com.snail.jj.block.contacts.pinyinsearch.model.PinyinUnit;
import com.snail.jj.block.contacts.pinyinsearch.util.QwertyMatchPinyinUnits;
import com.snail.jj.block.contacts.ui.base.CustomQueryHandler;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VCSearchPresenter {
	private static final String TAG = "VCSearchPresenter";
	private static final String SEARCH_EMP_KEY = "search_emp_key";
	private static final String SEARCH_INPUT_KEY = "search_input_key";

	private static final int SEARCH_CHAT_TOKEN = 1;

	/**
	 * This one list is cleared and refilled on every result and then passed to the view.
	 * VCSearchActivity copies it into its own list.
	 */
	private ArrayList<EmpFriBean> searchedAccounts = new ArrayList<EmpFriBean>();
	private OrganQueryHandler mOrganQueryHandler = new OrganQueryHandler();
	private ArrayList<String> groupAccounts = new ArrayList<String>();

	private IVCSearchView mContactSearchView;

	public VCSearchPresenter(IVCSearchView mContactSearchView,ArrayList<String> groupAccounts) {
		this.mContactSearchView = mContactSearchView;
		this.groupAccounts = groupAccounts;
	}

	public void search(String key) {
		// Only one query token is used, so the operation pending from the previous keystroke is
		// cancelled before the new text is queued.
		mOrganQueryHandler.cancelOperation(SEARCH_CHAT_TOKEN);
		mOrganQueryHandler.startQuery(SEARCH_CHAT_TOKEN, key);
	}

	private class OrganQueryHandler extends CustomQueryHandler {

		@Override
		protected Object processQuery(int token, String content,
				Map<String, Object> extras) {
			if (token == SEARCH_CHAT_TOKEN) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				List<EmpFriBean> headerItems = new ArrayList<EmpFriBean>();
				List<EmpFriBean> normalItems = new ArrayList<EmpFriBean>();

				// Each id resolves to its first cached entry. Ids with no entry, or whose entry
				// has an empty user id, are skipped.
				for (String s : groupAccounts) {
					EmpFriBean searchEmp = null;
					ArrayList<EmpFriBean> tempEmps = FriEntCache.getInstance().getFriEmpMsgById(s);
					if (tempEmps != null && !tempEmps.isEmpty()) {
						searchEmp = tempEmps.get(0);
					}
					if (searchEmp == null || TextUtils.isEmpty(searchEmp.getSUserid())) {
						continue;
					}
					List<PinyinUnit> keyPinyinUnits = searchEmp.getEmpNamePinyinUnits();
					StringBuffer conpatibleSearchBuffer = new StringBuffer();
					String targetName = searchEmp.getOthersName();
					// A second lookup by the entry's own user id supplies the remark, which is
					// passed to the matcher as a nickname. It falls back to "" when nothing is
					// cached.
					ArrayList<EmpFriBean> tempFriends = FriEntCache.getInstance().getFriEmpMsgById(searchEmp.getSUserid());
					String targetNickname  = "";
					if(tempFriends != null && !tempFriends.isEmpty()){
						targetNickname = tempFriends.get(0).getSRemark();
					}
					String targetPinyin = searchEmp.getCAllLetters();

					// On a match the matcher fills conpatibleSearchBuffer with the matched text,
					// which is stored on the bean for display.
					if (QwertyMatchPinyinUnits.matchPinyinUnits(keyPinyinUnits, targetNickname, targetName, content, conpatibleSearchBuffer, targetPinyin)) {
						searchEmp.setMatchKeywords(conpatibleSearchBuffer);
						// For example, if the matched text is "zh" and the full pinyin starts with
						// "zh", the member goes to the header group. A match found mid-name goes
						// to the normal group.
						if ((targetName.startsWith(conpatibleSearchBuffer.toString()) || targetPinyin.startsWith(conpatibleSearchBuffer.toString()))) {
							headerItems.add(searchEmp);
						} else {
							normalItems.add(searchEmp);
						}
						// The scan stops as soon as header matches alone fill the cap. Later ids
						// are not examined.
						if (headerItems.size() >= Constants.SEARCH_ORGAN_EMP_CHAT_COUNT) {
							break;
						}
					}
				}
				// If the cap were 10 and there were 3 header and 9 normal matches, the result
				// would be the 3 header matches followed by the first 7 normal ones.
				if (headerItems.size() >= Constants.SEARCH_ORGAN_EMP_CHAT_COUNT) {
					map.put(SEARCH_EMP_KEY, headerItems);
				} else {
					headerItems.addAll(normalItems);
					if (headerItems.size() > Constants.SEARCH_ORGAN_EMP_CHAT_COUNT) {
						headerItems = headerItems.subList(0, Constants.SEARCH_ORGAN_EMP_CHAT_COUNT);
					}
				}
				map.put(SEARCH_EMP_KEY, headerItems);
				map.put(SEARCH_INPUT_KEY, content);
				return map;
			}
			// Other tokens produce no result.
			return null;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onQueryComplete(int token, Object cookie) {
			super.onQueryComplete(token, cookie);
			if (token == SEARCH_CHAT_TOKEN) {
				// The cookie is the map built in processQuery for the same token.
				updateUI((HashMap<String, Object>) cookie);
			}
		}

	}

	private void updateUI(HashMap<String, Object> cookie) {
		// A null result is ignored, so the view keeps showing its previous matches.
		if (cookie == null) {
			return;
		}
		searchedAccounts.clear();
		List<EmpFriBean> searchEmps = (List<EmpFriBean>) cookie.get(SEARCH_EMP_KEY);
		if (searchEmps != null) {
			searchedAccounts.addAll(searchEmps);
		}
		String searchKey = (String) cookie.get(SEARCH_INPUT_KEY);

		mContactSearchView.updateViews(searchedAccounts, searchKey);
	}

}
