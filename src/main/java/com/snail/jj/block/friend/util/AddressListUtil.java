/*
 * Reads phone numbers from the device contacts, either all of them or those whose display name
 * contains a key. It can also resolve one number by exact name, checking the contacts table first
 * and then the SIM card. The two list methods need READ_CONTACTS and return an empty list without
 * it. Numbers are normalised by removing dashes and spaces. List entries are tagged with whether
 * FriendCache knows the number as a friend. Query errors are printed and swallowed, so callers get
 * whatever was collected so far, or an empty string from the name lookup; each cursor is closed in
 * a finally block.
 */
package com.snail.jj.block.friend.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.snail.jj.MyApplication;
import com.snail.jj.PermissionHelper;
import com.snail.jj.block.friend.bean.PhoneInfoBean;
import com.snail.jj.db.cache.FriendCache;
import com.snail.jj.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class AddressListUtil {

    /**
     * 获取通讯录的号码
     *
     * @param activity
     * @return
     */
    public static List<PhoneInfoBean> getPhoneNumberInfo(Activity activity) {
        // The list is created before the permission check, so callers always get a non-null list.
        List<PhoneInfoBean> phoneNumbers = new ArrayList<>();
        if (!PermissionHelper.checkPermission(activity, PermissionHelper.PermissionType.READ_CONTACTS, null)) {
            return phoneNumbers;
        }

        Cursor phones = null;
        // Only the display name and the number column are read.
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.DATA
        };

        try {
            phones = MyApplication.getInstance().getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
            // Each Phone row holds one number, so a contact with two numbers yields two entries
            // with the same name.
            while (phones.moveToNext()) {
                String name = phones.getString(phones
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                String phoneNumber = phones.getString(phones
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA));
                // Normalisation example: "138-0000 1111" becomes "13800001111", which is the form
                // passed to the friend check and stored in the bean.
                phoneNumber = (phoneNumber
                        .replace("-", ""))
                        .replace(" ", "");

                // Friend status is looked up per row against the normalised number.
                boolean isFriend = FriendCache.getInstance().judgeIsFriendByPhone(phoneNumber);

                PhoneInfoBean phoneInfoBean = new PhoneInfoBean(name, phoneNumber);
                phoneInfoBean.setFriend(isFriend);
                phoneNumbers.add(phoneInfoBean);
            }
        } catch (Exception e) {
            // An exception part way through ends the loop. Entries read before it are still
            // returned.
            e.printStackTrace();
        } finally {
            if (phones != null) {
                phones.close();
            }
        }
        return phoneNumbers;
    }

    /**
     * 获取通讯录的号码
     *
     * @param activity
     * @param key      关键字（用于搜索）
     * @return
     */
    public static List<PhoneInfoBean> getPhoneNumberInfoByName(Activity activity, String key) {
        List<PhoneInfoBean> phoneNumbers = new ArrayList<>();
        //校验权限
        if (!PermissionHelper.checkPermission(activity, PermissionHelper.PermissionType.READ_CONTACTS, null)) {
            return phoneNumbers;
        }
        Cursor phones = null;
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.DATA
        };
        // Matches any display name that contains key. With key "Li", "%Li%" matches both "Lin" and
        // "Oli". Any % or _ inside key act as LIKE wildcards.
        final String SELECTION =
                ContactsContract.Contacts.DISPLAY_NAME + " like ?";

        try {
            phones = MyApplication.getInstance().getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, SELECTION, new String[]{"%" + key + "%"}, null);
            while (phones.moveToNext()) {
                String name = phones.getString(phones
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                String phoneNumber = phones.getString(phones
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA));
                phoneNumber = (phoneNumber
                        .replace("-", ""))
                        .replace(" ", "");

                boolean isFriend = FriendCache.getInstance().judgeIsFriendByPhone(phoneNumber);

                PhoneInfoBean phoneInfoBean = new PhoneInfoBean(name, phoneNumber);
                phoneInfoBean.setFriend(isFriend);
                phoneNumbers.add(phoneInfoBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (phones != null) {
                phones.close();
            }
        }
        return phoneNumbers;
    }

    /**
     * 在通讯录中查找该联系人的号码（先查联系人表，再查SIM卡）
     *
     * @return 找到的号码，没有时为空字符串
     */
    public static String isPhoneContactsHasThisPhoneNum(String name) {
        // The SIM card is queried only when the contacts table gives an empty string.
        String phoneNum = AddressListUtil.isLinkmanContainThisPhoneNum(name);//联系人表中是否含有该记录
        if (!TextUtils.isEmpty(phoneNum)) {
            return phoneNum;
        } else {
            phoneNum = AddressListUtil.isSIMCardContainThisPhoneNum(name);//SIM卡中是否含有该记录
            return phoneNum;
        }
    }

    /**
     * 是否在联系人中
     *
     * @param name
     * @return
     */
    private static String isLinkmanContainThisPhoneNum(String name) {
        ContentResolver resolver = MyApplication.getInstance().getContentResolver();

        // 获取手机联系人
        String[] projection = new String[]{
                // 联系人ID
                Phone._ID,
                // 联系人名字
                Phone.DISPLAY_NAME,
                // 电话号码
                Phone.NUMBER};

        Cursor phoneCursor = null;
        try {
            // Exact name match. Only the first matching row is used, even if that name has several
            // numbers.
            phoneCursor = resolver.query(Phone.CONTENT_URI, projection, Phone.DISPLAY_NAME + " = ?",
                    new String[]{name}, null);
            if (null != phoneCursor && phoneCursor.moveToNext()) {
                String phone = phoneCursor.getString(phoneCursor
                        .getColumnIndex(Phone.NUMBER));
                phone = phone.replace("-", "").replace(" ", "");
                Logger.i("PhoneNum", "phone = " + phone + " 联系人表中含有");
                return phone;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (phoneCursor != null) {
                phoneCursor.close();
            }
        }
        // An empty string means no match, or the query threw.
        return "";
    }

    /**
     * 是否在SIMCard中
     *
     * @param name
     * @return
     */
    private static String isSIMCardContainThisPhoneNum(String name) {
        ContentResolver resolver = MyApplication.getInstance().getContentResolver();

        // 获取Sims卡联系人
        String[] projection = new String[]{
                // 联系人ID
                Phone._ID,
                // 联系人名字
                Phone.DISPLAY_NAME,
                // 电话号码
                Phone.NUMBER};
        Cursor phoneCursor = null;
        // Queries SIM card contacts through the icc adn content URI, using the same projection and
        // name filter as the contacts lookup.
        Uri uri = Uri.parse("content://icc/adn");
        try {
            phoneCursor = resolver.query(uri, projection, Phone.DISPLAY_NAME + " = ?",
                    new String[]{name}, null);

            if (null != phoneCursor && phoneCursor.moveToNext()) {
                String phone = phoneCursor.getString(phoneCursor.getColumnIndex(Phone.NUMBER));
                // Applies the same dash and space stripping as the contacts-table lookup.
                phone = phone.replace("-", "").replace(" ", "");
                Logger.i("PhoneNum", "phone = " + phone + " SIMCard中含有");
                return phone;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (phoneCursor != null) {
                phoneCursor.close();
            }
        }
        return "";
    }

}
