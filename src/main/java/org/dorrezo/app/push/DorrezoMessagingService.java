/*
 * Parses each FCM data message into one typed push chosen by its type field, trimming and capping
 * the length of the fields it keeps. It returns early when a required field is missing or
 * malformed. A parsed push goes, with the priority the message arrived at, to a TaskContinuation
 * launched on the CallController scope, and then a PendingAction for the same controller is queued
 * on the main thread. onNewToken saves a new push address under pending_address and launches a
 * RingAckCoroutine with it on the PushRegistrar scope. onDeletedMessages asks the registrar to
 * register again.
 */
package org.dorrezo.app.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.HashMap;
import java.util.concurrent.Executor;

import unnamed.CallCancelledPush;
import unnamed.CallMovedPush;
import unnamed.CallController;
import unnamed.CallerInfo;
import unnamed.ChatMessagePush;
import unnamed.CollectionUtils;
import androidx.core.content.ContextCompat;
import unnamed.Coroutines;
import unnamed.DataMap;
import androidx.core.os.ExecutorCompat;
import unnamed.IncomingCallPush;
import unnamed.MissedBusyCallPush;
import unnamed.NumberParsing;
import kotlin.jvm.internal.Intrinsics;
import unnamed.PendingAction;
import unnamed.RemoteMessage;
import unnamed.PushPriority;
import unnamed.PushRegistrar;
import unnamed.RingAckCoroutine;
import unnamed.StringUtils;
import unnamed.TaskContinuation;
import unnamed.VoiceMessagePush;

/**
 * Turns FCM data pushes into typed payloads, dropping any that fail validation, then hands them to
 * CallController.
 */
public final class DorrezoMessagingService extends FirebaseMessagingService {

    // Firebase handoff

    @Override
    public void onMessageReceived(RemoteMessage message) {
        DataMap map;
        // When the message has no data map yet, one is built from the bundle's string values and
        // cached on the message for later reads. It leaves out google. and gcm. keys and the from,
        // message_type and collapse_key entries.
        if (message.data != null) {
            map = message.data;
        } else {
            DataMap dataMap = new DataMap(0);
            for (String key : message.bundle.keySet()) {
                Object value = message.bundle.get(key);
                if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                        && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                    dataMap.put(key, (String) value);
                }
            }
            message.data = dataMap;
            map = dataMap;
        }

        // Parsing works on a HashMap copy of the data entries.
        HashMap<String, String> data = new HashMap<>(map);
        long sentTimeMillis = 0L;
        // google.sent_time may be a Long or a String. A string that does not parse is logged, and
        // the time stays 0.
        Object sentTimeObj = message.bundle.get("google.sent_time");
        if (sentTimeObj instanceof Long) {
            sentTimeMillis = ((Long) sentTimeObj).longValue();
        } else if (sentTimeObj instanceof String) {
            try {
                sentTimeMillis = Long.parseLong((String) sentTimeObj);
            } catch (NumberFormatException e) {
                Log.w("FirebaseMessaging", "Invalid sent time: " + sentTimeObj);
            }
        }

        Object parsed = null;

