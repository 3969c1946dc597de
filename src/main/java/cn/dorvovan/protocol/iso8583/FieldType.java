/*
 * Lists the field kinds a parse config can carry; ALPHA is the only one.
 */
package cn.dorvovan.protocol.iso8583;

public enum FieldType {
    ALPHA
}
