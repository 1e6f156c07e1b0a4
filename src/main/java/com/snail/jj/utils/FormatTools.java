/*
 * Converts between byte arrays, streams, Bitmaps and Drawables, reads whole files into memory, and
 * turns timestamps, sizes and durations into display strings. Image conversions chain through
 * Bitmap: drawable2Bitmap rasterizes Drawable inputs first, Bitmaps are serialized as PNG, and
 * BitmapFactory decodes byte or stream inputs before bitmap2Drawable wraps them with the
 * application's resources. The date helpers decide on a relative label by comparing the
 * calendar-date string of the target time with today, yesterday and the day before. Callers reach
 * the instance methods through the single object from getInstance, which holds no state.
 */
package com.snail.jj.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.snail.jj.MyApplication;
import com.snail.jj.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 格式化工具类
 */
public class FormatTools {
    /**
     * Created eagerly when the class loads; getInstance only builds a new one if this field is
     * null.
     */
    private static FormatTools tools = new FormatTools();

    private FormatTools() {
    }

    public static FormatTools getInstance() {
        if (tools == null) {
            tools = new FormatTools();
        }
        return tools;
    }

    /**
     * 格式转换的类型
     */
    public static class Format {
        /**
         * Month-day pattern with literal unit characters, so the fifth of March renders as 03月05日.
         * The field is public and not final, so callers can reassign it.
         */
        public static String FORMAT_MM_DD = "MM月dd日";
    }

    /** Byte ——》 InputStream */
    public InputStream Byte2InputStream(byte[] buf) {
        return new ByteArrayInputStream(buf);
    }

    /** InputStream  --》 byte */
    public byte[] InputStream2Bytes(InputStream is) {
        // Reads in 1024-byte chunks. Each buffer is turned into a String with the platform charset
        // and trimmed before it is appended, so the result is re-encoded text rather than the raw
        // stream bytes.
        byte[] bts = new byte[1024];
        String outSteam = "";

        try {
            while(is.read(bts, 0, bts.length) != -1) {
                outSteam = outSteam + new String(bts).trim();
            }
            return outSteam.getBytes();
        }catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Bitmap ——》 InputStream */
    public InputStream Bitmap2InputStream(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return new ByteArrayInputStream(baos.toByteArray());
    }

    /** InputStream ——》 Bitmap */
    public Bitmap InputStream2Bitmap(InputStream is) {
        return BitmapFactory.decodeStream(is);
    }

    /** Drawable ——》 InputStream */
    public InputStream Drawable2InputStream(Drawable d) {

        // Rasterizes at the drawable's intrinsic size and then PNG-encodes; drawable2Bitmap's size
        // precondition applies.
        return Bitmap2InputStream(drawable2Bitmap(d));
    }

    /** InputStream ——》 Drawable */
    public Drawable InputStream2Drawable(InputStream is) {
        return bitmap2Drawable(InputStream2Bitmap(is));
    }

    /** Drawable ——》 bytes */
    public byte[] Drawable2Bytes(Drawable d) {
        return Bitmap2Bytes(drawable2Bitmap(d));
    }

    /** bytes ——》 Drawable */
    public Drawable Bytes2Drawable(byte[] bts) {
        return bitmap2Drawable(Bytes2Bitmap(bts));
    }

    /** Bitmap ——》 bytes */
    public byte[] Bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /** bytes ——》 Bitmap */
    public Bitmap Bytes2Bitmap(byte[] bts) {
        // An empty array returns null without decoding. A null array throws NullPointerException
        // at the length check, and BitmapFactory returns null for undecodable bytes.
        if (bts.length != 0) {
            return BitmapFactory.decodeByteArray(bts, 0, bts.length);
        }
        return null;
    }

    /** Drawable ——》 Bitmap */
    public Bitmap drawable2Bitmap(Drawable d) {
        // Width and height come from the intrinsic size, so a drawable that reports -1 (no
        // intrinsic size) makes createBitmap throw. Translucent or transparent drawables get
        // ARGB_8888 to keep alpha; opaque ones get the smaller RGB_565.
        Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), d.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 :Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must match the bitmap, otherwise draw paints into whatever bounds the drawable
        // already had.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        d.draw(canvas);
        return bitmap;
    }

    /** Bitmap ——》 Drawable */
    public Drawable bitmap2Drawable(Bitmap bitmap) {
        // Uses the application's resources so the drawable's density follows the app's display
        // metrics.
        return new BitmapDrawable(MyApplication.getInstance().getResources(), bitmap);
    }

