/*
 * Tests loading through CldIO on bytes built with CldBytes: the head, entries, location blocks,
 * renumbered file functions and the weekday default. It also tests SwitchingCalc.getSwitchingTimes
 * on loaded data. Each CldBytes constructor sets the static CkgData selection to its config word
 * and four channels, and load depends on that selection. The mismatch test changes the selection
 * afterwards on purpose. days and minutes turn results into arrays for whole-array asserts. The
 * other test classes reuse DAY, WERKTAGS and days.
 */
package mobile.limot.de.time_transfer.clocks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.List;

import static mobile.limot.de.time_transfer.clocks.CldBytes.MINUTE;
import static mobile.limot.de.time_transfer.clocks.CldBytes.START;
import static mobile.limot.de.time_transfer.clocks.CldBytes.WITH_STOP;
import static mobile.limot.de.time_transfer.clocks.CldBytes.load;
import static mobile.limot.de.time_transfer.clocks.CldBytes.wall;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class CldIOTest
{
    /**
     * CldBytes writes this day's file date at 12:00 wall time.
     */
    static final LocalDate DAY = LocalDate.of(2025, 6, 15);
    /**
     * Bits 0 to 4 are Monday to Friday.
     */
    static final int WERKTAGS = 0x1F;

    @Test
    public void loadsAProgram()
    {
        // 0b0101 selects channels 0 and 2, and 0x60 sets bits 5 and 6, Saturday and Sunday.
        byte[] file = new CldBytes(WITH_STOP, 2, DAY)
                .entry(0b0101, 0, 3, 1, 450 * MINUTE + 1500, WERKTAGS).stop(1290 * MINUTE)
                .entry(0b0010, 4, 5, 1, 1080 * MINUTE, 0x60).stop(0)
                .bytes(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15).file();

        CldDataArray data = load(file, new CldDataArray());

        // The file holds 12:00 as wall time, and loading removes Berlin's two-hour summer offset.
        assertEquals(Date.from(DAY.atTime(10, 0).toInstant(ZoneOffset.UTC)), data.fileDate); // 12:00 in Berlin
        assertEquals("Treppenhaus Müller Haus 2", data.projectDescription + " " + data.projectCreator + " " + data.projectName);
        assertArrayEquals(new long[] {MINUTE, 2 * MINUTE, 3 * MINUTE, 4 * MINUTE}, data.zyklusPuls);
        assertArrayEquals(new long[] {5 * MINUTE, 6 * MINUTE, 7 * MINUTE, 8 * MINUTE}, data.zyklusPause);
        assertArrayEquals(new int[] {0, 1, 0, 1}, data.zyklusAktiv);
        assertEquals("Kanal 3", data.channelDescriptor[3]);
        CldDataEntries first = data.data.get(0);
        assertArrayEquals(new int[] {1, 0, 1, 0}, first.kanal);
        assertEquals(450 * MINUTE, first.schaltzeit); // the seconds are cut
        assertEquals(1290 * MINUTE, first.schaltstop);
        // Unlike fileDate, the start date is not shifted by the offset: getTime equals the
        // wall-time value in the file.
        assertEquals(wall(START), first.startdatum.getTime());
        assertArrayEquals(new int[] {1, 1, 1, 1, 1, 0, 0, 0}, days(first));
        assertEquals(4, data.data.get(1).typ);
        // Bytes 1, 12, 13, 14 and 15 of the 15-byte trailing block land in these five fields.
        assertArrayEquals(new int[] {1, 12, 13, 14, 15}, new int[] {data.options_loc_land_koordinats_gps,
                data.options_location_zeitzone_offset, data.options_location_language, data.options_PLZTABVER, data.options_LANGUAGEVER});
    }

    @Test
    public void listsTheSwitchTimesOfAChannel()
    {
        // Channel 0 has entries at 450 minutes and, through mask 0b11, at 1290 minutes and 59
        // seconds. The expected list leaves out the function-4 entry at 550 minutes.
        byte[] file = new CldBytes(WITH_STOP, 4, DAY)
                .entry(0b01, 0, 3, 1, 450 * MINUTE, WERKTAGS).stop(0)
                .entry(0b10, 0, 3, 1, 500 * MINUTE, WERKTAGS).stop(0)
                .entry(0b01, 0, 4, 1, 550 * MINUTE, WERKTAGS).stop(0)
                .entry(0b11, 0, 3, 1, 1290 * MINUTE + 59000, WERKTAGS).stop(0)
                .bytes(new int[15]).file();

        CldDataArray data = load(file, new CldDataArray());

        // The 59 seconds are cut, so the last entry lists as 1290 for both channels.
        assertArrayEquals(new int[] {450, 1290}, minutes(SwitchingCalc.getSwitchingTimes(0, 0, 3, data)));
        assertArrayEquals(new int[] {500, 1290}, minutes(SwitchingCalc.getSwitchingTimes(1, 0, 3, data)));
    }

    @Test
    public void typ1AndFunction17AreNeverListed()
    {
        // File functions 20 and 19 load as 17 and 21, so the asserts use the renumbered values.
        byte[] file = new CldBytes(WITH_STOP, 3, DAY)
                .entry(1, 1, 3, 1, 450 * MINUTE, WERKTAGS).stop(0)
                .entry(1, 5, 20, 1, 500 * MINUTE, WERKTAGS).stop(0)
                .entry(1, 5, 19, 1, 550 * MINUTE, WERKTAGS).stop(0)
                .bytes(new int[15]).file();

        CldDataArray data = load(file, new CldDataArray());

        assertEquals(0, SwitchingCalc.getSwitchingTimes(0, 1, 3, data).size());
        assertEquals(0, SwitchingCalc.getSwitchingTimes(0, 5, 17, data).size());
        assertArrayEquals(new int[] {550}, minutes(SwitchingCalc.getSwitchingTimes(0, 5, 21, data)));
    }

    @Test
    public void aConfigwordOtherThanTheClocksReadsNothing()
    {
        byte[] file = new CldBytes(WITH_STOP, 1, DAY).entry(1, 0, 3, 1, 0, WERKTAGS).stop(0).file();
        // The constructor wrote WITH_STOP into both the file and CkgData. Setting a different
        // value now creates the mismatch, which must leave the data untouched.
        CkgData.setConfigword(524);

        CldDataArray data = load(file, new CldDataArray());

        assertNull(data.fileDate);
        assertNull(data.data);
    }

    @Test
    public void renumbersFileFunctionsAndMarksOffEntries()
    {
        // Each pair is a file function and its einAus. For example, 14 and 3 with einAus 0 both
        // become 15 and stay off. 15 and 16 with einAus 0 become 16 and 18 with einAus 1.
        int[][] fileFunktionEinAus = {{3, 1}, {14, 1}, {14, 0}, {3, 0}, {15, 0}, {16, 0}, {17, 1}, {18, 1}, {19, 1}, {20, 1}, {21, 0}};
        CldBytes bytes = new CldBytes(524, fileFunktionEinAus.length, DAY);
        for (int[] f : fileFunktionEinAus)
        {
            bytes.entry(1, 0, f[0], f[1], 0, WERKTAGS).bytes(new int[13]);
        }

        CldDataArray data = load(bytes.file(), new CldDataArray());

        assertArrayEquals(new int[] {3, 14, 15, 15, 16, 18, 19, 20, 21, 17, 22}, data.data.stream().mapToInt(e -> e.funktion).toArray());
        assertArrayEquals(new int[] {1, 1, 0, 0, 1, 1, 1, 1, 1, 1, 0}, data.data.stream().mapToInt(e -> e.einAus).toArray());
    }

    @Test
    public void noWeekdayMeansEveryDay()
    {
        // tage 0 marks no weekday, and 0x40 marks only bit 6, Sunday.
        byte[] file = new CldBytes(524, 2, DAY)
                .entry(1, 0, 3, 1, 0, 0).bytes(new int[13])
                .entry(1, 0, 3, 1, 0, 0x40).bytes(new int[13]).file();

        CldDataArray data = load(file, new CldDataArray());

        // With no weekday, all seven flags and taeglich come back as 1. With Sunday alone,
        // taeglich stays 0.
        assertArrayEquals(new int[] {1, 1, 1, 1, 1, 1, 1, 1}, days(data.data.get(0)));
        assertArrayEquals(new int[] {0, 0, 0, 0, 0, 0, 1, 0}, days(data.data.get(1)));
    }

    @Test
    public void readsEachEntrysLocationBlockWithConfigword524AndMissingVersionBytesBecome16()
    {
        // 524 has bit 0 clear, so no switch-off time is written and each entry gets its own block.
        // The second block stops after 12 bytes.
        byte[] file = new CldBytes(524, 2, DAY)
                .entry(1, 0, 3, 1, 0, WERKTAGS).bytes(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13)
                .entry(1, 0, 3, 1, 0, WERKTAGS).bytes(21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32).file();

        CldDataArray data = load(file, new CldDataArray());

        CldDataEntries first = data.data.get(0);
        // Block bytes fill the entry's fields by position: byte 12 is the zone offset and byte 13
        // is the version. The program-level land stays 0.
        assertArrayEquals(new int[] {1, 2, 12, 13, 0}, new int[] {first.options_loc_land_koordinats_gps,
                first.options_location_land, first.options_location_zeitzone_offset, first.options_PLZTABVER, data.options_location_land});
        assertArrayEquals(new int[] {32, 16}, new int[] {data.data.get(1).options_location_zeitzone_offset, data.data.get(1).options_PLZTABVER});

        // A 13-byte trailing block ends before both version bytes, so both become 16. Adding one
        // more byte, 7, fills only the first of them.
        CldBytes trailing = new CldBytes(WITH_STOP, 0, DAY).bytes(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13);
        data = load(trailing.file(), new CldDataArray());
        assertArrayEquals(new int[] {13, 16, 16}, new int[] {data.options_location_language, data.options_PLZTABVER, data.options_LANGUAGEVER});
        data = load(trailing.bytes(7).file(), new CldDataArray());
        assertArrayEquals(new int[] {7, 16}, new int[] {data.options_PLZTABVER, data.options_LANGUAGEVER});
    }

    /**
     * mo to so, then taeglich.
     */
    static int[] days(CldDataEntries e)
    {
        // Same order as the tage bit masks, Monday first, with taeglich added as the eighth value.
        return new int[] {e.mo, e.di, e.mi, e.don, e.fr, e.sa, e.so, e.taeglich};
    }

    static int[] minutes(List<SwitchingList> list)
    {
        // The asserts expect GetSchaltzeit in whole minutes; for example, an entry stored at 1290
        // minutes and 59 seconds lists as 1290.
        return list.stream().mapToInt(SwitchingList::GetSchaltzeit).toArray();
    }
}
