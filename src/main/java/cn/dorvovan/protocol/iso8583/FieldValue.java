package cn.dorvovan.protocol.iso8583;

import cn.dorvovan.protocol.iso8583.parse.FieldParseInfo;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A field's value with the config that writes it. After a parse, the parse offset is the number of
 * bytes the field took in the buffer.
 */
public class FieldValue {
    private FieldParseInfo mParseInfo;
    private String mValue;
    private int mParseOffset;

    public FieldValue(FieldParseInfo parseInfo, String value) {
        mParseInfo = parseInfo;
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }

    public int getParseOffset() {
        return mParseOffset;
    }

    public void setParseOffset(int parseOffset) {
        mParseOffset = parseOffset;
    }

    public void write(OutputStream outs) throws IOException {
        if (!mParseInfo.write(outs, mValue)) {
            throw new IOException("write failed: " + mValue);
        }
    }
}
