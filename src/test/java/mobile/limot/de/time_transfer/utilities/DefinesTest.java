/*
 * Checks Defines' calendar helpers against known values: Easter Sunday for five years, each
 * confirmed as a Sunday, then the leap-year test and month lengths with century cases.
 */
package mobile.limot.de.time_transfer.utilities;

import android.text.format.Time;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DefinesTest
{
    @Test
    public void easterSundayOfKnownYears()
    {
        // Pins the JVM default zone before the Easter calls, so the results don't depend on the
        // host's zone setting.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        int[][] yearMonthDay = {{2025, 4, 20}, {2026, 4, 5}, {2027, 3, 28}, {2000, 4, 23}, {2038, 4, 25}};
        for (int[] expected : yearMonthDay)
        {
            Time easter = Defines.easterDate(expected[0]);
            // Time.month is zero-based, so one is added to compare against the one-based months in
            // the table.
            assertArrayEquals(expected, new int[] {easter.year, easter.month + 1, easter.monthDay});
            assertEquals(Time.SUNDAY, easter.weekDay);
        }
    }

    @Test
    public void leapYearsAndMonthLengths()
    {
        // 1900 is divisible by 100 but not 400, so it is not a leap year; 2000 is divisible by
        // 400, so it is.
        assertFalse(Defines.schaltjahr(1900));
        assertTrue(Defines.schaltjahr(2000));
        assertTrue(Defines.schaltjahr(2024));
        assertFalse(Defines.schaltjahr(2026));
        // Here months are one-based: 2 is February and 12 is December.
        assertEquals(29, Defines.anzahlTageImMonat(2024, 2));
        assertEquals(28, Defines.anzahlTageImMonat(1900, 2));
        assertEquals(30, Defines.anzahlTageImMonat(2026, 4));
        assertEquals(31, Defines.anzahlTageImMonat(2026, 12));
    }
}
