package cn.dorvovan.protocol.iso8583;

/**
 * How a length prefix is encoded: packed BCD digits, big-endian binary, or ASCII digits.
 */
public enum LenType {
    BCD, HEX, ASCII
}
