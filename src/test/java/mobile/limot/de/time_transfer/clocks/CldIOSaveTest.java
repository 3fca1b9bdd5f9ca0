package mobile.limot.de.time_transfer.clocks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.Month;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import mobile.limot.de.time_transfer.utilities.MFC_IO;

import static mobile.limot.de.time_transfer.clocks.CldBytes.MINUTE;
import static mobile.limot.de.time_transfer.clocks.CldBytes.WITH_STOP;
import static mobile.limot.de.time_transfer.clocks.CldBytes.load;
import static mobile.limot.de.time_transfer.clocks.CldIOTest.FILE_DAY;
import static mobile.limot.de.time_transfer.clocks.CldIOTest.START;
import static mobile.limot.de.time_transfer.clocks.CldIOTest.STOP;
import static mobile.limot.de.time_transfer.clocks.CldIOTest.WERKTAGS;
import static mobile.limot.de.time_transfer.clocks.CldIOTest.days;
import static mobile.limot.de.time_transfer.clocks.CldIOTest.location;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CldIOSaveTest
{
    // The name, config word, entry count and file date come before the rest.
    static final int AFTER_FILE_DATE = 1 + CldBytes.CLOCK.length() + 2 + 4 + 12;

    @Test
    public void savesWhatLoadingReads()
    {
        CldDataArray data = load(program().file(), new CldDataArray());

        CldDataArray back = load(save(data), new CldDataArray());

        assertEquals("Treppenhaus", back.projectDescription);
        assertEquals("Haus 2", back.projectName);
        assertArrayEquals(data.zyklusPause, back.zyklusPause);
        assertArrayEquals(data.channelDescriptor, back.channelDescriptor);
        assertEquals(3, back.data.size());
        for (int i = 0; i < 3; i++)
        {
            CldDataEntries entry = data.data.get(i);
            CldDataEntries saved = back.data.get(i);
            assertArrayEquals(entry.kanal, saved.kanal);
            assertEquals(entry.funktion, saved.funktion);
            assertEquals(entry.schaltzeit, saved.schaltzeit);
            assertEquals(entry.schaltstop, saved.schaltstop);
            assertEquals(entry.startdatum, saved.startdatum);
            assertArrayEquals(days(entry), days(saved));
        }
        assertArrayEquals(location(data), location(back));
    }

    @Test
    public void writesTheLoadedBytesAgainForEachKindOfProgram()
    {
        assertSavesTheLoadedBytes(program(), new CldDataArray());
        assertSavesTheLoadedBytes(location524(), new CldDataArray());
        assertSavesTheLoadedBytes(dusk(0, 0, 1, 250), new CldDataDaemmerung());
    }

    /**
     * Selectors in the file are 0 for a threshold of 0 and 1 for any other, as getSel computes them.
     */
    static void assertSavesTheLoadedBytes(CldBytes file, CldDataArray data)
    {
        load(file.file(), data);
        assertArrayEquals(afterFileDate(file.file()), afterFileDate(save(data)));
    }

    @Test
    public void aSecondSaveWritesTheSameAndLeavesTheFunctionsAsTheyAre()
    {
        CldDataArray data = load(program().file(), new CldDataArray());
        int[] before = data.data.stream().mapToInt(e -> e.funktion).toArray();

        byte[] first = save(data);
        byte[] second = save(data);

        assertArrayEquals(before, data.data.stream().mapToInt(e -> e.funktion).toArray());
        assertArrayEquals(afterFileDate(first), afterFileDate(second));
    }

    @Test
    public void theFileDateIsTheSaveTimesWallTimeAcrossDaylightSaving()
    {
        CldDataArray data = load(program().file(), new CldDataArray());
        TimeZone berlin = TimeZone.getDefault();
        long start = System.currentTimeMillis();
        Month otherSide = berlin.inDaylightTime(new Date(start)) ? Month.JANUARY : Month.JULY;
        data.fileDate = new Date(CldBytes.wall(LocalDate.of(2026, otherSide, 15)));

        byte[] file = save(data);
        long end = System.currentTimeMillis();

        MFC_IO in = new MFC_IO(new ByteArrayInputStream(file));
        in.readString();
        in.readUShort();
        in.readInt();
        long written = in.readCOleDateTimeMS(0);
        assertTrue(written >= start + berlin.getOffset(start));
        assertTrue(written <= end + berlin.getOffset(end));
    }

    @Test
    public void writesChannelsBeyondTheClocksCountAsZero()
    {
        CldDataArray data = load(program().file(), new CldDataArray());
        CkgData.setChannelCount(2);

        CldDataArray back = load(save(data), new CldDataArray());

        assertArrayEquals(new int[] {1, 1, 1, 1}, data.data.get(2).kanal);
        assertArrayEquals(new int[] {1, 1, 0, 0}, back.data.get(2).kanal);
    }

    @Test
    public void aDuskProgramsSettingsComeBack()
    {
        CldDataDaemmerung data = load(dusk(0, 0, 1, 250).file(), new CldDataDaemmerung());
        byte[] file = save(data);
        CldDataDaemmerung.setLuxHysterese(0);
        CldDataDaemmerung.setLuxSchwelleMorgensVal(0);
        CldDataDaemmerung.setExtEingangTimer(0);
        CldDataDaemmerung.setValid(0);

        CldDataDaemmerung back = load(file, new CldDataDaemmerung());

        assertEquals(20, CldDataDaemmerung.getLuxHysterese());
        assertEquals(250, CldDataDaemmerung.getLuxSchwelleMorgensVal());
        assertEquals(90000L, CldDataDaemmerung.getExtEingangTimer());
        assertEquals(1, CldDataDaemmerung.getValid());
        assertEquals(1350 * MINUTE, back.data.get(0).schaltstop);
        assertEquals(6, back.data.get(0).wochenprogrammStop);
    }

    /**
     * Three entries whose loading changes nothing: whole minutes, weekdays set, on-entries, file
     * functions 3, 16 (18 in memory) and 20 (17 in memory); then the trailing location block and
     * the closing byte.
     */
    static CldBytes program()
    {
        return new CldBytes(WITH_STOP, 3, FILE_DAY)
                .entry(0b0001, 0, 3, 1, 450 * MINUTE, START, STOP, 0, 0, WERKTAGS).stop(1290 * MINUTE)
                .entry(0b0010, 4, 16, 1, 500 * MINUTE, START, STOP, 0, 0, 0x60).stop(0)
                .entry(0b1111, 5, 20, 1, 550 * MINUTE, START, STOP, 0, 0, 0x7F).stop(MINUTE)
                .bytes(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 0);
    }

    static CldBytes location524()
    {
        return new CldBytes(524, 2, FILE_DAY)
                .entry(1, 0, 3, 1, 450 * MINUTE, START, STOP, 0, 0, WERKTAGS).bytes(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13)
                .entry(2, 0, 14, 0, 500 * MINUTE, START, STOP, 0, 0, WERKTAGS).bytes(21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33)
                .bytes(0);
    }

    /**
     * A dusk program whose switch-off time stands twice with the same value, as saveFile writes it.
     */
    static CldBytes dusk(int abendsSel, int abendsVal, int morgensSel, int morgensVal)
    {
        return new CldBytes(WITH_STOP, 1, FILE_DAY)
                .entry(1, 0, 3, 1, 450 * MINUTE, START, STOP, 0, 0, WERKTAGS).stop(1350 * MINUTE)
                .dusk(1350 * MINUTE, 4, abendsSel, abendsVal, morgensSel, morgensVal)
                .bytes(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 0);
    }

    static byte[] save(CldDataArray data)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new CldIO().saveFile(data, out);
        return out.toByteArray();
    }

    static byte[] afterFileDate(byte[] file)
    {
        return Arrays.copyOfRange(file, AFTER_FILE_DATE, file.length);
    }
}
