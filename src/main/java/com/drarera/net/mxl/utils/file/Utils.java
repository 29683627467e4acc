package com.drarera.net.mxl.utils.file;

public class Utils {

    /**
     * The file extension without the dot, e.g. "jpg" for "/sdcard/DCIM/a.jpg", or "none" when the
     * file name has none.
     */
    public static String getExtension(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) {
            return "none";
        }
        return name.substring(dot + 1);
    }
}
