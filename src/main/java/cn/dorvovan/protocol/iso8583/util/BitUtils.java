package cn.dorvovan.protocol.iso8583.util;

/**
 * Bits numbered as in an ISO 8583 bitmap: bit 0 is the high bit of byte 0.
 */
public class BitUtils {

    public static void setBitIntoBytes(byte[] buf, int index, boolean value) {
        int mask = 0x80 >>> (index % 8);
        if (value) {
            buf[index / 8] |= mask;
        } else {
            buf[index / 8] &= ~mask;
        }
    }

    public static boolean getBitFromBytes(byte[] buf, int index) {
        return (buf[index / 8] & (0x80 >>> (index % 8))) != 0;
    }
}
