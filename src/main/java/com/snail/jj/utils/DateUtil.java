/*
 * Formats, parses and shifts dates and times held as strings, mostly in yyyy-MM-dd, yyyy-MM and
 * HH:mm patterns, using the device's default time zone. convertTime turns a message timestamp into
 * a chat label by comparing its date against boundary dates from the private getters.
 * isTimeInDisturbNight reads the hour from getCurrHour. Two ThreadLocal formatters are shared by
 * the day and month helpers, and the other methods build a SimpleDateFormat per call. Most parse
 * failures yield the input, an empty string, null or 0, while convertTime declares ParseException
 * instead.
 */
package com.snail.jj.utils;

import com.snail.jj.MyApplication;
import com.snail.jj.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own yyyy-MM-dd instance,
     * created on its first get().
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormat;
    static {
        dateFormat = new ThreadLocal<SimpleDateFormat>() {
            @Override
            protected SimpleDateFormat initialValue() {
                return new SimpleDateFormat("yyyy-MM-dd");
            }
        };
    }

    /**
     * A per-thread yyyy-MM formatter shared by getThisMonth, getLastMonth, getNextMonth and
     * getMonthBeginAndEnd.
     */
    private static final ThreadLocal<SimpleDateFormat> monthFormat;

    static {
         monthFormat = new ThreadLocal<SimpleDateFormat>() {
            @Override
            protected SimpleDateFormat initialValue() {
                return new SimpleDateFormat("yyyy-MM");
            }
        };
    }

    /**
     * 判断当前时间是不是今日休息时间
     */
    public static boolean isTimeInDisturbNight(){
        // getCurrHour gives a zero-padded 24-hour string such as 08, which parseInt reads as 8.
        // Both bounds are inclusive, so every time from 22:00 through 08:59 counts as night.
        int hour = Integer.parseInt(getCurrHour());
        return hour >= 22 || hour <= 8;
    }

    /**
     * 获取今天的日期
     */
    private static String getTodayDate() {
        return dateFormat.get().format(new Date());
    }

    /**
     * 获取昨天的日期
     */
    private static String getYesterdayDate() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.add(Calendar.DATE, -1);
        return dateFormat.get().format(cal.getTime());
    }

    /**
     * 获取前天的日期
     */
    private static String getBeforeYesterdayDate() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.add(Calendar.DATE, -2);
        return dateFormat.get().format(cal.getTime());
    }

    /**
     * 获取本周一的日期
     */
    private static String getThisMondayDate() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // Moves to the Monday of the current calendar week. Which week that is depends on the
        // default locale's first day of the week.
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        return dateFormat.get().format(cal.getTime());
    }

    /**
     * 获取今年第一天的时期
     */
    private static String getThisYearBeginDate() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.set(Calendar.DAY_OF_YEAR, 1);
        return dateFormat.get().format(cal.getTime());
    }

    /**
     * 消息时间转显示时间
     * 今天(上午/下午 HH:mm) -> 昨天 -> 前天 -> 本周(周几) -> 本年(月-日) -> 非本年 (年-月-日)
     */
    public static String convertTime(String time) throws ParseException {
        // The input must start with a full yyyy-MM-dd HH:mm:ss timestamp, because the substring
        // calls below rely on those fixed positions.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
        Date date = formatter.parse(time);
        // 消息时间---yyyy-MM-dd
        String msgtime = time.substring(0, 10);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // 今天之后的都是今天
        if (msgtime.compareTo(getTodayDate()) >= 0) {
            // AM_PM selects the localized prefix. substring(10, 16) keeps the space plus HH:mm, so
            // a timestamp ending in 14:30:00 becomes the PM string followed by " 14:30".
            boolean isAm = cal.get(Calendar.AM_PM) == Calendar.AM;
            int id = isAm ? R.string.chat_date_am : R.string.chat_date_pm;
            // pm/am -> pm
            return MyApplication.getInstance().getString(id).concat(time.substring(10, 16));
        }

        // 返回应该显示的时间
        if (msgtime.compareTo(getYesterdayDate()) >= 0) {
            return (MyApplication.getInstance().getString(R.string.chat_date_yesterday));
        }
        // Yesterday is checked before this, so a message from yesterday never falls through to the
        // weekday branch.
        if (msgtime.compareTo(getBeforeYesterdayDate()) >= 0) {
            return (MyApplication.getInstance().getString(R.string.chat_date_before_yesterday));
        }
        if (msgtime.compareTo(getThisMondayDate()) >= 0) {
            String[] weeks = MyApplication.getInstance().getResources()
                    .getStringArray(R.array.week_name);
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so index 0 of week_name is
            // used for Sunday and the array needs seven entries.
            return weeks[cal.get(Calendar.DAY_OF_WEEK) - 1];
        }
        if (msgtime.compareTo(getThisYearBeginDate()) >= 0) {
            // Within the current year the year is dropped. Anything before the first day of this
            // year falls through to the full yyyy-MM-dd below.
            return new SimpleDateFormat("MM-dd").format(date);
        }
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * 获取当前时间
     */
    public static String getCurrTime() {
        SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.CHINESE);
        Calendar cal = Calendar.getInstance();
        return df.format(cal.getTime());
    }

    /**
     * 获取当前时间
     */
    public static String getNowTime(String... format) {
        // When no pattern is passed, or StringUtil.isNotBlank rejects the first one, this default
        // is used. Arguments after the first are ignored.
        String strFormat = "yyyy-MM-dd HH:mm:ss";
        if (format.length > 0 && StringUtil.isNotBlank(format[0])) {
            strFormat = format[0];
        }
        SimpleDateFormat df = new SimpleDateFormat(strFormat, Locale.CHINESE);
        return df.format(new Date());
    }

    /**
     * 获取当前月份
     */
    public static String getThisMonth() {
        return monthFormat.get().format(new Date());
    }
    
    /**
     * 获取上个月
     */
    public static String getLastMonth(String month) {
        Date date = new Date();
        try {
            // If month does not parse, it is returned unchanged. Calendar rolls the year, so a
            // January input yields December of the previous year.
            date = monthFormat.get().parse(month);
        } catch (ParseException e) {
            return month;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.MONTH, -1);
        return monthFormat.get().format(cal.getTime());
    }

    /**
     * 获取下个月
     */
    public static String getNextMonth(String month) {
        Date date = new Date();
        try {
            date = monthFormat.get().parse(month);
        } catch (ParseException e) {
            return month;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Adding one month rolls the year forward, so December becomes January of the next year.
        cal.add(Calendar.MONTH, 1);
        return monthFormat.get().format(cal.getTime());
    }

    /**
     * 获取月初和下个月的月初
     */
    public static String[] getMonthBeginAndEnd(String month) {
        // Returns the first day of the given month and the first day of the following month, both
        // as yyyy-MM-dd, or null when month does not parse.
        Date date = new Date();
        try {
            date = monthFormat.get().parse(month);
        } catch (ParseException e) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        
        cal.set(Calendar.DATE, 1);
        String begin = dateFormat.get().format(cal.getTime());
        
        // The date is already the 1st, so adding a month never clips to a shorter month's last
        // day.
        cal.add(Calendar.MONTH, 1);
        String end = dateFormat.get().format(cal.getTime());
        
        return new String[]{begin,end};
    }

    /**
     * 获取当前时间加上指定秒数后的时间
     */
    public static String getSecondsGap(int seconds, String... format) {
        String strFormat = "yyyy-MM-dd HH:mm:ss";
        if (format.length > 0 && StringUtil.isNotBlank(format[0])) {
            strFormat = format[0];
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // Negative seconds move into the past. The pattern follows the same fallback rule as
        // getNowTime.
        cal.add(Calendar.SECOND, seconds);
        SimpleDateFormat df = new SimpleDateFormat(strFormat, Locale.CHINESE);
        return df.format(cal.getTime());
    }

    /**
     * 获取日期为周几
     */
    public static String getTheDay(String date) {
        String pattern = "yyyy-MM-dd";
        SimpleDateFormat df = new SimpleDateFormat(pattern, Locale.CHINESE);
        Date datel = null;
        try {
            datel = df.parse(date);
        } catch (ParseException e) {
            // An unparseable date yields an empty string. Otherwise the weekday name is looked up
            // with the same Sunday-at-index-0 rule as convertTime.
            return "";
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(datel);
        String[] weeks = MyApplication.getInstance().getResources()
                .getStringArray(R.array.week_name);
        return weeks[cal.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * 获取时间得到要显示的时间(不显示秒)
     */
    public static String timeFormat(String date) {
        // A single M accepts one- or two-digit months when parsing, so both 5 and 05 work. Only
        // HH:mm is returned, and any failure gives an empty string.
        SimpleDateFormat s = new SimpleDateFormat("yyyy-M-dd HH:mm:ss");//输入数据的格式
        try {
            Date date1 = s.parse(date);
            SimpleDateFormat r = new SimpleDateFormat("HH:mm");//输出数据的格式
            return r.format(date1);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 获取时间得到要显示的时间(毫秒)
     */
    public static long timeFormat2ms(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            java.util.Date d = sdf.parse(date);
            return d.getTime();
        } catch (Exception e) {

        }
        // Any parse failure returns 0, which is also the epoch in milliseconds.
        return 0;
    }
    /**
     * 获取时间得到要显示的时间(毫秒)
     */
    public static long OATimeFormat2ms(String date) {
        // Same as timeFormat2ms, but the input carries no seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            java.util.Date d = sdf.parse(date);
            return d.getTime();
        } catch (Exception e) {

        }
        return 0;
    }

    /**
     * oa时间--》获取时间得到要显示的时间(毫秒)
     */
    public static long OATime2ms(String date) {
        // Only HH:mm is parsed, so the date defaults to the epoch day in the default zone and the
        // zone offset stays in the result. For example, in a UTC+8 zone "08:00" gives 0.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        try {
            java.util.Date d = sdf.parse(date);
            return d.getTime();
        } catch (Exception e) {

        }
        return 0;
    }

    /**
     * oa中获取时间得到要显示的时间(只要年月日)
     */
    public static String OADateFormat(String date) {
        // Drops the time from a yyyy-MM-dd HH:mm value. An empty string means the input did not
        // parse.
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm");//输入数据的格式
        try {
            Date date1 = s.parse(date);
            SimpleDateFormat r = new SimpleDateFormat("yyyy-MM-dd");//输出数据的格式
            return r.format(date1);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * oa中获取时间得到要显示的时间(只要時間)
     */
    public static String OATimeFormat(String date) {
        // Keeps only HH:mm from a yyyy-MM-dd HH:mm value, or returns an empty string on failure.
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm");//输入数据的格式
        try {
            Date date1 = s.parse(date);
            SimpleDateFormat r = new SimpleDateFormat("HH:mm");//输出数据的格式
            return r.format(date1);
        } catch (Exception e) {
            return "";
        }
    }
    /**
     * oa中获取時間得到要显示的時間(只要年月日)
     */
    public static String OAYearFormat(String date) {
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm");//输入数据的格式
        try {
            Date date1 = s.parse(date);
            SimpleDateFormat r = new SimpleDateFormat("yyyy-MM-dd");//输出数据的格式
            return r.format(date1);
        } catch (Exception e) {
            return "";
        }
    }

    /**获取年份**/
    public static String getSplitYear(String date) {
        // Input is yyyy-MM. The four-digit year comes back, or an empty string on failure;
        // getSplitMonth does the same for the two-digit month.
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM");//输入数据的格式
        try {
            Date date1 = s.parse(date);
            SimpleDateFormat r = new SimpleDateFormat("yyyy");//输出数据的格式
            return r.format(date1);
        } catch (Exception e) {
            return "";
        }
    }

    /**获取月份**/
    public static String getSplitMonth(String date) {
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM");//输入数据的格式
        try {
            Date date1 = s.parse(date);
            SimpleDateFormat r = new SimpleDateFormat("MM");//输出数据的格式
            return r.format(date1);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 获取当前月的前多少个月
     */
    public static String getCurrLastDate(int interval) {
        // interval is subtracted, so a negative value yields a later month. The year rolls over as
        // needed.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM", Locale.CHINESE);
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.add(Calendar.MONTH, -interval);
        return df.format(cal.getTime());
    }

    /**
     * 获取当前周
     */
    public static String getCurrWeekDate(int week) {
        // week is a Calendar.DAY_OF_WEEK value from 1 for Sunday to 7 for Saturday, applied within
        // the current week, whose start follows the default locale.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.set(Calendar.DAY_OF_WEEK, week);
        return df.format(cal.getTime());
    }

    /**
     * 获取当前天
     */
    public static String getCurrDay() {
        SimpleDateFormat df = new SimpleDateFormat("dd", Locale.CHINESE);
        Calendar cal = Calendar.getInstance();
        return df.format(cal.getTime());
    }

    /**
     * 获取当前小时
     */
    public static String getCurrHour() {
        // Zero-padded 24-hour hour, which isTimeInDisturbNight parses as an int.
        SimpleDateFormat df = new SimpleDateFormat("HH", Locale.CHINESE);
        Calendar cal = Calendar.getInstance();
        return df.format(cal.getTime());
    }

    /**
     * String转long
     */
    public static long getLongDate(String time) {
        long nd = 0;
        // This pattern is slash-separated, unlike the others. Input that does not match leaves nd
        // at 0.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        try {
            java.util.Date d = sdf.parse(time);
            nd = d.getTime();
        } catch (Exception e) {
        }
        return nd;
    }

    public static Date localToUTC(String time) {
        // The string is parsed as local time in the default zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date localDate = null;
        long timestamp = 0;
        try {
            localDate = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        timestamp = localDate.getTime();
        /** long时间转换成Calendar */
        Calendar calendar = Calendar.getInstance();
        // Subtracting the zone and DST offsets shifts the instant so that its local wall-clock
        // reading equals the UTC time. In a UTC+8 zone, 12:00:00 comes back as a Date that prints
        // 04:00:00 locally.
        calendar.setTimeInMillis(timestamp);
        /** 取得时间偏移量 */
        int zoneOffset = calendar.get(java.util.Calendar.ZONE_OFFSET);
        /** 取得夏令时差 */
        int dstOffset = calendar.get(java.util.Calendar.DST_OFFSET);
        /** 从本地时间里扣除这些差量，即可以取得UTC时间  */
        calendar.add(java.util.Calendar.MILLISECOND, -(zoneOffset + dstOffset));
        /** 取得的时间就是UTC标准时间  */
        Date utcDate = new Date(calendar.getTimeInMillis());
        return utcDate;
    }

    public static String utcToLocal(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // One formatter parses as UTC and then, after its zone is switched, formats in the default
        // zone. With a UTC+8 default, an input ending in 04:00 prints as 12:00.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date gpsUTCDate = null;
        try {
            gpsUTCDate = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A parse failure is logged and reported as an empty string.
        if (gpsUTCDate == null) {
            return "";
        }

        sdf.setTimeZone(TimeZone.getDefault());
        String localTime = sdf.format(gpsUTCDate.getTime());
        return localTime;
    }
}
