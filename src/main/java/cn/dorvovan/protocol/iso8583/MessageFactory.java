/*
 * Holds the per-field parse configuration shared by every Message it creates, and decodes raw
 * buffers into Messages with that configuration. parseMsg reads the header, the optional message
 * type and the bitmap in that order. It then walks the bitmap bits and hands each set field to its
 * FieldParseInfo, advancing a single read offset by what each parse consumed.
 */
package cn.dorvovan.protocol.iso8583;

import android.util.Log;

import cn.dorvovan.protocol.iso8583.parse.FieldParseInfo;
import cn.dorvovan.protocol.iso8583.util.AppFileUtils;
import cn.dorvovan.protocol.iso8583.util.BitUtils;
import cn.dorvovan.protocol.iso8583.util.HexCodec;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class MessageFactory {
    private final String TAG = "MessageFactory";
    /**
     * Keyed by field number; Message looks entries up on every setFieldValue, so a field must be
     * registered here before it can be set or parsed.
     */
    private Map<Integer, FieldParseInfo> mParseMap = new HashMap<Integer, FieldParseInfo>();

    public void setParseMap(int field, FieldParseInfo cfg) {
        mParseMap.put(field, cfg);
    }

    public Map<Integer, FieldParseInfo> getParseMap() {
        return mParseMap;
    }

    public Message newMessage(){
        if(false== AppFileUtils.checkPermisson()){
            Log.e(TAG, "==============no permission=================");
            return null;
        }
        return new Message(this);
    }

    /**
     * The offset is the header length in bytes at the start of buf, and parsing begins right after
     * it. Any missing configuration or failed field parse returns null.
     */
    public Message parseMsg(byte[] buf,int offset){
        // Requires at least ten bytes beyond the header before any field is read.
        final int minlength = 2+8+offset;
        if(false== AppFileUtils.checkPermisson()){
            Log.e(TAG, "==============no permission=================");
            return null;
        }
        if (buf == null || buf.length < minlength) {
            Log.e(TAG, "msg len is less min ->"+minlength);
            return null;
        }
        Message m = newMessage();
        byte[] header = Arrays.copyOfRange(buf,0,offset);
        m.setHeader(HexCodec.hexEncode(header,0,header.length));
        FieldParseInfo cfg = mParseMap.get(0);
        FieldValue v = null;
        if(cfg!=null){
            v = cfg.parse(0,buf,offset);
            if(v==null){
                Log.e(TAG, "msg type error");
                return null;
            }
            m.setMsgType(v.getValue());
            m.setFieldValue(0,v.getValue());
            offset += v.getParseOffset();
        }

        cfg = mParseMap.get(1);
        if(cfg==null){
            Log.e(TAG, "bitmap not cfg");
            return null;
        }
        v = cfg.parse(1,buf,offset);
        if(v==null){
            Log.e(TAG, "bitmap error");
            return null;
        }
        m.setFieldValue(1,v.getValue());
        offset += v.getParseOffset();
        // Field 1's parsed value must be hex text, because it is decoded back into bitmap bytes
        // here.
        byte[] bitmapBytes = HexCodec.hexDecode(v.getValue());
        // Bit i-1 marks field i, so bit 0 is skipped; an 8-byte bitmap checks fields 2 to 64 in
        // ascending order.
        for(int i=2;i<bitmapBytes.length*8+1;i++){
            if(BitUtils.getBitFromBytes(bitmapBytes, i-1)){
                cfg = mParseMap.get(i);
                if(cfg==null){
                    Log.e(TAG, "field not cfg->"+i);
                    return null;
                }
                v = cfg.parse(i,buf,offset);
                if(v==null){
                    Log.e(TAG, "field error->"+i);
                    return null;
                }
                m.setFieldValue(i,v.getValue());
                offset += v.getParseOffset();

            }
        }
        return m;
    }

}
