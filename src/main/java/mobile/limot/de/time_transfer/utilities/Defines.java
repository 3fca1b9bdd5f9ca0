/*
 * Gregorian calendar helpers: the leap-year rule, Easter Sunday from the anonymous Gregorian
 * computation, the day of the year, and the length of each month. anzahlTageImMonat relies on
 * schaltjahr for February. dayOfYear reads the date through a Calendar in the default time zone.
 */
package mobile.limot.de.time_transfer.utilities;

import android.text.format.Time;

import java.util.Calendar;
import java.util.Date;

/**
 * Kalenderregeln des gregorianischen Kalenders.
 */
public class Defines
{
    public static boolean schaltjahr(int year)
    {
        // Divisible by 4 but not by 100, or divisible by 400. So 2024 and 2000 are leap years, and
        // 1900 is not.
        return ((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0);
    }

    /**
     * Ostersonntag des Jahres, 0 Uhr Ortszeit (anonymer gregorianischer Algorithmus).
     */
    public static Time easterDate(int year)
    {
        int a = year % 19;
        int b = year / 100;
        int c = year % 100;
        int d = b / 4;
        int e = b % 4;
        int f = (b + 8) / 25;
        int g = (b - f + 1) / 3;
        int h = (19 * a + b - d - g + 15) % 30;
        int i = c / 4;
        int k = c % 4;
        int l = (32 + 2 * e + 2 * i - h - k) % 7;
        int m = (a + 11 * h + 22 * l) / 451;
        // The value h + l - 7m + 114 holds both month and day: divided by 31 it gives 3 or 4, and
        // the remainder plus one gives the day. For 2024, h = 4, l = 5 and m = 0, so 123 gives
        // month 3 and day 31.
        int monat = (h + l - 7 * m + 114) / 31;
        int tag = ((h + l - 7 * m + 114) % 31) + 1;

        Time ostern = new Time();
        // Time counts months from 0, hence monat - 1. normalize(true) fills in the weekday and the
        // day of the year and ignores the daylight-saving flag.
        ostern.set(0, 0, 0, tag, monat - 1, year);
        ostern.normalize(true);
        return ostern;
    }

    /**
     * Der wievielte Tag im Jahr, 1. Januar = 1.
     */
    public static int dayOfYear(Date date)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The result depends on the default time zone, so an instant near midnight can count as
        // the day before or after.
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Tage im Monat, month von 1 bis 12.
     */
    public static int anzahlTageImMonat(int year, int month)
    {
        switch (month)
        {
            case 2:
                return schaltjahr(year) ? 29 : 28;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            default:
                // Every other month gives 31, and so does any value outside 1 to 12.
                return 31;
        }
    }
}
