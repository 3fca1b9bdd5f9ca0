package mobile.limot.de.time_transfer.clocks;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.TimeZone;

import mobile.limot.de.time_transfer.utilities.MFC_IO;

import static org.junit.Assert.assertEquals;

/**
 * Writes a clock program's bytes field by field, as a clock file holds them, and loads a file as an
 * app does: the clock name first, then CldIO from the config word on.
 */
class CldBytes
{
    static final String CLOCK = "Testuhr";
    static final int WITH_STOP = 0x0101; // bit 0: switch-off times and the trailing location block
    static final long MINUTE = 60000L;
    static final LocalDate START = LocalDate.of(2025, 1, 1);
    static final LocalDate STOP = LocalDate.of(2025, 12, 31);

    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    final MFC_IO out = new MFC_IO(bytes);

    /**
     * Selects the clock (four channels) and writes the head: name, config word, entry count, file
     * date, texts, cycles and channel names.
     */
    CldBytes(int configword, int count, LocalDate fileDate)
    {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        CkgData.setClockName(CLOCK);
        CkgData.setConfigword(configword);
        CkgData.setChannelCount(4);

        out.writeString(CLOCK);
        out.writeInteger(configword, 2);
        out.writeInteger(count, 4);
        out.writeCOleDateTimeMS(wall(fileDate) + 12 * 60 * MINUTE, 0);
        out.writeString("Treppenhaus");
        out.writeString("Müller");
        out.writeString("Haus 2");
        for (int i = 0; i < 4; i++)
        {
            out.writeCOleDateTimeMS((i + 1) * MINUTE, 1);
            out.writeCOleDateTimeMS((i + 5) * MINUTE, 1);
        }
        for (int i = 0; i < 4; i++)
        {
            out.writeInteger(i % 2, 1);
        }
        for (int i = 0; i < 4; i++)
        {
            out.writeString("Kanal " + i);
        }
    }

    /**
     * An entry's fields up to its weekdays, valid all of 2025. kanal and tage are bit masks:
     * channel 0 and Monday in bit 0. funktion is the file's number.
     */
    CldBytes entry(int kanal, int typ, int funktion, int einAus, long schaltzeit, int tage)
    {
        return entry(kanal, typ, funktion, einAus, schaltzeit, START, STOP, 0, 0, tage);
    }

    CldBytes entry(int kanal, int typ, int funktion, int einAus, long schaltzeit, LocalDate start, LocalDate stop, int oster, int wochentag, int tage)
    {
        for (int c = 0; c < 4; c++)
        {
            out.writeInteger((kanal >> c) & 1, 4);
        }
        out.writeInteger(1, 1);
        out.writeString("Eintrag " + typ);
        out.writeInteger(typ, 4);
        out.writeInteger(funktion, 4);
        out.writeInteger(einAus, 1);
        out.writeInteger(-1, 4);
        out.writeCOleDateTimeMS(schaltzeit, 1);
        out.writeCOleDateTimeMS(wall(start), 0);
        out.writeCOleDateTimeMS(wall(stop), 0);
        out.writeCOleDateTimeMS(2000L, 1);
        out.writeInteger(0, 1);
        out.writeInteger(oster, 1);
        out.writeInteger(wochentag, 1);
        out.writeInteger(0, 1);
        for (int d = 0; d < 7; d++)
        {
            out.writeInteger((tage >> d) & 1, 1);
        }
        return this;
    }

    /**
     * A dusk entry's fields after its switch-off time: the file's hysteresis of 4 steps of 5, no
     * evening threshold and a morning one of 250.
     */
    CldBytes dusk(long schaltstop)
    {
        out.writeInteger(2, 4);
        out.writeInteger(6, 4);
        out.writeCOleDateTimeMS(schaltstop, 1);
        out.writeInteger(1, 4);
        out.writeInteger(2, 4);
        out.writeCOleDateTimeMS(90000L, 1);
        for (int value : new int[] {3, 4, 0, 0, 1, 250})
        {
            out.writeInteger(value, 4);
        }
        out.writeCOleDateTimeMS(5 * MINUTE, 1);
        out.writeInteger(1, 4);
        return this;
    }

    CldBytes stop(long schaltstop)
    {
        out.writeCOleDateTimeMS(schaltstop, 1);
        return this;
    }

    /**
     * Single bytes, as the location blocks hold them.
     */
    CldBytes bytes(int... values)
    {
        for (int value : values)
        {
            out.writeInteger(value, 1);
        }
        return this;
    }

    byte[] file()
    {
        return bytes.toByteArray();
    }

    static <T extends CldDataArray> T load(byte[] file, T data)
    {
        MFC_IO in = new MFC_IO(new ByteArrayInputStream(file));
        assertEquals(CkgData.getClockName(), in.readString());
        new CldIO(data, in);
        return data;
    }

    /**
     * The wall time of the day's start as if it were UTC, as a file holds dates.
     */
    static long wall(LocalDate date)
    {
        return date.atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli();
    }
}
