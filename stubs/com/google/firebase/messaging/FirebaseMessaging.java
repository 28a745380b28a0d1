package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import unnamed.Completion;
import unnamed.TaskRunner;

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
    public volatile String address;

    /**
     * Unlike Firebase, which throws until the default FirebaseApp is initialized, this always
     * returns the one instance.
     */
    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public Task<String> getToken() {
        Completion completion = new Completion();
        executor.execute(new TaskRunner(this, completion, (byte) 13));
        return (Task<String>) (Task<?>) completion.getTask();
    }

    /** The blocking fetch of the push address. */
    public String blockingGetToken() throws IOException {
        String value = address != null ? address : System.getProperty("dorrezo.fcmToken");
        if (value == null || value.isEmpty()) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        return value;
    }
}
