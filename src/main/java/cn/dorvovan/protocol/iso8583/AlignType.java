package cn.dorvovan.protocol.iso8583;

/**
 * Where a fixed field's value stands when it is padded out: LEFT puts it first, RIGHT last.
 */
public enum AlignType {
    LEFT, RIGHT
}
