/*
 * Builds one ISO 8583 message from 129 field slots, 0 to 128, whose encoding rules come from the
 * MessageFactory it was created with. setFieldValue fills only slots that have a parse entry.
 * formMsg stores the message type in slot 0, derives the bitmap in slot 1 from the filled slots,
 * and writes every filled slot in index order. The other formMsg overload wraps that body with an
 * optional length prefix and the hex-decoded header.
 */
package cn.dorvovan.protocol.iso8583;

import android.util.Log;

import cn.dorvovan.protocol.iso8583.parse.FieldParseInfo;
import cn.dorvovan.protocol.iso8583.util.BitUtils;
import cn.dorvovan.protocol.iso8583.util.HexCodec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import static android.content.ContentValues.TAG;

public class Message {
    final static char[] HEX = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    private String mHeader;
    private String mMsgType;
    /**
     * Slot 0 is the message type, slot 1 the bitmap, and slots 2 to 128 are data fields; a null
     * slot means the field is absent.
     */
    private FieldValue[] mFields = new FieldValue[129];
    private MessageFactory mMft;

    public String getHeader() {
        return mHeader;
    }

    public void setHeader(String header) {
        mHeader = header;
    }

    public String getMsgType() {
        return mMsgType;
    }

    public void setMsgType(String msgType) {
        mMsgType = msgType;
    }

    public Message(MessageFactory mft) {
        mMft = mft;
    }

    /**
     * Returns this even when the value is rejected: an out-of-range index, or one without a parse
     * entry, is only logged and leaves the slot unchanged.
     */
    public Message setFieldValue(int index, String value) {
        if (index < 0 || index > 128) {
            Log.e(TAG, "setValue: index->" + index);
            return this;
        }
        FieldParseInfo info = mMft.getParseMap().get(index);
        if (info == null) {
            Log.e(TAG, "setValue: not config");
            return this;
        }
        // A null or empty value clears the field, which also drops it from the next generated
        // bitmap.
        if (value == null || value.length() == 0) {
            mFields[index] = null;
            return this;
        }
        mFields[index] = new FieldValue(info, value);
        return this;
    }

    /**
     * An index outside 0 to 128 throws ArrayIndexOutOfBoundsException.
     */
    public boolean hasField(int index) {
        return mFields[index] != null;
    }

    public String getFieldValue(int index) {
        if (mFields[index] == null) {
            return null;
        }
        return mFields[index].getValue();
    }

    /**
     * A lengthBytes of 0 omits the prefix, and a value above 4 returns null. The prefix counts the
     * header plus the body but not itself: a 3-byte header and a 50-byte body give 53.
     */
    public byte[] formMsg(int lengthBytes, LenType lenType) {
        if (lengthBytes > 4) {
            Log.e(TAG, "formMsg lengthBytes > 4");
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            byte[] data = formMsg();
            byte[] bHeader = HexCodec.hexDecode(mHeader);
            if (lengthBytes > 0) {
                byte[] buf = null;
                int l = data.length + bHeader.length;
                if (lenType == LenType.BCD) {
                    buf = HexCodec.int2MBCD(l, lengthBytes);
                } else if (lenType == LenType.HEX) {
                    buf = HexCodec.int2Hex(l, lengthBytes);
                } else {
                    buf = HexCodec.int2AscByteArray(l, lengthBytes);
                }
                bos.write(buf);
            }

            bos.write(bHeader);
            bos.write(data);
            bos.flush();
        } catch (IOException e) {
            return null;
        }
        return bos.toByteArray();
    }

    /**
     * Rewrites slots 0 and 1 on every call, and an IOException yields null rather than a partial
     * body.
     */
    public byte[] formMsg() {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        try {
            if (mMsgType != null) {
                setFieldValue(0, mMsgType);
            }

            setFieldValue(1, generateBitmap());
            for (int i = 0; i < mFields.length; i++) {
                FieldValue v = mFields[i];
                if (v != null) {
                    v.write(bout);
                }
            }
        } catch (IOException e) {
            return null;
        }
        return bout.toByteArray();
    }

    /**
     * For ALPHA the maximum length counts hex characters, so 16 gives 8 bytes. Bit i marks slot
     * i+1, so 16 bytes cover slots 2 to 128.
     */
    private String generateBitmap() {
        byte[] bitmapBytes = null;
        FieldParseInfo bitmapCfg = mMft.getParseMap().get(1);
        if (bitmapCfg.getFieldType() == FieldType.ALPHA) {
            bitmapBytes = new byte[bitmapCfg.getFieldMaxLen() / 2];
        } else {
            bitmapBytes = new byte[bitmapCfg.getFieldMaxLen()];
        }
        Arrays.fill(bitmapBytes, (byte) 0);
        // Bit 0 marks a bitmap longer than 8 bytes; with an 8-byte bitmap it stays clear.
        if (bitmapBytes.length > 8) {
            BitUtils.setBitIntoBytes(bitmapBytes, 0, true);
        }
        for (int i = 1; i < bitmapBytes.length * 8; i++) {
            BitUtils.setBitIntoBytes(bitmapBytes, i, mFields[i + 1] != null);
        }
        return HexCodec.hexEncode(bitmapBytes, 0, bitmapBytes.length);
    }

    public String getBitmap() {
        if (mFields[1] == null) {
            return null;
        }
        return mFields[1].getValue();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (FieldValue v : mFields) {
            if (v != null) {
                sb.append("field").append(i).append(":").
                        append(v.getValue()).append("\n");
            }
            i++;
        }
        return sb.toString();
    }

}
