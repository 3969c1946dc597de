/*
 * Checks that MessageFactory.parseMsg splits packed bytes into header, type, bitmap and fields. It
 * also checks that parseMsg and newMessage give null when storage can't be written, and that
 * parseMsg gives null on cut-short input or a field without config. Each test builds its own
 * factory from MessageTest.newFactory, so changes to the parse map stay within that test.
 */
package cn.dorvovan.protocol.iso8583;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.dorvovan.protocol.iso8583.util.HexCodec;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageFactoryTest {
    /**
     * Five header bytes go before the body, matching the header length 5 passed to parseMsg.
     */
    private static final byte[] PACKED = HexCodec.hexDecode("6000030000" + MessageTest.BODY);

    @Test
    public void parsesHeaderTypeBitmapAndFields() {
        Message m = MessageTest.newFactory().parseMsg(PACKED, 5);
        assertEquals("6000030000", m.getHeader());
        assertEquals("0200", m.getMsgType());
        assertEquals("5000000000000000", m.getBitmap());
        assertEquals("6222021234567890", m.getFieldValue(2));
        assertEquals("000000000100", m.getFieldValue(4));
    }

    @Test
    public void refusesWithoutStoragePermission() {
        // canWrite is false for a directory that doesn't exist, and this is the case where both
        // calls are expected to refuse.
        ShadowEnvironment.setExternalStorageDirectory(new File("/missing-storage").toPath());
        MessageFactory mft = MessageTest.newFactory();
        assertNull(mft.newMessage());
        assertNull(mft.parseMsg(PACKED, 5));
    }

    @Test
    public void parseMsgGivesNullOnBadInput() {
        MessageFactory mft = MessageTest.newFactory();
        // 14 bytes hold the 5 header bytes, the 4 type bytes and only 5 of the 16 bitmap bytes.
        assertNull(mft.parseMsg(Arrays.copyOf(PACKED, 14), 5));
        // Dropping the last byte leaves field 4 one digit short of its fixed 12.
        assertNull(mft.parseMsg(Arrays.copyOf(PACKED, PACKED.length - 1), 5));

        // Bitmap byte 0x50 sets the bits for fields 2 and 4, so a set bit with no config can't be
        // read. Removing the bitmap config next fails as well.
        mft.getParseMap().remove(4);
        assertNull(mft.parseMsg(PACKED, 5));
        mft.getParseMap().remove(1);
        assertNull(mft.parseMsg(PACKED, 5));
    }

    @Test
    public void readsBitmapAfterHeaderWithoutTypeConfig() {
        MessageFactory mft = MessageTest.newFactory();
        mft.getParseMap().remove(0);
        // A 1-byte header is followed directly by the bitmap, since substring(8) drops the eight
        // hex digits of the type.
        Message m = mft.parseMsg(HexCodec.hexDecode("00" + MessageTest.BODY.substring(8)), 1);
        assertNull(m.getMsgType());
        assertEquals("000000000100", m.getFieldValue(4));
    }
}