    /**
     * Static, unlike the converters. It returns null for a null file and for a file that yields
     * fewer bytes than its reported length, and it passes open and read exceptions to the caller.
     */
    public static byte[] getByte(File file) throws Exception {
        byte[] b = null;
        if (file != null) {
            InputStream fin = new FileInputStream(file);
            int len = (int) file.length();
            if (len > Integer.MAX_VALUE) {
                Logger.i("ME", "this file is max ");
                return null;
            }
            b = new byte[len];
            int offset = 0;
            int read = 0;
            // A read may return fewer bytes than requested, so the loop advances offset until the
            // array is full or read returns -1 at end of stream.
            while (offset < b.length
                    && (read = fin.read(b, offset, b.length - offset)) >= 0) {
                offset += read;
            }
            // End of stream arriving early, for example when a file shrinks after length() was
            // taken, leaves offset short and the method returns null.
            if (offset < b.length) {
                Logger.i("ME", "file length is error");
                return null;
            }
            fin.close();
        }
        return b;
    }

    /**
     * 格式化日期
     *
     * */
    private String formatDate(long dateTime, boolean isShortDate) {
        // Short requests take the list style. Full requests go to formatDetailDate with
        // isShortFormat false.
        if (isShortDate) {
            return formatListDate(dateTime);
        }
        return formatDetailDate(dateTime, isShortDate);
    }

    /**
     * 格式化  日期 “yyyy-MM-dd kk:mm:ss”
     *
     *
     *
     */
    public CharSequence formatTimeDate(long dateTime) {
        return DateFormat.format("yyyy-MM-dd kk:mm:ss", dateTime);
    }

    /**
     * 格式化日期 “yyyy-MM-dd kk:mm”
     *
     */
    public CharSequence formatBarDate(long dateTime) {
        return DateFormat.format("yyyy-MM-dd kk:mm", dateTime);
    }

    /**
     * 格式化日期 “...(自定義)”
     *
     */
    public CharSequence formatBarDate(long dateTime, String format) {
        return DateFormat.format(format, dateTime);
    }

    /**
     * String 转化成 long 型事件
     *
     * @param date String 持有事件
     */
    public long formatTimeDate(String date) {
        // Parses with the default locale and time zone. An unparseable string is logged and the
        // method returns 0 instead of throwing.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long dataTime = 0;
        try {
            Date date1 = simpleDateFormat.parse(date);
            dataTime = date1.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dataTime;
    }

    /**
     * 格式化详细日期
     * */
    public String formatDetailDate(long dateTime, boolean isShortFormat) {
        // Weekday names are indexed below by Calendar.DAY_OF_WEEK minus one, so this array needs
        // seven entries starting with Sunday.
        String[] nameOfDay = MyApplication.getInstance().getResources().getStringArray(R.array.week_name);
        SimpleDateFormat sdf_day = new SimpleDateFormat("yy/MM/dd");
        SimpleDateFormat sdf_hour = new SimpleDateFormat("HH:mm");

        Calendar nowCal = Calendar.getInstance();
        Date nowDate = nowCal.getTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateTime);
        Date oldDate = calendar.getTime();
        String hour_minute = sdf_hour.format(oldDate);

        // Days are compared as formatted date strings, so "same day" means the same calendar date
        // in the default time zone, not within 24 hours. That case returns only HH:mm.
        if (sdf_day.format(nowDate).equals(sdf_day.format(oldDate))) {
            return hour_minute;
        } else {
            // nowCal is moved back one day here and one more day below, so each comparison checks
            // the previous calendar date.
            nowCal.add(Calendar.DAY_OF_MONTH, -1);
            Date yesterdayDate = nowCal.getTime();
            if (sdf_day.format(yesterdayDate).equals(sdf_day.format(oldDate))) {
                if (isShortFormat) {
                    return MyApplication.getInstance().getString(R.string.chat_date_yesterday);
                }
                return MyApplication.getInstance().getString(R.string.chat_date_yesterday).concat(" ").concat(hour_minute);
            } else {
                nowCal.add(Calendar.DAY_OF_MONTH, -1);
                Date  yesterdayDate_ago = nowCal.getTime();
                if (sdf_day.format(yesterdayDate_ago).equals(sdf_day.format(oldDate))) {
                    if (isShortFormat) {
                        return MyApplication.getInstance().getString(R.string.chat_date_before_yesterday);
                    }
                    return MyApplication.getInstance().getString(R.string.chat_date_before_yesterday).concat(" ").concat(hour_minute);
                } else {
                    // getTwoDay returns whole days by truncating the absolute difference; 3 days
                    // and 5 hours apart gives 3. Dates less than 7 full days away therefore show a
                    // weekday name, and its -1 failure value also lands in this branch.
                    if (getTwoDay(oldDate, Calendar.getInstance().getTime()) < 7) {
                        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so Wednesday (4)
                        // reads nameOfDay[3].
                        int week_index = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                        if (isShortFormat) {
                            return nameOfDay[week_index];
                        }
                        return nameOfDay[week_index].concat(" ").concat(hour_minute);
                    } else {
                        // Older dates show yy/MM/dd when short and yyyy-MM-dd HH:mm otherwise.
                        if (isShortFormat) {
                            return sdf_day.format(oldDate);
                        }
                        SimpleDateFormat sdf_hour_day = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        return sdf_hour_day.format(oldDate);
                    }
                }
            }
        }
    }

