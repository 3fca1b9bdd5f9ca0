package mobile.limot.de.time_transfer.clocks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;

import static mobile.limot.de.time_transfer.clocks.CldBytes.MINUTE;
import static mobile.limot.de.time_transfer.clocks.CldBytes.WITH_STOP;
import static mobile.limot.de.time_transfer.clocks.CldBytes.load;
import static mobile.limot.de.time_transfer.clocks.CldBytes.wall;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class CldIOTest
{
    static final LocalDate FILE_DAY = LocalDate.of(2025, 6, 15);
    static final LocalDate START = LocalDate.of(2025, 1, 1);
    static final LocalDate STOP = LocalDate.of(2025, 12, 31);
    static final int WERKTAGS = 0x1F;

    @Test
    public void loadsAProgram()
    {
        byte[] file = new CldBytes(WITH_STOP, 2, FILE_DAY)
                .entry(0b0101, 0, 3, 1, 450 * MINUTE + 1500, START, STOP, 0, 0, WERKTAGS).stop(1290 * MINUTE)
                .entry(0b0010, 4, 5, 1, 1080 * MINUTE, START, STOP, 0, 0, 0x60).stop(0)
                .bytes(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15)
                .file();

        CldDataArray data = load(file, new CldDataArray());

        assertEquals(Date.from(FILE_DAY.atTime(12, 0).atZone(ZoneId.of("Europe/Berlin")).toInstant()), data.fileDate);
        assertEquals("Treppenhaus", data.projectDescription);
        assertEquals("Müller", data.projectCreator);
        assertEquals("Haus 2", data.projectName);
        assertArrayEquals(new long[] {MINUTE, 2 * MINUTE, 3 * MINUTE, 4 * MINUTE}, data.zyklusPuls);
        assertArrayEquals(new long[] {5 * MINUTE, 6 * MINUTE, 7 * MINUTE, 8 * MINUTE}, data.zyklusPause);
        assertArrayEquals(new int[] {0, 1, 0, 1}, data.zyklusAktiv);
        assertArrayEquals(new String[] {"Kanal 0", "Kanal 1", "Kanal 2", "Kanal 3"}, data.channelDescriptor);

        assertEquals(2, data.data.size());
        CldDataEntries first = data.data.get(0);
        assertArrayEquals(new int[] {1, 0, 1, 0}, first.kanal);
        assertEquals("Eintrag 0", first.bemerkung);
        assertEquals(3, first.funktion);
        assertEquals(-1, first.astroOffsetSign);
        assertEquals(450 * MINUTE, first.schaltzeit); // the seconds are cut
        assertEquals(1290 * MINUTE, first.schaltstop);
        assertEquals(wall(START), first.startdatum.getTime());
        assertEquals(wall(STOP), first.stopdatum.getTime());
        assertEquals(2000L, first.impulslaenge);
        assertEquals(data.fileDate, first.fileDate);
        assertArrayEquals(new int[] {1, 1, 1, 1, 1, 0, 0, 0}, days(first));
        assertEquals(4, data.data.get(1).typ);
        assertArrayEquals(new int[] {0, 0, 0, 0, 0, 1, 1, 0}, days(data.data.get(1)));

        assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15}, location(data));
    }

    @Test
    public void loadsEachEntrysLocationBlockWithConfigword524()
    {
        byte[] file = new CldBytes(524, 2, FILE_DAY)
                .entry(1, 0, 3, 1, 0, START, STOP, 0, 0, WERKTAGS).bytes(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13)
                .entry(1, 0, 3, 1, 0, START, STOP, 0, 0, WERKTAGS).bytes(21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32)
                .file();

        CldDataArray data = load(file, new CldDataArray());

        CldDataEntries first = data.data.get(0);
        assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13}, new int[] {
                first.options_loc_land_koordinats_gps, first.options_location_land, first.options_location_plz,
                first.options_location_breitengrad, first.options_location_breitengrad_NS,
                first.options_location_laengengrad, first.options_location_laengengrad_EW,
                first.options_location_zeitzone, first.options_sw, first.options_aktiv, first.sw_aktiv,
                first.options_location_zeitzone_offset, first.options_PLZTABVER});
        // The last entry's version byte is missing: 16 stands in its place.
        assertEquals(32, data.data.get(1).options_location_zeitzone_offset);
        assertEquals(16, data.data.get(1).options_PLZTABVER);
        // Without bit 0 there is neither a switch-off time nor the trailing block.
        assertEquals(0, first.schaltstop);
        assertEquals(0, data.options_location_land);
    }

    @Test
    public void loadsADuskProgram()
    {
        byte[] file = new CldBytes(WITH_STOP, 1, FILE_DAY)
                .entry(1, 0, 3, 1, 0, START, STOP, 0, 0, WERKTAGS).stop(1200 * MINUTE)
                .dusk(1350 * MINUTE + 30000, 4, 0, 0, 1, 250)
                .bytes(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15)
                .file();

        CldDataDaemmerung data = load(file, new CldDataDaemmerung());

        CldDataEntries entry = data.data.get(0);
        assertEquals(2, entry.wochenprogrammStart);
        assertEquals(6, entry.wochenprogrammStop);
        assertEquals(1350 * MINUTE, entry.schaltstop); // the second value wins, cut to minutes
        assertEquals(1, CldDataDaemmerung.getASW());
        assertEquals(2, CldDataDaemmerung.getExtEingang());
        assertEquals(90000L, CldDataDaemmerung.getExtEingangTimer());
        assertEquals(3, CldDataDaemmerung.getExtEingangTyp());
        assertEquals(20, CldDataDaemmerung.getLuxHysterese());
        assertEquals(0, CldDataDaemmerung.getLuxSchwelleAbendsVal());
        assertEquals(250, CldDataDaemmerung.getLuxSchwelleMorgensVal());
        assertEquals(5 * MINUTE, CldDataDaemmerung.getLuxVerzoegerung());
        assertEquals(1, CldDataDaemmerung.getValid());
        assertEquals(15, data.options_LANGUAGEVER);
    }

    @Test
    public void listsTheSwitchTimesOfAChannel()
    {
        byte[] file = new CldBytes(WITH_STOP, 4, FILE_DAY)
                .entry(0b01, 0, 3, 1, 450 * MINUTE, START, STOP, 0, 0, WERKTAGS).stop(0)
                .entry(0b10, 0, 3, 1, 500 * MINUTE, START, STOP, 0, 0, WERKTAGS).stop(0)
                .entry(0b01, 0, 4, 1, 550 * MINUTE, START, STOP, 0, 0, WERKTAGS).stop(0)
                .entry(0b11, 0, 3, 1, 1290 * MINUTE + 59000, START, STOP, 0, 0, WERKTAGS).stop(0)
                .bytes(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 16, 16)
                .file();

        CldDataArray data = load(file, new CldDataArray());

        assertArrayEquals(new int[] {450, 1290}, minutes(SwitchingCalc.getSwitchingTimes(0, 0, 3, data)));
        assertArrayEquals(new int[] {500, 1290}, minutes(SwitchingCalc.getSwitchingTimes(1, 0, 3, data)));
    }

    @Test
    public void typ1AndFunction17AreNeverListed()
    {
        byte[] file = new CldBytes(WITH_STOP, 3, FILE_DAY)
                .entry(1, 1, 3, 1, 450 * MINUTE, START, STOP, 0, 0, WERKTAGS).stop(0)
                .entry(1, 5, 20, 1, 500 * MINUTE, START, STOP, 0, 0, WERKTAGS).stop(0)
                .entry(1, 5, 19, 1, 550 * MINUTE, START, STOP, 0, 0, WERKTAGS).stop(0)
                .bytes(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 16, 16)
                .file();

        CldDataArray data = load(file, new CldDataArray());

        assertEquals(0, SwitchingCalc.getSwitchingTimes(0, 1, 3, data).size());
        assertEquals(0, SwitchingCalc.getSwitchingTimes(0, 5, 17, data).size());
        assertArrayEquals(new int[] {550}, minutes(SwitchingCalc.getSwitchingTimes(0, 5, 21, data)));
    }

    @Test
    public void aConfigwordOtherThanTheClocksReadsNothing()
    {
        byte[] file = new CldBytes(WITH_STOP, 1, FILE_DAY)
                .entry(1, 0, 3, 1, 0, START, STOP, 0, 0, WERKTAGS).stop(0)
                .file();
        CkgData.setConfigword(524);

        CldDataArray data = load(file, new CldDataArray());

        assertNull(data.fileDate);
        assertNull(data.data);
    }

    @Test
    public void renumbersFileFunctionsAndMarksOffEntries()
    {
        int[][] fileFunktionEinAus = {{3, 1}, {14, 1}, {14, 0}, {3, 0}, {15, 0}, {16, 0}, {17, 1}, {18, 1}, {19, 1}, {20, 1}, {21, 0}};
        CldBytes bytes = new CldBytes(524, fileFunktionEinAus.length, FILE_DAY);
        for (int[] f : fileFunktionEinAus)
        {
            bytes.entry(1, 0, f[0], f[1], 0, START, STOP, 0, 0, WERKTAGS).bytes(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 16);
        }

        CldDataArray data = load(bytes.file(), new CldDataArray());

        int[] funktion = new int[data.data.size()];
        int[] einAus = new int[data.data.size()];
        for (int i = 0; i < funktion.length; i++)
        {
            funktion[i] = data.data.get(i).funktion;
            einAus[i] = data.data.get(i).einAus;
        }
        assertArrayEquals(new int[] {3, 14, 15, 15, 16, 18, 19, 20, 21, 17, 22}, funktion);
        assertArrayEquals(new int[] {1, 1, 0, 0, 1, 1, 1, 1, 1, 1, 0}, einAus);
    }

    @Test
    public void noWeekdayMeansEveryDay()
    {
        byte[] file = new CldBytes(524, 2, FILE_DAY)
                .entry(1, 0, 3, 1, 0, START, STOP, 0, 0, 0).bytes(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 16)
                .entry(1, 0, 3, 1, 0, START, STOP, 0, 0, 0x40).bytes(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 16)
                .file();

        CldDataArray data = load(file, new CldDataArray());

        assertArrayEquals(new int[] {1, 1, 1, 1, 1, 1, 1, 1}, days(data.data.get(0)));
        assertArrayEquals(new int[] {0, 0, 0, 0, 0, 0, 1, 0}, days(data.data.get(1)));
    }

    @Test
    public void missingVersionBytesBecome16()
    {
        CldBytes bytes = new CldBytes(WITH_STOP, 0, FILE_DAY).bytes(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13);

        CldDataArray data = load(bytes.file(), new CldDataArray());

        assertEquals(0, data.data.size());
        assertEquals(13, data.options_location_language);
        assertEquals(16, data.options_PLZTABVER);
        assertEquals(16, data.options_LANGUAGEVER);

        data = load(bytes.bytes(7).file(), new CldDataArray());

        assertEquals(7, data.options_PLZTABVER);
        assertEquals(16, data.options_LANGUAGEVER);
    }

    /**
     * mo to so, then taeglich.
     */
    static int[] days(CldDataEntries e)
    {
        return new int[] {e.mo, e.di, e.mi, e.don, e.fr, e.sa, e.so, e.taeglich};
    }

    static int[] location(CldDataArray d)
    {
        return new int[] {d.options_loc_land_koordinats_gps, d.options_location_land, d.options_location_plz,
                d.options_location_breitengrad, d.options_location_breitengrad_NS, d.options_location_laengengrad,
                d.options_location_laengengrad_EW, d.options_location_zeitzone, d.options_sw, d.options_aktiv,
                d.sw_aktiv, d.options_location_zeitzone_offset, d.options_location_language, d.options_PLZTABVER,
                d.options_LANGUAGEVER};
    }

    static int[] minutes(ArrayList<SwitchingList> list)
    {
        return list.stream().mapToInt(SwitchingList::GetSchaltzeit).toArray();
    }
}
