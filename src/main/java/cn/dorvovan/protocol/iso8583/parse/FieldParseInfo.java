package cn.dorvovan.protocol.iso8583.parse;

import cn.dorvovan.protocol.iso8583.AlignType;
import cn.dorvovan.protocol.iso8583.FieldType;
import cn.dorvovan.protocol.iso8583.FieldValue;
import cn.dorvovan.protocol.iso8583.LenType;

import java.io.OutputStream;

/**
 * How one field is written and parsed: its type, alignment, max length, and an ll-byte length
 * prefix encoded by lenType (none when ll is 0).
 */
public abstract class FieldParseInfo {
    protected FieldType mFieldType;
    protected AlignType mAlignType;
    protected int mFieldMaxLen;
    protected LenType lenType;
    protected int ll;
    protected byte paddingByte;

    public FieldParseInfo(FieldType ft, AlignType at, int maxLen, LenType lenType, int ll, byte pad) {
        mFieldType = ft;
        mAlignType = at;
        mFieldMaxLen = maxLen;
        this.lenType = lenType;
        this.ll = ll;
        paddingByte = pad;
    }

    public FieldType getFieldType() {
        return mFieldType;
    }

    public int getFieldMaxLen() {
        return mFieldMaxLen;
    }

    /**
     * Returns null when the field can't be read at pos.
     */
    public abstract FieldValue parse(int field, byte[] buf, int pos);

    /**
     * Returns false when the stream fails.
     */
    public abstract boolean write(OutputStream outs, String value);
}
