package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import unnamed.RemoteMessage;

/**
 * Stand-in for Firebase's FirebaseMessagingService (Firebase is not used). Android starts it with
 * the MESSAGING_EVENT intent (a data push, or message_type "deleted_messages") or the NEW_TOKEN
 * intent; the matching callback runs on the calling thread, then the service stops.
 */
public abstract class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    public void onDeletedMessages() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Firebase dispatches these intents on a background executor; here the callbacks run on
        // the main thread inside onStartCommand.
        if (intent != null) {
            String type = intent.getStringExtra("message_type");
            if ("com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) {
                String token = intent.getStringExtra("token");
                FirebaseMessaging.getInstance().address = token;
                onNewToken(token);
            } else if ("deleted_messages".equals(type)) {
                onDeletedMessages();
            } else if (type == null || "gcm".equals(type)) {
                onMessageReceived(new RemoteMessage(intent.getExtras() != null ? intent.getExtras() : new Bundle()));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
