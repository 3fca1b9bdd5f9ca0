/*
 * Checks how loading a file dated one year back moves its entries. The file date and the expected
 * dates come from the current date in Berlin, so the years differ from run to run. easter turns
 * Defines.easterDate into a LocalDate, and day reads a loaded Date as a Berlin calendar day.
 */
package mobile.limot.de.time_transfer.clocks;

import android.text.format.Time;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import mobile.limot.de.time_transfer.utilities.Defines;

import static java.time.temporal.TemporalAdjusters.dayOfWeekInMonth;
import static java.time.temporal.TemporalAdjusters.previousOrSame;
import static mobile.limot.de.time_transfer.clocks.CldBytes.load;
import static mobile.limot.de.time_transfer.clocks.CldBytes.wall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Programs from last year's file: Easter- and weekday-relative entries move into the current year.
 */
@RunWith(RobolectricTestRunner.class)
public class CldIOShiftTest
{
    static final ZoneId BERLIN = ZoneId.of("Europe/Berlin");

    @Test
    public void movesEasterAndWeekdayEntriesIntoTheCurrentYear()
    {
        // Config word 524 puts a location block after each entry; the tests fill these blocks with
        // 13 zero bytes.
        CldBytes bytes = new CldBytes(524, 4, LocalDate.now(BERLIN).minusYears(1));
        int year = LocalDate.now(BERLIN).getYear();
        LocalDate fileEaster = easter(year - 1);
        LocalDate easter = easter(year);
        LocalDate secondSundayOfMay = LocalDate.of(year - 1, 5, 1).with(dayOfWeekInMonth(2, DayOfWeek.SUNDAY));
        // The first two entries have the oster flag and span 7 days before to 3 days after Easter,
        // and 2 days before to 1 day after. The third has the wochentag flag. The fourth sets both
        // flags but is typ 0.
        bytes.entry(1, 1, 3, 1, 0, fileEaster.minusDays(7), fileEaster.plusDays(3), 1, 0, 0x7F).bytes(new int[13])
                .entry(1, 3, 20, 1, 0, fileEaster.minusDays(2), fileEaster.plusDays(1), 1, 0, 0x7F).bytes(new int[13])
                .entry(1, 2, 3, 1, 0, secondSundayOfMay, secondSundayOfMay, 0, 1, 0x7F).bytes(new int[13])
                .entry(1, 0, 3, 1, 0, fileEaster.minusDays(7), secondSundayOfMay, 1, 1, 0x7F).bytes(new int[13]);

        CldDataArray data = load(bytes.file(), new CldDataArray());

        assertEquals(easter.minusDays(7), day(data.data.get(0).startdatum));
        assertEquals(easter.plusDays(3), day(data.data.get(0).stopdatum));
        // File function 20 with einAus 1 is renumbered to 17, as in any load.
        assertEquals(17, data.data.get(1).funktion);
        assertEquals(easter.minusDays(2), day(data.data.get(1).startdatum));
        assertEquals(easter.plusDays(1), day(data.data.get(1).stopdatum));
        // The second Sunday of May stays the second Sunday of May in the current year.
        assertEquals(LocalDate.of(year, 5, 1).with(dayOfWeekInMonth(2, DayOfWeek.SUNDAY)), day(data.data.get(2).startdatum));
        // typ 0 moves with neither flag.
        assertEquals(wall(fileEaster.minusDays(7)), data.data.get(3).startdatum.getTime());
        assertEquals(wall(secondSundayOfMay), data.data.get(3).stopdatum.getTime());
    }

    @Test
    public void aFifthWeekdayFallsBackToTheLast()
    {
        CldBytes bytes = new CldBytes(524, 1, LocalDate.now(BERLIN).minusYears(1));
        int year = LocalDate.now(BERLIN).getYear();
        // The weekday of 1 May comes five times in last year's May, and four times in this year's.
        LocalDate fifth = LocalDate.of(year - 1, 5, 1).plusWeeks(4);
        // The last such weekday in the current May. The assert confirms that days 29 to 31 do not
        // fall on that weekday, so no fifth one exists.
        LocalDate last = LocalDate.of(year, 5, 31).with(previousOrSame(fifth.getDayOfWeek()));
        assertTrue(last.getDayOfMonth() <= 28);
        bytes.entry(1, 2, 3, 1, 0, fifth, fifth, 0, 1, 0x7F).bytes(new int[13]);

        CldDataArray data = load(bytes.file(), new CldDataArray());

        assertEquals(last, day(data.data.get(0).startdatum));
    }

    static LocalDate easter(int year)
    {
        Time easter = Defines.easterDate(year);
        // Time counts months from 0 and LocalDate from 1.
        return LocalDate.of(easter.year, easter.month + 1, easter.monthDay);
    }

    static LocalDate day(Date date)
    {
        // Compares calendar days only, not the time within the day.
        return date.toInstant().atZone(BERLIN).toLocalDate();
    }
}
