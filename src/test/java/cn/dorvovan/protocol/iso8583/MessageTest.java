/*
 * Builds messages from a small factory config and checks how fields are set and cleared, what
 * formMsg writes, and how it frames the result with a header and length prefix. BODY is the
 * expected packed form of the message from newMessage, and MessageFactoryTest reuses both
 * newFactory and BODY. The last test adds a secondary bitmap and parses its own output back.
 */
package cn.dorvovan.protocol.iso8583;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.dorvovan.protocol.iso8583.parse.AlphaParseInfoX;
import cn.dorvovan.protocol.iso8583.util.HexCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    /**
     * In hex: type "0200" in ASCII, the 16-character bitmap "5000000000000000", a BCD prefix of 16
     * for field 2 followed by its 16 ASCII digits, then field 4 as twelve ASCII digits ending in
     * 100.
     */
    static final String BODY = "30323030" + "35303030303030303030303030303030"
            + "16" + "36323232303231323334353637383930" + "303030303030303030313030";

    /** Type, 16-digit bitmap, field 2 with a 1-byte BCD prefix, field 4 fixed RIGHT with '0'. */
    static MessageFactory newFactory() {
        MessageFactory mft = new MessageFactory();
        mft.setParseMap(0, new AlphaParseInfoX(FieldType.ALPHA, AlignType.LEFT, 4, LenType.ASCII, 0));
        mft.setParseMap(1, new AlphaParseInfoX(FieldType.ALPHA, AlignType.LEFT, 16, LenType.ASCII, 0));
        mft.setParseMap(2, new AlphaParseInfoX(FieldType.ALPHA, AlignType.LEFT, 19, LenType.BCD, 1));
        // With no length bytes, field 4 is always 12 characters, with '0' padding placed before
        // the value.
        mft.setParseMap(4, new AlphaParseInfoX(FieldType.ALPHA, AlignType.RIGHT, 12, LenType.ASCII, 0,
                (byte) '0'));
        return mft;
    }

    static Message newMessage(MessageFactory mft) {
        Message m = mft.newMessage();
        m.setHeader("6000030000");
        m.setMsgType("0200");
        // Field 4 gets "100", which the fixed config pads out to "000000000100" when written.
        return m.setFieldValue(2, "6222021234567890").setFieldValue(4, "100");
    }

    private static String hex(byte[] buf) {
        return HexCodec.hexEncode(buf, 0, buf.length);
    }

    @Test
    public void setsReadsAndRemovesFields() {
        Message m = newMessage(newFactory());
        assertTrue(m.hasField(2));
        assertEquals("100", m.getFieldValue(4));
        assertFalse(m.hasField(3));

        m.formMsg();
        // Both null and the empty string remove a field.
        m.setFieldValue(2, null).setFieldValue(4, "");
        assertFalse(m.hasField(2));
        assertNull(m.getFieldValue(4));
        m.formMsg();
        // Once both fields are gone, the bitmap read after formMsg has no bits set.
        assertEquals("0000000000000000", m.getBitmap());
    }

    @Test
    public void ignoresIndexOutOfRangeAndUnconfiguredField() {
        Message m = newFactory().newMessage();
        // -1 and 129 fall outside the fields a 128-bit bitmap can hold, and field 3 has no config,
        // so nothing is stored.
        m.setFieldValue(-1, "x").setFieldValue(129, "x").setFieldValue(3, "x");
        assertEquals("", m.toString());
    }

    @Test
    public void formMsgWritesTypeBitmapAndFields() {
        Message m = newMessage(newFactory());
        assertEquals(BODY, hex(m.formMsg()));
        // A 16-digit bitmap leaves the secondary-bitmap bit clear.
        assertEquals("5000000000000000", m.getBitmap());
    }

    @Test
    public void formMsgFramesWithHeaderAndLengthPrefix() {
        Message m = newMessage(newFactory());
        // The prefix counts header plus body but not itself: 5 + 49 = 54 bytes, written as 0x0036
        // in binary and 0054 in BCD.
        assertEquals("0036" + "6000030000" + BODY, hex(m.formMsg(2, LenType.HEX)));
        assertEquals("0054" + "6000030000" + BODY, hex(m.formMsg(2, LenType.BCD)));
        // In ASCII the same 54 takes four digit bytes, "0054".
        assertEquals("30303534" + "6000030000" + BODY, hex(m.formMsg(4, LenType.ASCII)));
    }

    @Test
    public void formMsgRefusesOverFourLengthBytesAndWritesNoPrefixForZero() {
        Message m = newMessage(newFactory());
        // More than four prefix bytes gives null. A count of zero writes the header and body with
        // no prefix.
        assertNull(m.formMsg(5, LenType.HEX));
        assertEquals("6000030000" + BODY, hex(m.formMsg(0, LenType.HEX)));
    }

    @Test
    public void secondaryBitmapCarriesFieldsAbove64() {
        MessageFactory mft = newFactory();
        // Widening the bitmap to 32 characters leaves room for the secondary bitmap that field 70
        // needs.
        mft.setParseMap(1, new AlphaParseInfoX(FieldType.ALPHA, AlignType.LEFT, 32, LenType.ASCII, 0));
        mft.setParseMap(70, new AlphaParseInfoX(FieldType.ALPHA, AlignType.LEFT, 3, LenType.ASCII, 0));
        Message m = mft.newMessage();
        m.setMsgType("0800");
        m.setFieldValue(70, "301");
        byte[] buf = m.formMsg();
        // Bit 0 (0x80) flags the secondary bitmap. Field 70 is bit 69, which is 0x04 in byte 8.
        assertEquals("80000000000000000400000000000000", m.getBitmap());

        // Parsing with header length 0 reads back the bytes just written.
        Message parsed = mft.parseMsg(buf, 0);
        assertEquals("0800", parsed.getMsgType());
        assertEquals("301", parsed.getFieldValue(70));
    }
}