    /** 格式化listView显示时间 */
    private String formatListDate(long dateTime) {
        // The pattern ends with a space, which also appears in the date returned for older
        // entries. Time of day follows the device's 12- or 24-hour setting.
        SimpleDateFormat sdf_day = new SimpleDateFormat("yyyy/MM/dd ");
        java.text.DateFormat sdf_hour = DateFormat.getTimeFormat(MyApplication.getInstance());
        Calendar nowCal = Calendar.getInstance();
        Date  nowDate = nowCal.getTime();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateTime);
        Date  oldDate = calendar.getTime();

        if (sdf_day.format(nowDate).equals(sdf_day.format(oldDate))) {
            return sdf_hour.format(oldDate);
        } else {
            // Unlike formatDetailDate, the list style has only three cases: today, yesterday and a
            // plain date.
            nowCal.add(Calendar.DAY_OF_MONTH, -1);
            Date yesterdayDate = nowCal.getTime();
            if (sdf_day.format(yesterdayDate).equals(sdf_day.format(oldDate))) {
                return MyApplication.getInstance().getString(R.string.chat_date_yesterday);
            } else {
                return sdf_day.format(oldDate);
            }
        }
    }

    /** 日期 date1 和 date2  之间的时间差 */
    private long getTwoDay(Date date1, Date date2) {

        long day = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Calendar nowCal = Calendar.getInstance();
            Date nowDate = nowCal.getTime();
            String nowDateStr = sdf.format(nowDate);
            // A null argument is replaced by midnight today, parsed back from its own formatted
            // date.
            if (date1 == null)
                date1 = sdf.parse(nowDateStr);
            if (date2 == null)
                date2 = sdf.parse(nowDateStr);
            // The millisecond difference is divided by 86,400,000 and truncated toward zero before
            // Math.abs, so the order of the two dates does not matter.
            day = (date2.getTime() - date1.getTime())/((long)60*60*1000*24);
        } catch (Exception e) {
            return -1;
        }
        return Math.abs(day);
    }

    /**
     * 格式化文件大小的单位KB-->MB
     *
     */
    public String kb2Mb(String kb) {
        // Null or empty input shows 0.0K.
        if (TextUtils.isEmpty(kb)) {
            return "0.0K";
        }
        // Only the lowercase suffix kb is removed. Any other non-numeric text makes Double.valueOf
        // throw NumberFormatException.
        kb = kb.replaceAll("kb", "");
        double mb = Double.valueOf(kb);
        DecimalFormat df = new DecimalFormat("#0.0");
        // Values below 500 stay in K, so 300 gives 300.0K. From 500 up the value is divided by
        // 1024, so 2048kb gives 2.0M and 512 gives 0.5M.
        if (mb < 500) {
            return df.format(mb).concat("K");
        } else {
            mb = mb/1024;
            return df.format(mb).concat("M");
        }
    }

    /**
     * 格式化录音，视频的秒转成分秒
     *
     */
    public String sec2MinStr(String seconds, boolean isVideo) {
        long secondsLong = 0;
        try{
            // A null or non-numeric value returns 0 rather than throwing.
            secondsLong = Long.parseLong(seconds);
        } catch (Exception e) {
            return "0";
        }
        if (isVideo) {
            // Seconds become milliseconds and are formatted as minutes and seconds of a time in
            // the default time zone; with whole-hour zone offsets, 125 gives 02:05.
            return new SimpleDateFormat("mm:ss").format(secondsLong * 1000);
        }
        // Voice clips show whole seconds capped at 60 with a double-apostrophe suffix, so 75 gives
        // 60''.
        return String.valueOf((secondsLong > 60 ? 60 : secondsLong)) + "''";
    }
}
