/*
 * Stand-in for the weather library's data helpers (com.bstech.weatherlib, not served by any
 * registry): the cache folder, file reads and writes, HTTP reads from the weather server, and the
 * shared background executor whose results go back to the main thread.
 */
package com.bstech.weatherlib.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DataUtils {
    /** The setting naming the weather server every request goes to. */
    public static final String SERVER_PROPERTY = "weather.server";
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "weatherlib");
        t.setDaemon(true);
        return t;
    });

    public static File getDataFolder(Context context) {
        File folder = new File(context.getFilesDir(), "weather");
        folder.mkdirs();
        return folder;
    }

    /**
     * GETs the path and query of url (or url itself when it is a bare path) from the server named
     * by the setting, whatever host url names. Returns the body, or "" on any failure or non-200.
     */
    public static String readUrl(String url) {
        HttpURLConnection con = null;
        try {
            String path = url.startsWith("/") ? url : new URL(url).getFile();
            String server = System.getProperty(SERVER_PROPERTY, "http://127.0.0.1:8765").replaceAll("/+$", "");
            con = (HttpURLConnection) new URL(server + (path.startsWith("/") ? path : "/" + path)).openConnection();
            con.setConnectTimeout(3000);
            con.setReadTimeout(5000);
            return con.getResponseCode() == 200 ? read(con.getInputStream()) : "";
        } catch (Exception e) {
            return "";
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    public static String readFile(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return read(in);
        } catch (IOException e) {
            return null;
        }
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    public static void writeFile(File file, String text) {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** URL-encodes a query value; null becomes "". */
    public static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    public static void runInBackground(Runnable work) {
        EXECUTOR.execute(work);
    }

    public static void runOnMain(Runnable work) {
        new Handler(Looper.getMainLooper()).post(work);
    }
}
