/*
 * Reads and writes a text field. Its length is either carried in an ll-byte prefix encoded per
 * lenType or, when ll is 0, fixed at the configured maximum and filled out with a padding byte.
 */
package cn.dorvovan.protocol.iso8583.parse;

import android.util.Log;

import cn.dorvovan.protocol.iso8583.AlignType;
import cn.dorvovan.protocol.iso8583.FieldType;
import cn.dorvovan.protocol.iso8583.FieldValue;
import cn.dorvovan.protocol.iso8583.LenType;
import cn.dorvovan.protocol.iso8583.util.ByteUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public class AlphaParseInfoX extends FieldParseInfo {

    private final String TAG = "AlphaParseInfoX";

    /**
     * Pads fixed-length values with a space.
     */
    public AlphaParseInfoX(FieldType ft, AlignType at, int maxLen, LenType lenType, int ll) {
        super(ft, at, maxLen, lenType, ll, (byte) ' ');
    }

    public AlphaParseInfoX(FieldType ft, AlignType at, int maxLen, LenType lenType, int ll, byte pad) {
        super(ft, at, maxLen, lenType, ll, pad);
    }

    @Override
    public FieldValue parse(int field, byte[] buf, int pos) {
        if (pos < 0) {
            Log.e(TAG, String.format("field %d offset %d",
                    field, pos));
            return null;
        }
        if (pos + ll > buf.length) {
            Log.e(TAG, String.format("field %d max len %d offset %d",
                    field, mFieldMaxLen, pos));
            return null;
        }
        // With ll set to 0 the field is fixed-length, so exactly mFieldMaxLen bytes are read.
        int len = mFieldMaxLen;
        if (ll != 0) {
            len = ByteUtil.bytes2Int(buf, pos, ll, lenType);
        }
        // Rejects a decoded length that is negative, above the maximum, or longer than the bytes
        // left after the prefix.
        if (len < 0 || len > mFieldMaxLen || len > buf.length - pos - ll) {
            System.out.println(String.format("field %d max len %d field len %d offset %d",
                    field, mFieldMaxLen, len, pos));
            Log.e(TAG, String.format("field %d max len %d field len %d offset %d",
                    field, mFieldMaxLen, len, pos));
            return null;
        }
        byte[] bValue = Arrays.copyOfRange(buf, pos + ll, pos + ll + len);
        // Bytes are decoded with the platform default charset.
        String value = new String(bValue);

        FieldValue v = new FieldValue(this, value);
        // Reports the prefix plus value bytes consumed: ll 2 and length 12 give 14, which parseMsg
        // adds to its offset.
        v.setParseOffset(ll + len);
        return v;
    }

    @Override
    public boolean write(OutputStream outs, String value) {
        // Values longer than the maximum are truncated, so the written length never exceeds
        // mFieldMaxLen.
        String v = value.substring(0, Math.min(mFieldMaxLen, value.length()));
        try {
            outs.write(ByteUtil.int2Bytes(v.length(), lenType, ll));
            byte[] bValue = ByteUtil.string2ASCIIByteArray(v);
            if (ll != 0) {
                outs.write(bValue);
            } else {
                // Fixed-length output is mFieldMaxLen bytes: LEFT places the value first and RIGHT
                // places it last, with paddingByte filling the rest.
                byte[] tmp = new byte[mFieldMaxLen];
                Arrays.fill(tmp, paddingByte);
                switch (mAlignType) {
                    case LEFT:
                        System.arraycopy(bValue, 0, tmp, 0, bValue.length);
                        break;
                    case RIGHT:
                        System.arraycopy(bValue, 0, tmp, tmp.length - bValue.length, bValue.length);
                        break;
                }
                outs.write(tmp);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // IO failures are reported as false rather than thrown.
            return false;
        }
        return true;
    }

}