        if (Intrinsics.areEqual(data.get("type"), "chat_message")) {
            String fromPhone = data.get("fromPhone");
            if (fromPhone == null) fromPhone = "";
            // Keeps only digits, then takes the first 15: +1 (555) 010-9999 becomes 15550109999. A
            // result shorter than 6 digits drops the push.
            StringBuilder digits = new StringBuilder();
            for (int i = 0; i < fromPhone.length(); i++) {
                char c = fromPhone.charAt(i);
                if (Character.isDigit(c)) {
                    digits.append(c);
                }
            }
            String sanitizedPhone = StringUtils.take(15, digits.toString());
            if (sanitizedPhone.length() >= 6) {
                // Missing fields become empty. The display name and preview are trimmed and cut to
                // 80 and 120 characters, and messageId is cut to 80 without trimming.
                String fromDisplayName = StringUtils.take(80, StringUtils.trim(data.get("fromDisplayName") != null ? data.get("fromDisplayName") : "").toString());
                String preview = StringUtils.take(120, StringUtils.trim(data.get("preview") != null ? data.get("preview") : "").toString());
                String messageId = StringUtils.take(80, data.get("messageId") != null ? data.get("messageId") : "");
                parsed = new ChatMessagePush(sanitizedPhone, fromDisplayName, preview, messageId);
            }
        } else if (Intrinsics.areEqual(data.get("type"), "voice_message")) {
            String fromPhone = data.get("fromPhone");
            if (fromPhone == null) fromPhone = "";
            StringBuilder digits = new StringBuilder();
            for (int i = 0; i < fromPhone.length(); i++) {
                char c = fromPhone.charAt(i);
                if (Character.isDigit(c)) {
                    digits.append(c);
                }
            }
            // Uses the same digit filtering as chat_message, but no minimum length is checked, so
            // the push is built from whatever digits remain.
            String sanitizedPhone = StringUtils.take(15, digits.toString());
            String fromDisplayName = StringUtils.take(80, StringUtils.trim(data.get("fromDisplayName") != null ? data.get("fromDisplayName") : "").toString());
            // isVideo is true only when kind is exactly video; any other or missing value gives
            // false.
            boolean isVideo = Intrinsics.areEqual(data.get("kind"), "video");
            String messageId = StringUtils.take(80, data.get("messageId") != null ? data.get("messageId") : "");
            parsed = new VoiceMessagePush(sanitizedPhone, fromDisplayName, messageId, isVideo);
        } else {
            // Every other type needs a callId that is 1 to 80 characters long after trimming;
            // otherwise the message is dropped.
            String rawCallId = data.get("callId");
            String callId = (rawCallId != null) ? StringUtils.trim(rawCallId).toString() : null;
            if (callId == null) callId = "";

            if (callId.length() != 0 && callId.length() <= 80) {
                String type = data.get("type");
                if (type != null) {
                    parsed = null;
                    // Types not listed below leave parsed null, which drops the message.
                    switch (type) {
                        case "call_cancelled": {
                            // The reason is trimmed and cut to 40 characters, and an empty reason
                            // becomes cancelled.
                            String reason = StringUtils.take(40, StringUtils.trim(data.get("reason") != null ? data.get("reason") : "").toString());
                            if (reason.length() == 0) {
                                reason = "cancelled";
                            }
                            parsed = new CallCancelledPush(callId, reason);
                            break;
                        }
                        case "call_move": {
                            String peerName = StringUtils.take(80, StringUtils.trim(data.get("peerName") != null ? data.get("peerName") : "").toString());
                            String fromName = StringUtils.take(80, StringUtils.trim(data.get("fromName") != null ? data.get("fromName") : "").toString());
                            // An empty fromName falls back to fromKind, trimmed and cut to 20
                            // characters.
                            if (fromName.length() == 0) {
                                fromName = StringUtils.take(20, StringUtils.trim(data.get("fromKind") != null ? data.get("fromKind") : "").toString());
                            }
                            parsed = new CallMovedPush(callId, peerName, fromName);
                            break;
                        }
                        case "incoming_call": {
                            String callerName = StringUtils.take(80, StringUtils.trim(data.get("callerName") != null ? data.get("callerName") : "").toString());
                            String callerPhone = StringUtils.take(32, StringUtils.trim(data.get("callerPhone") != null ? data.get("callerPhone") : "").toString());
                            String createdAtStr = data.get("createdAt");
                            String expiresAtStr = data.get("expiresAt");
                            Long createdAt = (createdAtStr != null) ? NumberParsing.toLongOrNull(createdAtStr) : null;
                            Long expiresAt = (expiresAtStr != null) ? NumberParsing.toLongOrNull(expiresAtStr) : null;
                            // The ring timeout is 45000 ms unless both timestamps parse and
                            // expiresAt is after createdAt; then the difference is clamped to
                            // 10000..90000. Example: 1000 and 121000 give 120000, clamped to
                            // 90000, and 1000 and 6000 give 5000, raised to 10000.
                            long timeoutMs = 45000L;
                            if (createdAt != null && expiresAt != null) {
                                long remaining = expiresAt - createdAt;
                                if (remaining > 0) {
                                    timeoutMs = CollectionUtils.coerceIn(remaining, 10000L, 90000L);
                                }
                            }
                            CallerInfo callerInfo = new CallerInfo(callId, callerName, callerPhone, timeoutMs);
                            // A negative sent time is stored as 0, as is a missing one.
                            if (sentTimeMillis < 0) {
                                sentTimeMillis = 0L;
                            }
                            parsed = new IncomingCallPush(callerInfo, sentTimeMillis);
                            break;
                        }
                        case "missed_busy_call": {
                            Long attemptedAt;
                            // attemptedAt must parse to a positive number, or the push is dropped.
                            String attemptedAtStr = data.get("attemptedAt");
                            if (attemptedAtStr != null) {
                                attemptedAt = NumberParsing.toLongOrNull(attemptedAtStr);
                                if (attemptedAt != null && attemptedAt <= 0L) {
                                    attemptedAt = null;
                                }
                            } else {
                                attemptedAt = null;
                            }
                            if (attemptedAt != null) {
                                // The phone is trimmed and cut to 15 characters, then must be 6 or
                                // more ASCII digits only. Unlike chat_message, other characters
                                // are not stripped, so +12345678 is dropped.
                                String callerPhone = StringUtils.take(15, StringUtils.trim(data.get("callerPhone") != null ? data.get("callerPhone") : "").toString());
                                int len = callerPhone.length();
                                boolean digitsOnly = true;
                                for (int i = 0; i < callerPhone.length(); i++) {
                                    char c = callerPhone.charAt(i);
                                    if (c < '0' || c > '9') {
                                        digitsOnly = false;
                                        break;
                                    }
                                }
                                if (6 <= len && len < 16 && digitsOnly) {
                                    String callerName = StringUtils.take(80, StringUtils.trim(data.get("callerName") != null ? data.get("callerName") : "").toString());
                                    parsed = new MissedBusyCallPush(callId, callerName, callerPhone, attemptedAt);
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }

        // Messages that failed any check are dropped without logging.
        if (parsed == null) {
            return;
        }

        int deliveredPriority = message.getPriority();
        // The sent priority comes from google.original_priority, or else google.priority: high
        // maps to 1, normal to 2 and anything else to 0.
        String originalPriority = message.bundle.getString("google.original_priority");
        if (originalPriority == null) {
            originalPriority = message.bundle.getString("google.priority");
        }
        int sentPriority = "high".equals(originalPriority) ? 1 : ("normal".equals(originalPriority) ? 2 : 0);

        PushPriority.Companion.getClass();
        // A high send delivered at priority 2 is only logged, and handling continues.
        boolean high = (sentPriority == 1);
        boolean normal = (deliveredPriority == 2);
        if (high && normal) {
            String payloadName = parsed.getClass().getSimpleName();
            Log.w("DorrezoPush", "FCM delivered a high-priority push as normal priority (" + payloadName + ")");
        }

        Context applicationContext = getApplicationContext();
        applicationContext.getClass();
        CallController controller = CallController.getInstance(applicationContext);

        // Handling gets the delivered priority: 1 is HIGH, 2 is NORMAL and any other value is
        // UNKNOWN.
        int receivedPriority = message.getPriority();
        PushPriority priority;
        if (receivedPriority != 1) {
            priority = (receivedPriority == 2) ? PushPriority.NORMAL : PushPriority.UNKNOWN;
        } else {
            priority = PushPriority.HIGH;
        }

        // The parsed push, the controller and the priority go to a TaskContinuation launched on
        // the controller's scope.
        Coroutines.launch(controller.scope, null, null, new TaskContinuation(parsed, controller, priority, null, (byte) 3), 3);

        Context mainContext = getApplicationContext();
        Executor executor;

        // Both branches give an executor on the main thread: getMainExecutor from API 28, and a
        // main-looper Handler before it.
        if (Build.VERSION.SDK_INT >= 28) {
            executor = ContextCompat.getMainExecutor(mainContext);
        } else {
            Looper looper = mainContext.getMainLooper();
            executor = ExecutorCompat.create(new Handler(looper));
        }

        executor.execute(new PendingAction(controller, (byte) 5));
    }

    @Override
    public void onNewToken(String token) {
        token.getClass();
        PushRegistrar registrar = PushRegistrar.INSTANCE;
        // An empty token is ignored: the version is not bumped, and nothing is saved or
        // registered.
        if (token.length() == 0) {
            return;
        }

        // Bumped for every non-empty token before the save, even if saving then fails.
        PushRegistrar.addressVersion++;

        // Keep the new address until it has been registered
        try {
            SharedPreferences p = PushRegistrar.prefs;
            if (p != null) {
                // commit writes synchronously. When prefs is null the save is skipped, and any
                // failure is only logged, so registration below is launched either way.
                p.edit().putString("pending_address", token).commit();
            }
        } catch (Exception error) {
            Log.w("DorrezoPush", "The push address could not be kept: " + error.getClass().getSimpleName());
        }
        Coroutines.launch(PushRegistrar.scope, null, null, new RingAckCoroutine(token, null, (byte) 2), 3);
    }

    @Override
    public void onDeletedMessages() {
        Log.w("DorrezoPush", "FCM dropped pushes held for this phone");
        PushRegistrar registrar = PushRegistrar.INSTANCE;
        // Called when FCM reports dropped pushes: registering again re-sends the address and
        // brings back the server's report of the rings that never arrived.
        registrar.registerIfNeeded();
    }
}
