package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Stand-in for Firebase's FirebaseMessaging (Firebase is not used). This phone's push address is
 * the one it was last given (NEW_TOKEN), else the system property dorrezo.fcmToken; without one the
 * fetch fails as Firebase's does when Play services cannot be reached.
 */
public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final Executor executor = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "Firebase-Messaging");
        thread.setDaemon(true);
        return thread;
    });
    public volatile String token;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        executor.execute(() -> {
            try {
                source.setResult(a());
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    /** The blocking fetch of the push address. */
    public String a() throws IOException {
        String value = token != null ? token : System.getProperty("dorrezo.fcmToken");
        if (value == null || value.isEmpty()) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        return value;
    }
}
