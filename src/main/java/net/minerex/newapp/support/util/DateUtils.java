package net.minerex.newapp.support.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date strings of the app and the server ("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or
 * "yyyy-MM-dd"; single-digit months and days are accepted) and the texts the lists show.
 */
public class DateUtils {

    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * Parses the longest pattern that fits; "T" and "/" are read as " " and "-". Null if none
     * fits.
     */
    public static Date parse(String text) {
        if (text == null) {
            return null;
        }
        String s = text.trim().replace('T', ' ').replace('/', '-');
        for (String pattern : PATTERNS) {
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.CHINA);
            f.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date date = f.parse(s, pos);
            if (date != null && pos.getIndex() == s.length()) {
                return date;
            }
        }
        return null;
    }

    /** Now as "yyyy-MM-dd HH:mm:ss". */
    public static String getNowTime() {
        return format(PATTERNS[0], new Date());
    }

    /**
     * 1 if a is later than b, -1 if earlier, 0 if they are equal or either cannot be read.
     */
    public static int compare_date(String a, String b) {
        Date da = parse(a);
        Date db = parse(b);
        if (da == null || db == null) {
            return 0;
        }
        return Integer.signum(da.compareTo(db));
    }

    /**
     * Time from earlier to later as {days, hours, minutes, seconds}; all 0 if later is not after
     * earlier or either cannot be read.
     */
    public static long[] returnLimtTime(String later, String earlier) {
        Date dl = parse(later);
        Date de = parse(earlier);
        long s = (dl == null || de == null) ? 0 : Math.max(0, (dl.getTime() - de.getTime()) / 1000);
        return new long[]{s / 86400, s % 86400 / 3600, s % 3600 / 60, s % 60};
    }

    /** month is 1 to 12; gives "yyyy-MM-dd". */
    public static String formatDateForPutActivity(int year, int month, int day) {
        return String.format(Locale.CHINA, "%04d-%02d-%02d", year, month, day);
    }

    /** Gives "HH:mm". */
    public static String formatTimeForPutActivity(int hour, int minute) {
        return String.format(Locale.CHINA, "%02d:%02d", hour, minute);
    }

    /** month is 1 to 12, dayOfWeek a Calendar.DAY_OF_WEEK; e.g. "2016年6月18日 周六". */
    public static String formateDateForShow(int year, int month, int day, int dayOfWeek) {
        String week = dayOfWeek >= Calendar.SUNDAY && dayOfWeek <= Calendar.SATURDAY ? WEEK[dayOfWeek - 1] : "";
        return year + "年" + month + "月" + day + "日 " + week;
    }

    /** Gives "HH:mm". */
    public static String formateTimeForShow(int hour, int minute) {
        return formatTimeForPutActivity(hour, minute);
    }

    /**
     * How long ago: "刚刚" under a minute (or in the future), "N分钟前" under an hour, "N小时前"
     * under a day, "昨天 HH:mm" on the day before, "MM-dd" this year, else "yyyy-MM-dd". Text that
     * cannot be read is returned as it is.
     */
    public static String formatDateTime_CmsTime(String time) {
        Date date = parse(time);
        if (date == null) {
            return time == null ? "" : time;
        }
        long diff = System.currentTimeMillis() - date.getTime();
        if (diff < 60 * 1000L) {
            return "刚刚";
        }
        if (diff < 3600 * 1000L) {
            return diff / 60000 + "分钟前";
        }
        if (diff < 24 * 3600 * 1000L) {
            return diff / 3600000 + "小时前";
        }
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (then.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
            return "昨天 " + format("HH:mm", date);
        }
        if (then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
            return format("MM-dd", date);
        }
        return format("yyyy-MM-dd", date);
    }

    /** The join date line of a profile, "yyyy-MM-dd 加入"; "" if the date cannot be read. */
    public static String formatDateTime_JoinXici(String joinedAt) {
        Date date = parse(joinedAt);
        return date == null ? "" : format("yyyy-MM-dd", date) + " 加入";
    }

    /**
     * An activity's start, "M月d日 HH:mm", with the year in front when it is not this year. Text
     * that cannot be read is returned as it is.
     */
    public static String formatTimeForActive(String startedAt) {
        Date date = parse(startedAt);
        if (date == null) {
            return startedAt == null ? "" : startedAt;
        }
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        boolean thisYear = then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
        return format(thisYear ? "M月d日 HH:mm" : "yyyy年M月d日 HH:mm", date);
    }
}
