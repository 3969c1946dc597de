package cn.dorvovan.protocol.iso8583.util;

import cn.dorvovan.protocol.iso8583.LenType;

import java.nio.charset.StandardCharsets;

public class ByteUtil {

    /**
     * The length prefix of value in len bytes, encoded by lenType; len 0 gives no bytes.
     */
    public static byte[] int2Bytes(int value, LenType lenType, int len) {
        if (lenType == LenType.BCD) {
            return HexCodec.int2MBCD(value, len);
        } else if (lenType == LenType.HEX) {
            return HexCodec.int2Hex(value, len);
        }
        return HexCodec.int2AscByteArray(value, len);
    }

    /**
     * Reads a length prefix back. Returns -1 when the bytes are no number of that lenType.
     */
    public static int bytes2Int(byte[] buf, int pos, int len, LenType lenType) {
        int value = 0;
        for (int i = pos; i < pos + len; i++) {
            int b = buf[i] & 0xFF;
            if (lenType == LenType.HEX) {
                value = value << 8 | b;
            } else if (lenType == LenType.BCD) {
                if (b >> 4 > 9 || (b & 0x0F) > 9) {
                    return -1;
                }
                value = value * 100 + (b >> 4) * 10 + (b & 0x0F);
            } else {
                if (b < '0' || b > '9') {
                    return -1;
                }
                value = value * 10 + b - '0';
            }
        }
        return value;
    }

    public static byte[] string2ASCIIByteArray(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }
}
