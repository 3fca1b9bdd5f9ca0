package mobile.limot.de.time_transfer.utilities;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Reads and writes the MFC archive (CArchive) format, all numbers little-endian. Reading past the
 * end of the input and write errors throw UncheckedIOException.
 */
public class MFC_IO
{
    private static final Charset ANSI = Charset.forName("windows-1252");
    private static final long MS_PER_DAY = 86400000L;
    // COleDateTime counts days from 30 December 1899, 25569 days before 1 January 1970.
    private static final double DAYS_1899_TO_1970 = 25569.0;
    private static final int UNICODE_MARK = -1;

    private InputStream in;
    private OutputStream out;

    /**
     * lesen aus einem File oder Serial Stream
     */
    public MFC_IO(InputStream in)
    {
        this.in = in;
    }

    /**
     * schreiben direkt in den Stream, ohne flush und close
     */
    public MFC_IO(OutputStream out)
    {
        this.out = out;
    }

    public int readByte()
    {
        return (int) readValue(1);
    }

    public int readUShort()
    {
        return (int) readValue(2);
    }

    public int readInt()
    {
        return (int) readValue(4);
    }

    /**
     * Writes the value's low 1, 2 or 4 bytes.
     */
    public void writeInteger(int value, int bytes)
    {
        writeValue(value, bytes);
    }

    /**
     * Reads a CString: its length, then its characters in windows-1252, or in UTF-16LE after the
     * Unicode mark 0xFF 0xFFFE.
     */
    public String readString()
    {
        int length = readLength();

        if (length == UNICODE_MARK)
        {
            return new String(readBytes(2 * readLength()), StandardCharsets.UTF_16LE);
        }
        return new String(readBytes(length), ANSI);
    }

    public void writeString(String value)
    {
        byte[] bytes = value.getBytes(ANSI);

        if (bytes.length < 0xFF)
        {
            writeValue(bytes.length, 1);
        }
        else if (bytes.length < 0xFFFE)
        {
            writeValue(0xFF, 1);
            writeValue(bytes.length, 2);
        }
        else
        {
            writeValue(0xFF, 1);
            writeValue(0xFFFF, 2);
            writeValue(bytes.length, 4);
        }
        write(bytes);
    }

    /**
     * Reads a COleDateTime (status, then DATE) as milliseconds: with mode 0 a date and time, its wall
     * time counted from 1 January 1970 as if it were UTC; with mode 1 a time of day or a length.
     */
    public long readCOleDateTimeMS(int mode)
    {
        readInt(); // status
        double date = Double.longBitsToDouble(readValue(8));

        if (mode == 0)
        {
            date -= DAYS_1899_TO_1970;
        }
        return Math.round(date * MS_PER_DAY);
    }

    public void writeCOleDateTimeMS(long ms, int mode)
    {
        double date = (double) ms / MS_PER_DAY;

        if (mode == 0)
        {
            date += DAYS_1899_TO_1970;
        }
        writeValue(0, 4); // status: gültig
        writeValue(Double.doubleToLongBits(date), 8);
    }

    /**
     * Returns the length of a CString, or UNICODE_MARK where the Unicode mark stands in its place.
     */
    private int readLength()
    {
        int length = readByte();

        if (length < 0xFF)
        {
            return length;
        }
        length = readUShort();

        if (length == 0xFFFE)
        {
            return UNICODE_MARK;
        }
        if (length < 0xFFFF)
        {
            return length;
        }
        return readInt();
    }

    private byte[] readBytes(int count)
    {
        try
        {
            byte[] bytes = in.readNBytes(count);

            if (bytes.length < count)
            {
                throw new EOFException("MFC archive ends after " + bytes.length + " of " + count + " bytes");
            }
            return bytes;
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    private long readValue(int count)
    {
        byte[] bytes = readBytes(count);
        long value = 0;

        for (int i = count - 1; i >= 0; i--)
        {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }

    private void writeValue(long value, int count)
    {
        byte[] bytes = new byte[count];

        for (int i = 0; i < count; i++)
        {
            bytes[i] = (byte) (value >>> (8 * i));
        }
        write(bytes);
    }

    private void write(byte[] bytes)
    {
        try
        {
            out.write(bytes);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }
}
