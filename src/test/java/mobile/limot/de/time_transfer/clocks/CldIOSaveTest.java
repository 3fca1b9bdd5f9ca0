/*
 * Tests CldIO.saveFile. Each test loads a CldBytes program, saves it to memory, and checks the
 * result against the loaded values or against the input bytes. Byte comparisons start after the
 * file date, because saving writes the time of the save there. The clock selection in CkgData is
 * static and is reset by every CldBytes constructor. A test that changes the channel count must
 * therefore do so after its bytes are built.
 */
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
import static mobile.limot.de.time_transfer.clocks.CldIOTest.DAY;
import static mobile.limot.de.time_transfer.clocks.CldIOTest.WERKTAGS;
import static mobile.limot.de.time_transfer.clocks.CldIOTest.days;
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
        // The round trip must reproduce the loaded values, including the language taken from the
        // 13th byte of the trailing block.
        CldDataArray data = load(program().file(), new CldDataArray());

        CldDataArray back = load(save(data), new CldDataArray());

        assertEquals("Haus 2", back.projectName);
        assertArrayEquals(data.zyklusPause, back.zyklusPause);
        // File functions 3, 16 and 20 load as 3, 18 and 17, and must still read that way after a
        // save and a second load.
        assertArrayEquals(new int[] {3, 18, 17}, back.data.stream().mapToInt(e -> e.funktion).toArray());
        // 1290 minutes is 21:30, the first entry's switch-off time.
        assertEquals(1290 * MINUTE, back.data.get(0).schaltstop);
        assertEquals(data.data.get(2).stopdatum, back.data.get(2).stopdatum);
        assertArrayEquals(days(data.data.get(1)), days(back.data.get(1)));
        assertEquals(13, back.options_location_language);
    }

    @Test
    public void writesTheLoadedBytesAgainForEachKindOfProgram()
    {
        assertSavesTheLoadedBytes(program(), new CldDataArray());
        // Config word 524 puts a location block after each entry; the final 0 after the second
        // block must be written back as well.
        assertSavesTheLoadedBytes(new CldBytes(524, 2, DAY)
                .entry(1, 0, 3, 1, 450 * MINUTE, WERKTAGS).bytes(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13)
                .entry(2, 0, 14, 0, 500 * MINUTE, WERKTAGS).bytes(21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 0),
                new CldDataArray());
        // Selectors of 0 for a threshold of 0 and 1 for any other, as getSel computes them.
        assertSavesTheLoadedBytes(dusk(), new CldDataDaemmerung());
    }

    @Test
    public void aSecondSaveWritesTheSameAndLeavesTheFunctionsAsTheyAre()
    {
        CldDataArray data = load(program().file(), new CldDataArray());

        // Two saves of the same data must match byte for byte after the head.
        byte[] first = save(data);
        byte[] second = save(data);

        assertArrayEquals(new int[] {3, 18, 17}, data.data.stream().mapToInt(e -> e.funktion).toArray());
        assertArrayEquals(afterFileDate(first), afterFileDate(second));
    }

    @Test
    public void theFileDateIsTheSaveTimesWallTimeAcrossDaylightSaving()
    {
        CldDataArray data = load(program().file(), new CldDataArray());
        TimeZone berlin = TimeZone.getDefault();
        long start = System.currentTimeMillis();
        // Chooses a month on the other side of daylight saving from now, so the loaded date's
        // offset differs from the current one.
        Month otherSide = berlin.inDaylightTime(new Date(start)) ? Month.JANUARY : Month.JULY;
        data.fileDate = new Date(CldBytes.wall(LocalDate.of(2026, otherSide, 15)));

        MFC_IO in = new MFC_IO(new ByteArrayInputStream(save(data)));
        long end = System.currentTimeMillis();

        in.readString();
        in.readUShort();
        in.readInt();
        // The file holds Berlin wall time counted as if it were UTC. It must therefore lie between
        // start and end, each shifted by Berlin's offset at that moment, for example 3600000 ms in
        // winter.
        long written = in.readCOleDateTimeMS(0);
        assertTrue(written >= start + berlin.getOffset(start));
        assertTrue(written <= end + berlin.getOffset(end));
    }

    @Test
    public void writesChannelsBeyondTheClocksCountAsZero()
    {
        CldDataArray data = load(program().file(), new CldDataArray());
        // Set after loading, because building CldBytes resets the count to 4. The third entry's
        // mask 0b1111 must then come back on channels 0 and 1 only.
        CkgData.setChannelCount(2);

        CldDataArray back = load(save(data), new CldDataArray());

        assertArrayEquals(new int[] {1, 1, 0, 0}, back.data.get(2).kanal);
    }

    @Test
    public void aDuskProgramsSettingsComeBack()
    {
        byte[] file = save(load(dusk().file(), new CldDataDaemmerung()));
        // Clears the static settings between save and load, so the values asserted below can only
        // come from the saved file.
        CldDataDaemmerung.setLuxHysterese(0);
        CldDataDaemmerung.setLuxSchwelleMorgensVal(0);
        CldDataDaemmerung.setExtEingangTimer(0);

        CldDataDaemmerung back = load(file, new CldDataDaemmerung());

        // The file's 4 steps of 5 give 20.
        assertEquals(20, CldDataDaemmerung.getLuxHysterese());
        assertEquals(250, CldDataDaemmerung.getLuxSchwelleMorgensVal());
        assertEquals(90000L, CldDataDaemmerung.getExtEingangTimer());
        // The switch-off time of the dusk entry, 1350 minutes or 22:30.
        assertEquals(1350 * MINUTE, back.data.get(0).schaltstop);
    }

    /**
     * Entries that loading leaves as they are, with file functions 3, 16 and 20; the trailing block
     * and the closing byte.
     */
    static CldBytes program()
    {
        // WERKTAGS marks Monday to Friday, 0x60 marks Saturday and Sunday, and 0x7F marks every
        // day. 0b1111 puts the third entry on all four channels.
        return new CldBytes(WITH_STOP, 3, DAY)
                .entry(0b0001, 0, 3, 1, 450 * MINUTE, WERKTAGS).stop(1290 * MINUTE)
                .entry(0b0010, 4, 16, 1, 500 * MINUTE, 0x60).stop(0)
                .entry(0b1111, 5, 20, 1, 550 * MINUTE, 0x7F).stop(MINUTE)
                .bytes(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 0);
    }

    /**
     * The switch-off time stands twice with the same value, as saveFile writes it.
     */
    static CldBytes dusk()
    {
        return new CldBytes(WITH_STOP, 1, DAY)
                .entry(1, 0, 3, 1, 450 * MINUTE, WERKTAGS).stop(1350 * MINUTE)
                .dusk(1350 * MINUTE)
                .bytes(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 0);
    }

    static void assertSavesTheLoadedBytes(CldBytes file, CldDataArray data)
    {
        load(file.file(), data);
        // Both sides drop the first 26 bytes, because the saved file date is the save time.
        assertArrayEquals(afterFileDate(file.file()), afterFileDate(save(data)));
    }

    static byte[] save(CldDataArray data)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // saveFile writes the clock name first, so the name check in load also covers the saved
        // file.
        new CldIO().saveFile(data, out);
        return out.toByteArray();
    }

    static byte[] afterFileDate(byte[] file)
    {
        return Arrays.copyOfRange(file, AFTER_FILE_DATE, file.length);
    }
}
