package it.cytazo.ipetrolifera.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers for the prize and promo code pages.
 */
public class DateUtils {

    /**
     * @return true from 1 December 2016 to 6 January 2017 included, in local time: the Christmas
     * 2016 campaign
     */
    public static boolean isXmasTime2016() {
        Calendar start = Calendar.getInstance();
        start.clear();
        start.set(2016, Calendar.DECEMBER, 1);
        Calendar end = Calendar.getInstance();
        end.clear();
        end.set(2017, Calendar.JANUARY, 7);

        long now = System.currentTimeMillis();
        return now >= start.getTimeInMillis() && now < end.getTimeInMillis();
    }

    /**
     * @param dateTime seconds since the epoch
     * @return the date as dd/MM/yyyy in local time, e.g. "05/03/2017"
     */
    public static String formatDate(long dateTime) {
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date(dateTime * 1000L));
    }
}
