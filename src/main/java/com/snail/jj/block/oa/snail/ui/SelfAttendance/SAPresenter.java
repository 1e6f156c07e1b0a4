/*
 * Loads one month of attendance records and keeps them, split into six categories, for an ISAView
 * to display. The constructor works out three month strings (this month and the two before it) and
 * requests this month at once. getAttendanceData can later request any of the three months. Each
 * response body is parsed off the main thread into a map of Attendance lists, and operateResult
 * copies that map into the presenter's fields on the main thread before telling the view to
 * refresh through updateData. The view then reads the lists through the getters, which return the
 * same list objects every time.
 */
package com.snail.jj.block.oa.snail.ui.SelfAttendance;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.snail.http.api.server.OAService;
import com.snail.http.base.ResultStringSubscriber;
import com.snail.jj.R;
import com.snail.jj.block.login.ui.help.DialogManager;
import com.snail.jj.block.oa.snail.bean.Attendance;
import com.snail.jj.utils.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SAPresenter {
    private Context mContext;
    private ISAView mISAView;

    /**
     * Month selectors for getAttendanceData; any value other than 1 or 2 falls back to the current
     * month, as 0 does.
     */
    private static final int LASTMONTH = 1;
    private static final int LAST2MONTH = 2;
    private static final int CURRERNTMONTH = 0;

    /**
     * Month strings from DateUtil, fixed at construction. The previous month is derived from the
     * current one, and the one before it from the previous one, so a presenter kept alive across a
     * month change still queries the months it started with.
     */
    private String currentMonthDateMenu;
    private String lastMonthDateMenu;
    private String last2MonthDateMenu;

    /**
     * Created lazily by showProgressDialog and set back to null on dismissal, so each request
     * normally gets a fresh dialog.
     */
    private Dialog mProgressDialog;

    /**
     * One list per response category, filled by operateResult. The lists are cleared and refilled
     * in place rather than replaced, so a list taken from a getter earlier shows the latest load.
     */
    private List<Attendance> noCardAttendaces = new ArrayList<>();
    private List<Attendance> lateAttendaces = new ArrayList<>();
    private List<Attendance> earlyAttendaces = new ArrayList<>();
    private List<Attendance> leaveAttendaces = new ArrayList<>();
    private List<Attendance> over8Attendaces = new ArrayList<>();
    private List<Attendance> punchAttendaces = new ArrayList<>();

    /**
     * The request for the current month starts right away, so the view's updateData is called once
     * the response arrives, with no further call needed.
     */
    public SAPresenter(Context context, ISAView view) {
        super();
        this.mContext = context;
        this.mISAView = view;

        currentMonthDateMenu = DateUtil.getThisMonth();
        lastMonthDateMenu = DateUtil.getLastMonth(currentMonthDateMenu);
        last2MonthDateMenu = DateUtil.getLastMonth(lastMonthDateMenu);

        getAttendanceData(CURRERNTMONTH);
    }

    /**
     * Builds the dialog through initProgressDialog when none exists, then shows it.
     */
    public void showProgressDialog() {
        if (mProgressDialog == null) {
            initProgressDialog();
        }
        mProgressDialog.show();
    }

    /**
     * Dismisses only a dialog that is showing. Dropping the reference afterwards makes the next
     * showProgressDialog build a new dialog.
     */
    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Uses the loading string resource and lets the user cancel the dialog with back. Cancelling
     * only closes the dialog; the request keeps running, and onCompleted then finds the dialog not
     * showing and leaves the reference in place for reuse.
     */
    private void initProgressDialog() {
        mProgressDialog = DialogManager.getInstance().createLoadingDialog(mContext, R.string.dialog_dataing);
        mProgressDialog.setCancelable(true);
        showProgressDialog();
    }

    /**
     * Maps the selector to a stored month string, asks DateUtil for that month's first and last
     * dates, and requests the records between them. For example, selector 2 with a current month
     * of March uses January's begin and end dates. The dialog is shown when the subscription
     * starts and dismissed on completion, and a successful body goes to operateData.
     */
    public void getAttendanceData(int monthIndex) {
        String dateMenu = "";
        if (monthIndex == LASTMONTH) {
            dateMenu = lastMonthDateMenu;
        } else if (monthIndex == LAST2MONTH) {
            dateMenu = last2MonthDateMenu;
        } else {
            dateMenu = currentMonthDateMenu;
        }
        String[] monthBeginAndEnd = DateUtil.getMonthBeginAndEnd(dateMenu);
        String start = monthBeginAndEnd[0];
        String end = monthBeginAndEnd[1];
        OAService.getAttendances(start, end, new ResultStringSubscriber(mContext) {
            @Override
            public void onStart() {
                super.onStart();
                showProgressDialog();
            }

            @Override
            public void onSuccess(String s) {
                operateData(s);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                dismissProgressDialog();
            }
        });
    }

    /**
     * Parsing runs on an io scheduler thread, and the resulting map is delivered on the Android
     * main thread, where operateResult changes the fields and calls the view.
     */
    private void operateData(String resultStr) {
        Observable.just(resultStr)
                .map(new Func1<String, Map<String, Object>>() {
                    @Override
                    public Map<String, Object> call(String resultStr) {
                        Map<String, Object> map = new HashMap<>();
                        // An empty or null body gives an empty map, which operateResult turns into
                        // six empty lists.
                        if (TextUtils.isEmpty(resultStr)) {
                            return map;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(resultStr);
                            int code = jsonObject.getInt("Code");
                            // Any other Code also leaves the map empty. getInt throws if Code is
                            // missing, which lands in the catch below.
                            if (code == 0) {
                                JSONObject jsonDataObj = jsonObject.getJSONObject("Data");
                                //缺勤记录
                                JSONArray noCardAttendJsonArray = jsonDataObj.getJSONArray("NoCard");
                                // Absence entries keep all seven fields under their own names.
                                // getString throws on any missing field, which abandons this
                                // category and every later one.
                                List<Attendance> noCardAttBeans = new ArrayList<>();
                                for (int i = 0; i < noCardAttendJsonArray.length(); i++) {
                                    JSONObject itemObj = noCardAttendJsonArray.getJSONObject(i);
                                    Attendance attendance = new Attendance();
                                    attendance.setAttendDate(itemObj.getString("AttendDate"));
                                    attendance.setShouldDate(itemObj.getString("ShouldDate"));
                                    attendance.setShouldTime(itemObj.getString("ShouldTime"));
                                    attendance.setType(itemObj.getString("Type"));
                                    attendance.setFormStatus(itemObj.getString("FormStatus"));
                                    attendance.setFormKind(itemObj.getString("FormKind"));
                                    attendance.setFormNo(itemObj.getString("FormNo"));
                                    noCardAttBeans.add(attendance);
                                }
                                map.put("NoCard", noCardAttBeans);
                                //迟到记录
                                JSONArray lateJsonArray = jsonDataObj.getJSONArray("Late");
                                // Late and early entries carry no date of their own, only the two
                                // times plus the form fields.
                                List<Attendance> lateAttendBeans = new ArrayList<>();
                                for (int i = 0; i < lateJsonArray.length(); i++) {
                                    JSONObject itemObj = lateJsonArray.getJSONObject(i);
                                    Attendance attendance = new Attendance();
                                    attendance.setStartTime(itemObj.getString("ShouldTime"));//应打卡时间
                                    attendance.setEndTime(itemObj.getString("CardTime"));//实际打卡时间
                                    attendance.setFormStatus(itemObj.getString("FormStatus"));
                                    attendance.setFormKind(itemObj.getString("FormKind"));
                                    attendance.setFormNo(itemObj.getString("FormNo"));
                                    lateAttendBeans.add(attendance);
                                }
                                map.put("Late", lateAttendBeans);
                                //早退记录
                                JSONArray earlyJsonArray = jsonDataObj.getJSONArray("Early");
                                List<Attendance> earlyAttendBeans = new ArrayList<>();
                                for (int i = 0; i < earlyJsonArray.length(); i++) {
                                    JSONObject itemObj = earlyJsonArray.getJSONObject(i);
                                    Attendance attendance = new Attendance();
                                    attendance.setStartTime(itemObj.getString("ShouldTime"));//应打卡时间
                                    attendance.setEndTime(itemObj.getString("CardTime"));//实际打卡时间
                                    attendance.setFormStatus(itemObj.getString("FormStatus"));
                                    attendance.setFormKind(itemObj.getString("FormKind"));
                                    attendance.setFormNo(itemObj.getString("FormNo"));
                                    earlyAttendBeans.add(attendance);
                                }
                                map.put("Early", earlyAttendBeans);
                                //请假记录
                                JSONArray leaveJsonArray = jsonDataObj.getJSONArray("Leave");
                                List<Attendance> leaveAttendBeans = new ArrayList<>();
                                for (int i = 0; i < leaveJsonArray.length(); i++) {
                                    JSONObject itemObj = leaveJsonArray.getJSONObject(i);
                                    Attendance attendance = new Attendance();
                                    attendance.setStartTime(itemObj.getString("StartTime"));
                                    attendance.setEndTime(itemObj.getString("EndTime"));
                                    attendance.setLeaveType(itemObj.getString("LeaveType"));
                                    // Hours is read as a double and narrowed to float; these
                                    // values feed getLeaveTotalHours.
                                    float hours = (float) itemObj.getDouble("Hours");
                                    attendance.setHour(hours);
                                    leaveAttendBeans.add(attendance);
                                }
                                map.put("Leave", leaveAttendBeans);
                                //加班记录
                                JSONArray over8JsonArray = jsonDataObj.getJSONArray("OverTime");
                                List<Attendance> over8AttendBeans = new ArrayList<>();
                                for (int i = 0; i < over8JsonArray.length(); i++) {
                                    JSONObject itemObj = over8JsonArray.getJSONObject(i);
                                    // Overtime entries keep only the work date and the card time,
                                    // stored as the end time; the start time stays unset.
                                    Attendance attendance = new Attendance();
                                    attendance.setWorkDate(itemObj.getString("WorkDate"));
                                    attendance.setEndTime(itemObj.getString("CardTime"));
                                    over8AttendBeans.add(attendance);
                                }
                                map.put("OverTime", over8AttendBeans);
                                //加班转调休记录
                                JSONArray punchJsonArray = jsonDataObj.getJSONArray("OverTimeVacation");
                                List<Attendance> punchAttendBeans = new ArrayList<>();
                                for (int i = 0; i < punchJsonArray.length(); i++) {
                                    JSONObject itemObj = punchJsonArray.getJSONObject(i);
                                    Attendance attendance = new Attendance();
                                    // For overtime converted to time off, the first and last card
                                    // times become start and end.
                                    attendance.setWorkDate(itemObj.getString("WorkDate"));
                                    attendance.setStartTime(itemObj.getString("FirstCardTime"));
                                    attendance.setEndTime(itemObj.getString("LastCardTime"));
                                    punchAttendBeans.add(attendance);
                                }
                                map.put("OverTimeVacation", punchAttendBeans);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return map;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Map<String, Object>>() {
                    @Override
                    public void call(Map<String, Object> dataMap) {
                        SAPresenter.this.operateResult(dataMap);
                    }
                });
    }

    /**
     * Replaces each stored list's contents with the parsed list, then notifies the view once all
     * six are in place. A key missing from the map, or an empty list, leaves that category empty
     * rather than keeping earlier data. The casts rely on operateData putting only
     * List<Attendance> values under these keys.
     */
    private void operateResult(Map<String, Object> dataMap) {
        //缺勤数据处理
        List<Attendance> noCardLsit = (List<Attendance>) dataMap.get("NoCard");
        noCardAttendaces.clear();
        if (null != noCardLsit && noCardLsit.size() > 0) {
            noCardAttendaces.addAll(noCardLsit);
        }
        //迟到数据处理
        List<Attendance> lateLsit = (List<Attendance>) dataMap.get("Late");
        lateAttendaces.clear();
        if (null != lateLsit && lateLsit.size() > 0) {
            lateAttendaces.addAll(lateLsit);
        }
        //早退数据处理
        List<Attendance> earlyLsit = (List<Attendance>) dataMap.get("Early");
        earlyAttendaces.clear();
        if (null != earlyLsit && earlyLsit.size() > 0) {
            earlyAttendaces.addAll(earlyLsit);
        }
        //请假数据处理
        List<Attendance> leaveLsit = (List<Attendance>) dataMap.get("Leave");
        leaveAttendaces.clear();
        if (null != leaveLsit && leaveLsit.size() > 0) {
            leaveAttendaces.addAll(leaveLsit);
        }
        //加班记录处理
        List<Attendance> over8Lsit = (List<Attendance>) dataMap.get("OverTime");
        over8Attendaces.clear();
        if (null != over8Lsit && over8Lsit.size() > 0) {
            over8Attendaces.addAll(over8Lsit);
        }
        //加班转调休记录处理
        List<Attendance> punchLsit = (List<Attendance>) dataMap.get("OverTimeVacation");
        punchAttendaces.clear();
        if (null != punchLsit && punchLsit.size() > 0) {
            punchAttendaces.addAll(punchLsit);
        }
        // Runs on the main thread after every category has been updated, so the view reads one
        // consistent set.
        mISAView.updateData();
    }

    /**
     * The getters return the live lists, not copies. Callers see later reloads, and any change a
     * caller makes alters the presenter's data.
     */
    public List<Attendance> getNoCardList() {
        return noCardAttendaces;
    }

    public List<Attendance> getLateList() {
        return lateAttendaces;
    }

    public List<Attendance> getEarlyList() {
        return earlyAttendaces;
    }

    public List<Attendance> getLeaveList() {
        return leaveAttendaces;
    }

    public List<Attendance> getOver8List() {
        return over8Attendaces;
    }

    public List<Attendance> getPunchList() {
        return punchAttendaces;
    }

    /**
     * Sums the hours of the loaded leave entries. For example, entries of 2.5 and 4 hours give
     * 6.5; with no entries the result is 0.
     */
    public float getLeaveTotalHours() {
        float hours = 0;
        if (leaveAttendaces != null && leaveAttendaces.size() > 0) {
            for (Attendance attendance : leaveAttendaces) {
                hours += attendance.getHour();
            }
        }
        return hours;
    }
}
