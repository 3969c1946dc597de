/*
 * Tests AlphaParseInfoX on its own. It reads written bytes back as hex, and checks both the value
 * parse returns and the offset, meaning the bytes the field took including its length prefix.
 * mVariable has a one-byte BCD prefix and holds up to 19 characters. mFixed has no prefix and is
 * always 4 characters.
 */
package cn.dorvovan.protocol.iso8583.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.dorvovan.protocol.iso8583.AlignType;
import cn.dorvovan.protocol.iso8583.FieldType;
import cn.dorvovan.protocol.iso8583.FieldValue;
import cn.dorvovan.protocol.iso8583.LenType;
import cn.dorvovan.protocol.iso8583.util.HexCodec;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlphaParseInfoXTest {
    private final AlphaParseInfoX mVariable =
            new AlphaParseInfoX(FieldType.ALPHA, AlignType.LEFT, 19, LenType.BCD, 1);
    private final AlphaParseInfoX mFixed =
            new AlphaParseInfoX(FieldType.ALPHA, AlignType.LEFT, 4, LenType.ASCII, 0);

    private static String write(FieldParseInfo info, String value) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The boolean write returns is ignored here, and only the bytes it put out are compared.
        info.write(bos, value);
        return HexCodec.hexEncode(bos.toByteArray(), 0, bos.size());
    }

    @Test
    public void writesAndParsesFixedAndVariableFields() {
        assertEquals("04" + "36323232", write(mVariable, "6222"));
        // Parsing starts after one junk byte, and prefix 04 takes four of the five value bytes
        // that follow.
        FieldValue v = mVariable.parse(2, HexCodec.hexDecode("FF" + "04" + "3632323233"), 1);
        assertEquals("6222", v.getValue());
        // The offset is the 1 prefix byte plus the 4 value bytes, not counting the skipped byte
        // before pos.
        assertEquals(5, v.getParseOffset());

        // A fixed field is padded with spaces after a LEFT value.
        assertEquals("41422020", write(mFixed, "AB"));
        v = mFixed.parse(3, HexCodec.hexDecode("41422020"), 0);
        assertEquals("AB  ", v.getValue());
        assertEquals(4, v.getParseOffset());
    }

    @Test
    public void writeCutsValueLongerThanMax() {
        AlphaParseInfoX info = new AlphaParseInfoX(FieldType.ALPHA, AlignType.LEFT, 4, LenType.ASCII, 2);
        // "123456" is cut to the max of 4, and the 2-byte ASCII prefix reads "04".
        assertEquals("3034" + "31323334", write(info, "123456"));
    }

    @Test
    public void parseRefusesBadPrefix() {
        // Over the max, no BCD number, past the buffer's end, value cut short, negative offset.
        assertNull(mVariable.parse(2, HexCodec.hexDecode("20" + "31"), 0));
        assertNull(mVariable.parse(2, HexCodec.hexDecode("1A" + "31"), 0));
        assertNull(mVariable.parse(2, HexCodec.hexDecode("01"), 1));
        // The prefix 03 asks for three bytes, but only two follow.
        assertNull(mVariable.parse(2, HexCodec.hexDecode("03" + "3131"), 0));
        assertNull(mVariable.parse(2, HexCodec.hexDecode("01" + "31"), -1));
    }
}
