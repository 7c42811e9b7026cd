package com.zalbezo.gp.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Times as "yyyy-MM-dd HH:mm" text (the form of the stored "locktime").
 */
public class DateUtil {
    private static DateUtil instance;

    public static synchronized DateUtil getInstance() {
        if (instance == null) {
            instance = new DateUtil();
        }
        return instance;
    }

    /**
     * A new formatter per call, because SimpleDateFormat is not thread-safe.
     */
    private SimpleDateFormat format() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }

    public String getCurrentTime() {
        return format().format(new Date());
    }

    /** Whole minutes from one time to the other, as text. */
    public String getTimeDiff(String from, String to) {
        try {
            long ms = format().parse(to).getTime() - format().parse(from).getTime();
            // Truncates toward zero: from 10:00 to 10:02 gives "2", and reversed gives "-2".
            return String.valueOf(ms / 60000);
        } catch (ParseException e) {
            // If either time fails to parse, the result is "0".
            return "0";
        }
    }
}
