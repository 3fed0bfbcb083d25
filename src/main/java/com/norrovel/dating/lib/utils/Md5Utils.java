/*
 * Streams a file through an MD5 digest, hex-encodes the 16-byte result and compares it with the
 * expected text, ignoring case and surrounding blanks.
 */
package com.norrovel.dating.lib.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of files.
 */
public class Md5Utils {

    /**
     * True when the file's MD5 (hex, any case) equals md5.
     */
    public static boolean md5CheckSum(File file, String md5) {
        // A missing path or a directory gives false without reading anything.
        if (file == null || md5 == null || !file.isFile()) {
            return false;
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int count;
            while ((count = in.read(buf)) != -1) {
                digest.update(buf, 0, count);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking with 0xff keeps negative bytes to two digits: byte -1 prints "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString().equalsIgnoreCase(md5.trim());
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return false;
        } finally {
            // The stream is closed on every path, including after a failed read.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
