/*
 * Merges an organization member record (EmpsBean) and a friend record (FriendsBean) into one
 * contact object that Android components can pass around as a Parcelable. The two-record
 * constructor copies member fields first and marks the object as a member. It then calls update,
 * which lays the non-empty friend values over them, and builds pinyin units from the display name
 * when none were copied. Name getters fall back in a chain (remark, show name, name, member name,
 * nickname), so a display string is found even when one source lacks it. toFriendsBean and
 * toEmpsBean convert back, and writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package com.snail.jj.db.organi.test;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.snail.jj.utils.Constants;
import com.snail.jj.block.contacts.pinyinsearch.model.PinyinUnit;
import com.snail.jj.block.contacts.pinyinsearch.util.PinyinUtil;
import com.snail.jj.block.personal.ui.bean.DetailTabBean;
import com.snail.jj.net.product.bean.EmpExtBean;
import com.snail.jj.net.product.bean.EntyBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

public class EmpFriBean implements Parcelable {

    /**
     * Required by Parcelable; createFromParcel delegates to the Parcel constructor, so the read
     * order is defined there.
     */
    public static final Creator<EmpFriBean> CREATOR = new Creator<EmpFriBean>() {
        @Override
        public EmpFriBean createFromParcel(Parcel in) {
            return new EmpFriBean(in);
        }

        @Override
        public EmpFriBean[] newArray(int size) {
            return new EmpFriBean[size];
        }
    };

    /**
     * Starts as an empty string; update replaces it only with a non-empty friend user id, so with
     * no friend id it keeps the member value or this default.
     */
    private String SUserid = "";
    /** 备注 */
    private String SRemark;
    private String SNickname;
    private String SName;
    private String SSex;
    private String SAvatar;
    private String SAvatarmd5;
    /**
     * Starts empty; getSMobile falls back to SPhone while this stays empty.
     */
    private String SMobile = "";
    private String CMail;
    private String SConstellation;
    private String SZodiac;
    private String SNativePlace;
    private String SNowAddress;
    private String SCompany;
    private String SLastCompany;
    private String SEmpId;
    private String SEmpName;
    private String SEmpNo;
    private String SEmpPost;
    private String SPhone;
    private String SEmpMail;
    private String SPhoneExt;
    private String SBirthday;
    private String SAddress;
    /**
     * Set only through setEmpExtends and passed on by toEmpsBean; getEmpExtends parses
     * empExtendsJson instead of reading this list.
     */
    private List<EmpExtBean> empExtends;
    /**
     * JSON source that getEmpExtends parses on each call; copied from the member record and
     * carried in the parcel.
     */
    private String empExtendsJson;
    private String SDeptId;
    private String NOrder;
    private String SMainDeptId;
    private String SEntId;
    private String SShowName;
    private String SLeader;
    private String CSign;
    /**
     * Like CAllLetters below, copied from the member record and then overwritten by update only
     * with a non-empty friend value.
     */
    private String CFirstLetters = "";

    private String CAllLetters = "";


    private String COperaTime;

    /**
     * Replaced outright by every update, even when the friend record returns null.
     */
    private List<EntyBean> entInfo;

    /**
     * Overwritten by every update with the friend's value, including null or empty.
     */
    private String SPrivacyType;   //是否隐藏

    /**
     * Keeps "#" unless a non-empty friend sort letter arrives through update or the setter is
     * called.
     */
    private String sortLetters = "#";  //显示数据拼音的首字母

    /**
     * The two-record constructor assigns the member record's buffer object here, and toEmpsBean
     * hands that same reference back; the parcel form does not carry it, so an unparcelled copy
     * gets a fresh empty buffer.
     */
    private StringBuffer matchKeywords = new StringBuffer();

    private boolean isSelect;   //关键字搜索是否被选中

    private boolean isSelectParamStatus;   //关键字搜索成员

    /**
     * Filled by the two-record constructor, either from the member record or from getShowName;
     * like matchKeywords it is not written to the parcel.
     */
    private List<PinyinUnit> EmpNamePinyinUnits = new ArrayList<>();  //关键字搜索成员拼音

    /**
     * Set by update from the friend's status string; see the flag rules there.
     */
    private boolean isMyFri;   //是否是我的好友


    private boolean isHisFri;   //是否是他的好友

    private boolean isEmp;      //是不是成员

    /**
     * Comes only from the member record or the setter, goes back out through toEmpsBean, and is
     * not part of the parcel form.
     */
    private HashSet<String> deptIds;   //所属部门Ids

    /**
     * Set only by the setter or the parcel; getAfterName reads it.
     */
    private List<DetailTabBean.ExtBean> CExtList;  // 扩展信息


    public List<DetailTabBean.ExtBean> getCExtList() {
        return CExtList;
    }

    public void setCExtList(List<DetailTabBean.ExtBean> CExtList) {
        this.CExtList = CExtList;
    }

    /**
     * Walks CExtList in order and returns the value of the first entry flagged isAfterName, so a
     * list of A(false), B(true, "x"), C(true, "y") gives "x". It returns "" when the list is null,
     * empty or has no flagged entry.
     */
    public String getAfterName() {
        String show = "";
        if (CExtList != null && !CExtList.isEmpty()) {
            for (DetailTabBean.ExtBean extBean : CExtList) {
                if (extBean.isAfterName) {
                    show = extBean.value;
                    break;
                }
            }
        }
        return show;
    }

    /**
     * Changed only by setCooperate or restored from the parcel; neither source record touches it.
     */
    private boolean isCooperate;   //是否是把我设为商务伙伴好友

    public String getSStatus() {
        return SStatus;
    }

    public void setSStatus(String SStatus) {
        this.SStatus = SStatus;
    }

    /**
     * Copied from the member record only; the friend record's status string drives isMyFri instead
     * of this field.
     */
    private String SStatus;

    public EmpFriBean() {

    }

    /**
     * Reads values in exactly the order writeToParcel writes them; a field added or moved in one
     * method but not the other shifts every later value. Fields not read here, such as
     * matchKeywords, EmpNamePinyinUnits, deptIds and SStatus, keep their declared initial values.
     */
    protected EmpFriBean(Parcel in) {
        SUserid = in.readString();
        SRemark = in.readString();
        SNickname = in.readString();
        SName = in.readString();
        SSex = in.readString();
        SAvatar = in.readString();
        SAvatarmd5 = in.readString();
        SMobile = in.readString();
        CMail = in.readString();
        SConstellation = in.readString();
        SZodiac = in.readString();
        SNativePlace = in.readString();
        SNowAddress = in.readString();
        SCompany = in.readString();
        SLastCompany = in.readString();
        SEmpId = in.readString();
        SEmpName = in.readString();
        SEmpNo = in.readString();
        SEmpPost = in.readString();
        SPhone = in.readString();
        SEmpMail = in.readString();
        SPhoneExt = in.readString();
        SBirthday = in.readString();
        SAddress = in.readString();
        empExtendsJson = in.readString();
        SDeptId = in.readString();
        NOrder = in.readString();
        SMainDeptId = in.readString();
        SEntId = in.readString();
        SShowName = in.readString();
        SLeader = in.readString();
        CSign = in.readString();
        CFirstLetters = in.readString();
        CAllLetters = in.readString();
        COperaTime = in.readString();
        // createTypedArrayList pairs with writeTypedList, so a null list written there comes back
        // as null here.
        entInfo = in.createTypedArrayList(EntyBean.CREATOR);
        SPrivacyType = in.readString();
        sortLetters = in.readString();
        // Each boolean travels as one byte, where any nonzero value means true, matching the 1 or
        // 0 that writeToParcel writes.
        isSelect = in.readByte() != 0;
        isSelectParamStatus = in.readByte() != 0;
        isMyFri = in.readByte() != 0;
        isHisFri = in.readByte() != 0;
        isEmp = in.readByte() != 0;
        isCooperate = in.readByte() != 0;
        CExtList = in.createTypedArrayList(DetailTabBean.ExtBean.CREATOR);
    }

    /**
     * Either argument may be null. Member fields go in first, and update runs after, so for fields
     * both records carry (user id, sex, avatar, avatar md5, birthday, letter fields, operation
     * time) a non-empty friend value wins. With a null member record isEmp stays false and only
     * friend data is filled.
     */
    public EmpFriBean(EmpsBean empsBean, FriendsBean friendsBean) {
        if (empsBean != null) {
            SStatus = empsBean.getSStatus();
            SUserid = empsBean.getSUserid();
            SEmpId = empsBean.getSEmpId();
            SEmpName = empsBean.getSEmpName();
            SEmpNo = empsBean.getSEmpNo();
            SEmpPost = empsBean.getSEmpPost();
            SPhone = empsBean.getSPhone();
            SPhoneExt = empsBean.getSPhoneExt();
            SEmpMail = empsBean.getSEmpMail();
            SSex = empsBean.getSSex();
            SBirthday = empsBean.getSBirthday();
            SAddress = empsBean.getSAddress();
            SAvatar = empsBean.getSAvatar();
            SAvatarmd5 = empsBean.getSAvatarmd5();
            SDeptId = empsBean.getSDeptId();
            NOrder = empsBean.getNOrder();
            SMainDeptId = empsBean.getSMainDeptId();
            SEntId = empsBean.getSEntId();
            empExtendsJson = empsBean.getEmpExtendsJson();
            SShowName = empsBean.getOrigShowName();
            SLeader = empsBean.getSLeader();
            matchKeywords = empsBean.getMatchKeywords();
            isSelect = empsBean.isSelect();
            isSelectParamStatus = empsBean.isSelectParamStatus();
            EmpNamePinyinUnits = empsBean.getEmpNamePinyinUnits();
            CFirstLetters = empsBean.getCFirstLetters();
            CAllLetters = empsBean.getCAllLetters();
            COperaTime = empsBean.getCOperaTime();
            deptIds = empsBean.getDeptIds();
            // Marks the object as a member only when a member record was supplied.
            isEmp = true;
        }
        update(friendsBean);
        // Runs after update so getShowName can fall back to friend-supplied names. For example,
        // with no member record and a friend SName, the pinyin units are built from that name.
        if (EmpNamePinyinUnits.isEmpty()) {
            PinyinUtil.chineseStringToPinyinUnit(getShowName(), EmpNamePinyinUnits);
        }
    }

    public String getSPrivacyType() {
        return SPrivacyType;
    }

    public void setSPrivacyType(String SPrivacyType) {
        this.SPrivacyType = SPrivacyType;
    }

    public String getEmpExtendsJson() {
        return empExtendsJson;
    }

    public void setEmpExtendsJson(String empExtendsJson) {
        this.empExtendsJson = empExtendsJson;
    }

    public boolean isCooperate() {
        return isCooperate;
    }

    public void setCooperate(boolean cooperate) {
        isCooperate = cooperate;
    }

    public HashSet<String> getDeptIds() {
        return deptIds;
    }

    public void setDeptIds(HashSet<String> deptIds) {
        this.deptIds = deptIds;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public void setSelectParamStatus(boolean selectParamStatus) {
        isSelectParamStatus = selectParamStatus;
    }

    public void setHisFri(boolean hisFri) {
        isHisFri = hisFri;
    }

    /**
     * Returns SShowName when non-empty, else getSName, which tries SName, then SEmpName, then
     * SNickname, then "". With SShowName "", SName null and SEmpName "Li", the result is "Li".
     */
    public String getShowName() {
        return TextUtils.isEmpty(SShowName) ? getSName() : SShowName;
    }

    /**
     * Does nothing for a null record. Most fields go through setUnEmptyValue, so an empty friend
     * value never erases existing data. SRemark, CMail, CSign, entInfo and SPrivacyType are
     * assigned directly, so a null or empty friend value clears them, except that setSRemark
     * ignores its one filtered value.
     */
    public void update(FriendsBean friendsBean) {
        if (friendsBean != null) {

            SUserid = setUnEmptyValue(SUserid, friendsBean.getSUserId());
            SNickname = setUnEmptyValue(SNickname, friendsBean.getSNickname());
            SName = setUnEmptyValue(SName, friendsBean.getSName());
            setSRemark(friendsBean.getSRemark());
            SSex = setUnEmptyValue(SSex, friendsBean.getSSex());
            SAvatar = setUnEmptyValue(SAvatar, friendsBean.getSAvatar());
            SAvatarmd5 = setUnEmptyValue(SAvatarmd5, friendsBean.getSAvatarMd5());
            SMobile = setUnEmptyValue(SMobile, friendsBean.getSMobile());
            setCMail(friendsBean.getCMail());
            SConstellation = setUnEmptyValue(SConstellation, friendsBean.getSConstellation());
            SZodiac = setUnEmptyValue(SZodiac, friendsBean.getSZodiac());
            SNativePlace = setUnEmptyValue(SNativePlace, friendsBean.getSNativePlace());
            SNowAddress = setUnEmptyValue(SNowAddress, friendsBean.getSNowAddress());
            SCompany = setUnEmptyValue(SCompany, friendsBean.getSCompany());
            SLastCompany = setUnEmptyValue(SLastCompany, friendsBean.getSLastCompany());
            entInfo = friendsBean.getEntInfo();
            sortLetters = setUnEmptyValue(sortLetters, friendsBean.getSortLetters());
            SBirthday = setUnEmptyValue(SBirthday, friendsBean.getSBirthday());
            setCSign(friendsBean.getCSign());
            CFirstLetters = setUnEmptyValue(CFirstLetters, friendsBean.getCFirstLetters());
            CAllLetters = setUnEmptyValue(CAllLetters, friendsBean.getCAllLetters());
            COperaTime = setUnEmptyValue(COperaTime, friendsBean.getCOperaTime());

            // Both flags follow one rule: an empty value or "-1" leaves the flag unchanged, "y" in
            // any case sets it true, and any other value sets it false. So "n" gives false and
            // "-1" keeps the previous state.
            if (!TextUtils.isEmpty(friendsBean.getSStatus()) && !"-1".equals(friendsBean.getSStatus())) {
                isMyFri = "y".equalsIgnoreCase(friendsBean.getSStatus()) ? true : false;
            }
            if (!TextUtils.isEmpty(friendsBean.getCIsFriend()) && !"-1".equals(friendsBean.getCIsFriend())) {
                isHisFri = "y".equalsIgnoreCase(friendsBean.getCIsFriend()) ? true : false;
            }

            SPrivacyType = friendsBean.getSPrivacyType();

        }

    }

    /**
     * Returns dstStr when it is non-empty, otherwise srcStr: ("a", "") gives "a" and ("a", "b")
     * gives "b".
     */
    private String setUnEmptyValue(String srcStr, String dstStr) {
        if (!TextUtils.isEmpty(dstStr)) {
            return dstStr;
        }
        return srcStr;
    }

    /**
     * @return true为男性
     */
    public boolean isMan() {
        // Starts true and turns false only when the sex value equals the literal "女" exactly, so a
        // null, empty or other value returns true.
        boolean isMan = true;
        if ("女".equals(getSSex())) {
            isMan = false;
        }
        return isMan;
    }


    public String getSUserid() {
        return SUserid;
    }

    public String getSRemark() {
        return SRemark;
    }

    public String getSNickname() {
        return SNickname;
    }

    public String getSName() {
        // Falls back to getSEmpName when SName is null or empty.
        if (TextUtils.isEmpty(SName)) {
            return getSEmpName();
        }
        return SName;
    }

    public List<EntyBean> getEntInfo() {
        return entInfo;
    }


    public String getSSex() {
        return SSex;
    }

    public String getSAvatar() {
        return SAvatar;
    }

    public String getSAvatarmd5() {
        return SAvatarmd5;
    }

    public String getSMobile() {
        // May still return null when both SMobile and SPhone are empty or null.
        return TextUtils.isEmpty(SMobile) ? getSPhone() : SMobile;
    }

    public String getCMail() {
        return CMail;
    }

    public String getSConstellation() {
        return SConstellation;
    }

    public String getSZodiac() {
        return SZodiac;
    }

    public String getSNativePlace() {
        return SNativePlace;
    }

    public String getSNowAddress() {
        return SNowAddress;
    }

    public String getSCompany() {
        return SCompany;
    }

    public String getSLastCompany() {
        return SLastCompany;
    }

    public String getSEmpId() {
        return SEmpId;
    }

    public String getSEmpName() {
        // Never returns null: SEmpName, else SNickname, else "".
        if (TextUtils.isEmpty(SEmpName)) {
            return TextUtils.isEmpty(SNickname) ? "" : SNickname;
        }
        return SEmpName;
    }

    public String getSEmpNo() {
        return SEmpNo;
    }

    public String getSEmpPost() {
        return SEmpPost;
    }

    public String getSPhone() {
        return SPhone;
    }

    public String getSEmpMail() {
        return SEmpMail;
    }

    public String getSPhoneExt() {
        return SPhoneExt;
    }

    public String getSBirthday() {
        return SBirthday;
    }

    public String getSAddress() {
        return SAddress;
    }

    /**
     * Builds a new list from empExtendsJson on every call and creates a Gson instance when none is
     * passed. Gson returns null for a null JSON string, so callers must handle null.
     */
    public List<EmpExtBean> getEmpExtends(Gson gson) {
        Type entType = new TypeToken<ArrayList<EmpExtBean>>() {
        }.getType();
        if (gson == null) {
            gson = new Gson();
        }
        return gson.fromJson(empExtendsJson, entType);
    }

    public String getSDeptId() {
        return SDeptId;
    }

    /**
     * 成员所有的部门
     */
    public List<String> getAllDeptId() {
        // Splits SDeptId on the "、" separator, so "d1、d2" gives [d1, d2]. The empty case returns a
        // new ArrayList, but the split case returns a fixed-size Arrays.asList view that rejects
        // add and remove.
        if (TextUtils.isEmpty(SDeptId)) {
            return new ArrayList<>();
        } else {
            return Arrays.asList(SDeptId.split("、"));
        }
    }

    public String getNOrder() {
        return NOrder;
    }

    public String getSMainDeptId() {
        return SMainDeptId;
    }

    public String getSEntId() {
        return SEntId;
    }

    /**
     * Prefers the remark, then falls back through the getShowName chain.
     */
    public String getOthersName() {
        return TextUtils.isEmpty(SRemark) ? getShowName() : SRemark;
    }

    /**
     * Same chain as getShowName; unlike getOthersName it ignores the remark.
     */
    public String getSelfName() {
        return TextUtils.isEmpty(SShowName) ? getSName() : SShowName;
    }

    public String getCSign() {
        return CSign;
    }

    public String getSLeader() {
        return SLeader;
    }

    public String getCFirstLetters() {
        return CFirstLetters;
    }

    public String getCAllLetters() {
        return CAllLetters;
    }

    public String getCOperaTime() {
        return COperaTime;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public StringBuffer getMatchKeywords() {
        return matchKeywords;
    }

    public void setMatchKeywords(StringBuffer matchKeywords) {
        this.matchKeywords = matchKeywords;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public boolean isSelectParamStatus() {
        return isSelectParamStatus;
    }

    public List<PinyinUnit> getEmpNamePinyinUnits() {
        return EmpNamePinyinUnits;
    }

    public boolean isHisFri() {
        return isHisFri;
    }

    public boolean isMyFri() {
        return isMyFri;
    }

    public boolean isEmp() {
        return isEmp;
    }

    /**
     * Carries only basic profile fields into a new FriendsBean; friend flags, company history,
     * constellation and similar fields are not copied. SName receives the resolved display name
     * rather than the raw SName field.
     */
    public FriendsBean toFriendsBean() {
        FriendsBean friendsBean = new FriendsBean();
        friendsBean.setSUserId(SUserid);
        friendsBean.setSNickname(SNickname);
        friendsBean.setSName(TextUtils.isEmpty(getShowName()) ? SEmpName : getShowName());
        friendsBean.setSMobile(SMobile);
        friendsBean.setCMail(CMail);
        friendsBean.setSAvatar(SAvatar);
        friendsBean.setSAvatarMd5(SAvatarmd5);
        friendsBean.setSRemark(SRemark);
        friendsBean.setCSign(CSign);
        friendsBean.setSSex(SSex);
        friendsBean.setSCompany(SCompany);
        return friendsBean;
    }

    public void setSUserid(String SUserid) {
        this.SUserid = SUserid;
    }

    /**
     * A value equal to Constants.CHAT_GROUP_AT_SPACE is ignored and the previous remark stays; any
     * other value, including null, replaces it.
     */
    public void setSRemark(String SRemark) {
        if (!Objects.equals(SRemark, Constants.CHAT_GROUP_AT_SPACE)) {
            this.SRemark = SRemark;
        }
    }

    public void setSNickname(String SNickname) {
        this.SNickname = SNickname;
    }

    public void setSName(String SName) {
        this.SName = SName;
    }

    public void setSSex(String SSex) {
        this.SSex = SSex;
    }

    public void setSAvatar(String SAvatar) {
        this.SAvatar = SAvatar;
    }

    public void setSAvatarmd5(String SAvatarmd5) {
        this.SAvatarmd5 = SAvatarmd5;
    }

    public void setSMobile(String SMobile) {
        this.SMobile = SMobile;
    }

    public void setCMail(String CMail) {
        this.CMail = CMail;
    }

    public void setSConstellation(String SConstellation) {
        this.SConstellation = SConstellation;
    }

    public void setSZodiac(String SZodiac) {
        this.SZodiac = SZodiac;
    }

    public void setSNativePlace(String SNativePlace) {
        this.SNativePlace = SNativePlace;
    }

    public void setSNowAddress(String SNowAddress) {
        this.SNowAddress = SNowAddress;
    }

    public void setSCompany(String SCompany) {
        this.SCompany = SCompany;
    }

    public void setSLastCompany(String SLastCompany) {
        this.SLastCompany = SLastCompany;
    }

    public void setSEmpId(String SEmpId) {
        this.SEmpId = SEmpId;
    }

    public void setSEmpName(String SEmpName) {
        this.SEmpName = SEmpName;
    }

    public void setSEmpNo(String SEmpNo) {
        this.SEmpNo = SEmpNo;
    }

    public void setSEmpPost(String SEmpPost) {
        this.SEmpPost = SEmpPost;
    }

    public void setSPhone(String SPhone) {
        this.SPhone = SPhone;
    }

    public void setSEmpMail(String SEmpMail) {
        this.SEmpMail = SEmpMail;
    }

    public void setSPhoneExt(String SPhoneExt) {
        this.SPhoneExt = SPhoneExt;
    }

    public void setSBirthday(String SBirthday) {
        this.SBirthday = SBirthday;
    }

    public void setSAddress(String SAddress) {
        this.SAddress = SAddress;
    }

    public void setEmpExtends(List<EmpExtBean> empExtends) {
        this.empExtends = empExtends;
    }

    public void setSDeptId(String SDeptId) {
        this.SDeptId = SDeptId;
    }

    public void setNOrder(String NOrder) {
        this.NOrder = NOrder;
    }

    public void setSMainDeptId(String SMainDeptId) {
        this.SMainDeptId = SMainDeptId;
    }

    public void setSEntId(String SEntId) {
        this.SEntId = SEntId;
    }

    public String getSShowName() {
        return SShowName;
    }

    public void setSShowName(String SShowName) {
        this.SShowName = SShowName;
    }

    public void setSLeader(String SLeader) {
        this.SLeader = SLeader;
    }

    public void setCSign(String CSign) {
        this.CSign = CSign;
    }

    public void setCFirstLetters(String CFirstLetters) {
        this.CFirstLetters = CFirstLetters;
    }

    public void setCAllLetters(String CAllLetters) {
        this.CAllLetters = CAllLetters;
    }

    public void setCOperaTime(String COperaTime) {
        this.COperaTime = COperaTime;
    }

    public void setEntInfo(List<EntyBean> entInfo) {
        this.entInfo = entInfo;
    }

    public void setEmpNamePinyinUnits(List<PinyinUnit> empNamePinyinUnits) {
        EmpNamePinyinUnits = empNamePinyinUnits;
    }

    public void setMyFri(boolean myFri) {
        isMyFri = myFri;
    }

    public void setEmp(boolean emp) {
        isEmp = emp;
    }

    /**
     * Copies the member-side fields and the search state into a new EmpsBean, passing isHisFri as
     * its friend flag.
     */
    public EmpsBean toEmpsBean(boolean dataError) {
        EmpsBean empsBean = new EmpsBean();
        empsBean.setSEmpId(SEmpId);
        empsBean.setSEmpName(SEmpName);
        empsBean.setSEmpNo(SEmpNo);
        empsBean.setSEmpPost(SEmpPost);
        empsBean.setSStatus(SStatus);
        empsBean.setSPhone(SPhone);
        empsBean.setSPhoneExt(SPhoneExt);
        empsBean.setSSex(SSex);
        empsBean.setSBirthday(SBirthday);
        empsBean.setSAddress(SAddress);
        empsBean.setSUserid(SUserid);
        empsBean.setSAvatar(SAvatar);
        empsBean.setSAvatarmd5(SAvatarmd5);
        empsBean.setEmpExtends(empExtends);
        empsBean.setEmpExtendsJson(empExtendsJson);
        empsBean.setSDeptId(SDeptId);
        empsBean.setNOrder(NOrder);
        empsBean.setSEmpMail(SEmpMail);
        empsBean.setSMainDeptId(SMainDeptId);
        empsBean.setSEntId(SEntId);
        empsBean.setSShowName(SShowName);
        empsBean.setSLeader(SLeader);
        empsBean.setCFirstLetters(CFirstLetters);
        empsBean.setCAllLetters(CAllLetters);
        empsBean.setMatchKeywords(matchKeywords);
        empsBean.setSelect(isSelect);
        empsBean.setSelectParamStatus(isSelectParamStatus);
        empsBean.setEmpNamePinyinUnits(EmpNamePinyinUnits);
        empsBean.setFriend(isHisFri);
        empsBean.setDeptIds(deptIds);
        //数据错误处理
        if (dataError) {
            // When dataError is set, each friend-side value replaces its member-side one whenever
            // it is non-empty, even if the member field already has a value. For example,
            // SShowName "A" with SName "B" gives a show name of "B", and an empty SName keeps "A".
            // Phone and mail follow the same rule with SMobile and CMail.
            empsBean.setSShowName(setUnEmptyValue(SShowName, SName));
            empsBean.setSPhone(setUnEmptyValue(SPhone, SMobile));
            empsBean.setSEmpMail(setUnEmptyValue(SEmpMail, CMail));
        }
        return empsBean;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor one for one;
        // booleans are written last as single bytes, followed by CExtList.
        dest.writeString(SUserid);
        dest.writeString(SRemark);
        dest.writeString(SNickname);
        dest.writeString(SName);
        dest.writeString(SSex);
        dest.writeString(SAvatar);
        dest.writeString(SAvatarmd5);
        dest.writeString(SMobile);
        dest.writeString(CMail);
        dest.writeString(SConstellation);
        dest.writeString(SZodiac);
        dest.writeString(SNativePlace);
        dest.writeString(SNowAddress);
        dest.writeString(SCompany);
        dest.writeString(SLastCompany);
        dest.writeString(SEmpId);
        dest.writeString(SEmpName);
        dest.writeString(SEmpNo);
        dest.writeString(SEmpPost);
        dest.writeString(SPhone);
        dest.writeString(SEmpMail);
        dest.writeString(SPhoneExt);
        dest.writeString(SBirthday);
        dest.writeString(SAddress);
        dest.writeString(empExtendsJson);
        dest.writeString(SDeptId);
        dest.writeString(NOrder);
        dest.writeString(SMainDeptId);
        dest.writeString(SEntId);
        dest.writeString(SShowName);
        dest.writeString(SLeader);
        dest.writeString(CSign);
        dest.writeString(CFirstLetters);
        dest.writeString(CAllLetters);
        dest.writeString(COperaTime);
        // writeTypedList accepts a null list and records it, so the reader recreates null.
        dest.writeTypedList(entInfo);
        dest.writeString(SPrivacyType);
        dest.writeString(sortLetters);
        dest.writeByte((byte) (isSelect ? 1 : 0));
        dest.writeByte((byte) (isSelectParamStatus ? 1 : 0));
        dest.writeByte((byte) (isMyFri ? 1 : 0));
        dest.writeByte((byte) (isHisFri ? 1 : 0));
        dest.writeByte((byte) (isEmp ? 1 : 0));
        dest.writeByte((byte) (isCooperate ? 1 : 0));
        dest.writeTypedList(CExtList);
    }

    @Override
    public String toString() {
        // Concatenates every instance field, including those the parcel skips, so a newly added
        // field needs an entry here too.
        return "EmpFriBean{" +
                "SUserid='" + SUserid + '\'' +
                ", SRemark='" + SRemark + '\'' +
                ", SNickname='" + SNickname + '\'' +
                ", SName='" + SName + '\'' +
                ", SSex='" + SSex + '\'' +
                ", SAvatar='" + SAvatar + '\'' +
                ", SAvatarmd5='" + SAvatarmd5 + '\'' +
                ", SMobile='" + SMobile + '\'' +
                ", CMail='" + CMail + '\'' +
                ", SConstellation='" + SConstellation + '\'' +
                ", SZodiac='" + SZodiac + '\'' +
                ", SNativePlace='" + SNativePlace + '\'' +
                ", SNowAddress='" + SNowAddress + '\'' +
                ", SCompany='" + SCompany + '\'' +
                ", SLastCompany='" + SLastCompany + '\'' +
                ", SEmpId='" + SEmpId + '\'' +
                ", SEmpName='" + SEmpName + '\'' +
                ", SEmpNo='" + SEmpNo + '\'' +
                ", SEmpPost='" + SEmpPost + '\'' +
                ", SPhone='" + SPhone + '\'' +
                ", SEmpMail='" + SEmpMail + '\'' +
                ", SPhoneExt='" + SPhoneExt + '\'' +
                ", SBirthday='" + SBirthday + '\'' +
                ", SAddress='" + SAddress + '\'' +
                ", empExtends=" + empExtends +
                ", empExtendsJson='" + empExtendsJson + '\'' +
                ", SDeptId='" + SDeptId + '\'' +
                ", NOrder='" + NOrder + '\'' +
                ", SMainDeptId='" + SMainDeptId + '\'' +
                ", SEntId='" + SEntId + '\'' +
                ", SShowName='" + SShowName + '\'' +
                ", SLeader='" + SLeader + '\'' +
                ", CSign='" + CSign + '\'' +
                ", CFirstLetters='" + CFirstLetters + '\'' +
                ", CAllLetters='" + CAllLetters + '\'' +
                ", COperaTime='" + COperaTime + '\'' +
                ", entInfo=" + entInfo +
                ", SPrivacyType='" + SPrivacyType + '\'' +
                ", sortLetters='" + sortLetters + '\'' +
                ", matchKeywords=" + matchKeywords +
                ", isSelect=" + isSelect +
                ", isSelectParamStatus=" + isSelectParamStatus +
                ", EmpNamePinyinUnits=" + EmpNamePinyinUnits +
                ", isMyFri=" + isMyFri +
                ", isHisFri=" + isHisFri +
                ", isEmp=" + isEmp +
                ", deptIds=" + deptIds +
                ", isCooperate=" + isCooperate +
                ", CExtList=" + CExtList +
                ", SStatus='" + SStatus + '\'' +
                '}';
    }
}
