// Stand-in for the Firebase Realtime Database SDK (not served here): a small client over the database's REST form.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import com.google.gson.Gson;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Reads GET <base>/<path>.json, where base is the FIREBASE_DATABASE_URL environment setting
 * (default http://localhost:8080/). The request runs on a background thread; the listener is
 * called on the main looper.
 */
public class DatabaseReference {
    private static final String DEFAULT_BASE = "http://localhost:8080/";

    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(() -> {
            Object value;
            try {
                // Numbers come back from Gson as Double, unlike the Firebase SDK, which gives Long
                // for whole numbers.
                value = new Gson().fromJson(fetch(), Object.class);
            } catch (Exception e) {
                String message = e.getMessage() != null ? e.getMessage() : e.toString();
                // Any network error, timeout or non-2xx reply cancels here; the Firebase SDK
                // retries on network trouble and cancels mainly on denied access.
                mainHandler.post(() -> listener.onCancelled(new DatabaseError(message)));
                return;
            }
            mainHandler.post(() -> listener.onDataChange(new DataSnapshot(value)));
        }, "firebase-database-read");
        thread.setDaemon(true);
        thread.start();
    }

    private String url() {
        String base = System.getenv("FIREBASE_DATABASE_URL");
        if (base == null || base.isEmpty()) {
            base = DEFAULT_BASE;
        }
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        String p = path == null ? "" : path;
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        return base + "/" + p + ".json";
    }

    private String fetch() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url()).openConnection();
        try {
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                throw new Exception("HTTP " + code + " from " + url());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toString(StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }
}
