/*
 * Converts bytes to and from uppercase hex text, and writes a number into a set count of bytes as
 * packed BCD, big-endian binary or ASCII digits. ByteUtil.int2Bytes picks one of those three by
 * LenType. Each of them keeps only the low digits or bytes that fit in len.
 */
package cn.dorvovan.protocol.iso8583.util;

/**
 * Hex text and the number encodings of length prefixes.
 */
public class HexCodec {

    public static String hexEncode(byte[] buf, int offset, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + len; i++) {
            // The 0xFF mask stops a negative byte from formatting as a full int, so 0xFA gives FA.
            sb.append(String.format("%02X", buf[i] & 0xFF));
        }
        return sb.toString();
    }

    /**
     * Null gives no bytes.
     */
    public static byte[] hexDecode(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        // An odd length drops the last character: "ABC" gives the single byte AB.
        byte[] buf = new byte[hex.length() / 2];
        for (int i = 0; i < buf.length; i++) {
            buf[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return buf;
    }

    /**
     * Packed BCD in len bytes, zero-filled: 105, 2 gives 01 05.
     */
    public static byte[] int2MBCD(int value, int len) {
        byte[] buf = new byte[len];
        for (int i = len - 1; i >= 0; i--) {
            // Each byte takes two decimal digits, with the tens digit in the high nibble: 105
            // gives 05 in the last byte, then 01 before it. Digits beyond 2*len are lost.
            buf[i] = (byte) ((value / 10 % 10) << 4 | value % 10);
            value /= 100;
        }
        return buf;
    }

    /**
     * Big-endian binary in len bytes: 105, 2 gives 00 69.
     */
    public static byte[] int2Hex(int value, int len) {
        byte[] buf = new byte[len];
        for (int i = len - 1; i >= 0; i--) {
            // The unsigned shift brings the next byte down, so 105 in 2 bytes gives 0x69 last and
            // 0x00 first.
            buf[i] = (byte) value;
            value >>>= 8;
        }
        return buf;
    }

    /**
     * len ASCII digits, zero-filled: 105, 4 gives "0105".
     */
    public static byte[] int2AscByteArray(int value, int len) {
        byte[] buf = new byte[len];
        for (int i = len - 1; i >= 0; i--) {
            // Digits that don't fit are dropped, so 12345 in 4 gives "2345".
            buf[i] = (byte) ('0' + value % 10);
            value /= 10;
        }
        return buf;
    }
}
