/*
 * Fetches the body at a URL as bytes with a plain HttpURLConnection and decodes it into a Bitmap.
 * Every failure along the way, such as an empty URL, a non-200 status, an I/O error or undecodable
 * bytes, ends in null instead of an exception.
 */
package com.alnero.etc.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads pictures over HTTP; call off the main thread.
 */
public class ImageHelper {

    /**
     * Decodes the picture at url with opts (may be null); null when it cannot be fetched or decoded.
     */
    public static Bitmap getBitmapFromHttp(String url, BitmapFactory.Options opts) {
        byte[] data = getBytesFromHttp(url);
        if (data == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
    }

    static byte[] getBytesFromHttp(String url) {
        if (url == null || url.length() == 0) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connecting waits at most 5 seconds and each read at most 10, so a stalled server
            // fails with an IOException and the method returns null.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            // Any status other than 200, including 204 and 206, counts as a failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
