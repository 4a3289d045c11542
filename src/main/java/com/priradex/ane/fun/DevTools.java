package com.priradex.ane.fun;

import android.content.Context;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DevTools {

    /**
     * The MD5 of the string's bytes as 32 lowercase hex digits.
     */
    public static String EncoderByMd5(String str) throws NoSuchAlgorithmException {
        // getBytes() uses the platform default charset, UTF-8 on Android, so the same text gives
        // the same digest on every device. A null str throws NullPointerException.
        return getString(MessageDigest.getInstance("MD5").digest(str.getBytes()));
    }

    /**
     * The bytes as lowercase hex, two digits each.
     */
    public static String getString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // A negative byte prints as its unsigned value, e.g. -1 as "ff", and 0x0a keeps its
            // zero as "0a", so the output is always twice the input length.
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

    /**
     * The id of the named resource, 0 when there is none.
     */
    public static int getResourceId(Context context, String name, String type, String packageName) {
        return context.getResources().getIdentifier(name, type, packageName);
    }
}
