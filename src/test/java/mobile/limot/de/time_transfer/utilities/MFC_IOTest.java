/*
 * Each case writes values through an MFC_IO over a byte buffer and checks the exact bytes, then
 * reads hex back and checks the values. The two helpers turn spaced hex into expected bytes or an
 * input reader.
 */
package mobile.limot.de.time_transfer.utilities;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HexFormat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * Pins the archive's bytes against known sequences, so that a slip made alike in reading and
 * writing can't hide.
 */
public class MFC_IOTest
{
    @Test
    public void stringsAreLengthPrefixedCStrings()
    {
        // The length byte 06 counts characters, and ä takes the single byte e4, so each character
        // is one byte here.
        assertBytes("06 4b 61 6e 61 6c e4", out -> out.writeString("Kanal\u00e4"));
        assertEquals("Kanal\u00e4", in("06 4b 61 6e 61 6c e4").readString());

        char[] chars = new char[300];
        Arrays.fill(chars, 'x');
        String long300 = new String(chars);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new MFC_IO(bytes).writeString(long300);
        // Past 254 characters the length becomes the mark ff and then two little-endian bytes:
        // 0x012c is 300. That gives 1 + 2 + 300 = 303 bytes.
        assertEquals("ff2c01", HexFormat.of().formatHex(bytes.toByteArray(), 0, 3));
        assertEquals(303, bytes.size());
        assertEquals(long300, new MFC_IO(new ByteArrayInputStream(bytes.toByteArray())).readString());

        // After the Unicode mark, the length counts UTF-16LE characters.
        assertEquals("H\u20ac", in("ff fe ff 02 48 00 ac 20").readString());
    }

    @Test
    public void integersAreLittleEndian()
    {
        // The value is cut to the given width, low byte first: -2 in four bytes is fe ff ff ff,
        // and 0x105 in one byte keeps only 05.
        assertBytes("34 12 fe ff ff ff 05", out ->
        {
            out.writeInteger(0x1234, 2);
            out.writeInteger(-2, 4);
            out.writeInteger(0x105, 1);
        });
        MFC_IO in = in("34 12 fe ff ff ff ff ff ff");
        assertEquals(0x1234, in.readUShort());
        assertEquals(-2, in.readInt());
        // readInt gives -2 from its four bytes, but readByte gives 255 from ff, so bytes read as
        // unsigned.
        assertEquals(255, in.readByte());
        // Two ff bytes read as 65535, not -1.
        assertEquals(0xFFFF, in("ff ff").readUShort());
    }

    @Test
    public void datesAreStatusAndOleDate()
    {
        // 17 December 2026, 12:00 is OLE day 46373.5; 07:30 is 0.3125 of a day.
        assertBytes("00000000 00000000b0a4e640 00000000 000000000000d43f", out ->
        {
            // Each date is a four-byte status, zero here, then an eight-byte little-endian double.
            out.writeCOleDateTimeMS(1797508800000L, 0);
            out.writeCOleDateTimeMS(27000000L, 1);
        });
        MFC_IO in = in("00000000 00000000b0a4e640 00000000 000000000000d43f");
        assertEquals(1797508800000L, in.readCOleDateTimeMS(0));
        assertEquals(27000000L, in.readCOleDateTimeMS(1));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // One second past 7:30 is not an exact binary fraction of a day, so this checks that
        // reading returns the same millisecond count.
        new MFC_IO(bytes).writeCOleDateTimeMS(27001000L, 1);
        assertEquals(27001000L, new MFC_IO(new ByteArrayInputStream(bytes.toByteArray())).readCOleDateTimeMS(1));
    }

    interface Writes
    {
        void to(MFC_IO out);
    }

    /**
     * Spaces in the hex are dropped, and the whole output must match, so any extra byte fails.
     */
    static void assertBytes(String hex, Writes writes)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        writes.to(new MFC_IO(bytes));
        assertArrayEquals(HexFormat.of().parseHex(hex.replace(" ", "")), bytes.toByteArray());
    }

    /**
     * Builds a reader over the given hex, with spaces ignored as in assertBytes.
     */
    static MFC_IO in(String hex)
    {
        return new MFC_IO(new ByteArrayInputStream(HexFormat.of().parseHex(hex.replace(" ", ""))));
    }
}
