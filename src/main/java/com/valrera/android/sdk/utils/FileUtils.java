/*
 * Computes a file's MD5 as 32 lowercase hex characters by memory-mapping the whole file read-only
 * and passing the buffer to MessageDigest. Any failure, such as a missing file, returns null. The
 * method is synchronized on the class, so only one hash runs at a time.
 */
package com.valrera.android.sdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

public class FileUtils {


    public synchronized static String fetchFileMD5(File file) {
        FileInputStream fis = null;
        String md5 = null;
        try {
            fis = new FileInputStream(file);
            FileChannel ch = fis.getChannel();
            // Mapping from offset 0 for file.length() bytes puts the whole file in a single
            // buffer.
            MappedByteBuffer buf = ch.map(FileChannel.MapMode.READ_ONLY, 0,
                    file.length());
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(buf);

            // NetIm compares this string with equals, so its expected hash must also be lowercase
            // hex.
            md5 = FileUtils.toHexString(digest.digest());
        } catch (Throwable e) {
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Throwable e) {
                }
            }
        }
        return md5;
    }

    private static String toHexString(byte[] digest) {
        if (digest == null)
            throw new IllegalArgumentException("byte array must not be null");

        StringBuffer hexString = new StringBuffer(digest.length * 2);
        for (int i = 0; i < digest.length; i++) {
            // Writes the high nibble, then the low one; for example, byte 0xA3 gives 'a' then '3',
            // and forDigit yields lowercase letters.
            hexString.append(Character.forDigit((digest[i] & 0xf0) >> 4, 16));
            hexString.append(Character.forDigit(digest[i] & 0x0f, 16));

        }
        return hexString.toString();
    }

}
