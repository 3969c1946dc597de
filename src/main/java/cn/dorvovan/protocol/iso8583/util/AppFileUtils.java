package cn.dorvovan.protocol.iso8583.util;

import android.os.Environment;

public class AppFileUtils {

    /**
     * True when the app may write its external storage directory.
     */
    public static boolean checkPermisson() {
        return Environment.getExternalStorageDirectory().canWrite();
    }
}
