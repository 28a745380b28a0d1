/*
 * Keeps the call running as a foreground service whose notification and declared foreground types
 * follow the current call state. onStartCommand turns CallStore state and the screen-share
 * permission into a NotificationSpec. With no spec it posts a final call-ended notification and
 * stops; otherwise it stores a ServiceSpec and hands promotion to CallController.updateForeground.
 * updateNotification, promoteToForeground and computeForegroundTypes choose between a plain notify
 * and a new startForeground with a wider type mask, and fall back to a minimal mask when that
 * fails. notificationId and foregroundTypes record the last successful promotion and are cleared
 * by stopCall.
 */
package org.dorrezo.app.call;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.antigraviti.voip_flutter.R;

import unnamed.CallStore;
import unnamed.CallState;
import unnamed.NotificationSpecs;
import unnamed.CallController;
import androidx.core.content.ContextCompat;
import androidx.core.app.ServiceCompat;
import unnamed.CallNotifications;
import unnamed.NoneFlag;
import unnamed.NotificationFlag;
import unnamed.ServiceSpec;
import unnamed.Preconditions;
import unnamed.NotificationKind;
import unnamed.NotificationSpec;

public final class CallService extends Service {

    // Service state

    public volatile int notificationId = 0;
    /**
     * Together with notificationId, holds the type mask and id of the last successful
     * startForegroundCompat. Zero in both means the service is not promoted, which
     * updateNotification treats as needing a fresh startForeground.
     */
    public volatile int foregroundTypes = 0;

    // Service lifecycle

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CallController controller = CallController.getInstance(this);
        CallNotifications notificationHelper = controller.notifications;

        controller.serviceStarting = false;

        CallState currentState = CallStore.state.getValue();
        boolean sharing = controller.screenShare.allowed.getValue();
        NotificationSpec spec = NotificationSpecs.notificationSpecFor(currentState, controller.canReceiveCalls(), sharing);

        if (spec == null) {
            // No call to show: post a last "call ended" notification and stop
            String endedText = controller.context.getString(R.string.call_ended);
            
            NotificationSpec endedState = new NotificationSpec(
                NotificationKind.ONGOING,
                "",
                endedText,
                false,
                false,
                false
            );
            Notification endedNotification = notificationHelper.build(endedState, 0L, false);
            // Every media flag is off, so the requested mask is only the phone-call type, or 0
            // below API 29. Unless the service is already promoted under this id, this goes
            // through startForeground instead of a plain notify.
            updateNotification(endedNotification, 41, false, false, false, false);

            stopCall();

            return START_NOT_STICKY;
        }

        boolean micActive = currentState.inCall();
        boolean cameraActive = currentState.isVideo();
        boolean foreground = currentState.foreground;

        controller.lastServiceSpec = new ServiceSpec(
            spec,
            micActive,
            cameraActive,
            sharing,
            foreground
        );

        Notification notification = notificationHelper.build(spec, controller.callStartedAt, false);

        if (!controller.updateForeground(this, spec, notification, controller.lastServiceSpec)) {
            // The call could not be shown, so the service stops
            stopCall();

            // stopCall has already taken the service out of the foreground and removed its
            // notification. Any kind other than STANDBY is then posted again as an ordinary
            // notification carrying the call start time.
            if (spec.kind != NotificationKind.STANDBY) {
                notificationHelper.post(spec, controller.callStartedAt);
            }

            return START_NOT_STICKY;
        }

        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {}

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        // The field is cleared only while it still points at this object, so a newer service keeps
        // its reference.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Resets the promotion record and the helper's promoted id to 0 before stopSelf, so the next
     * updateNotification call promotes afresh.
     */
    public void stopCall() {
        stopForeground(STOP_FOREGROUND_REMOVE);
        notificationId = 0;
        foregroundTypes = 0;
        CallController.getInstance(this).notifications.setPromotedId(0);
        
        stopSelf();
    }

    // Foreground service

    public boolean updateCallNotification(Notification notification, int id) {
        // A SecurityException leaves updated true, so the caller sees success. Any other runtime
        // error is logged by class name and returns false, which sends updateNotification to its
        // promotion fallback.
        boolean updated = true;
        try {
            new CallNotifications(this).notify(null, id, notification);
            return true;
        } catch (SecurityException ignored) {
            // no fail
        } catch (RuntimeException error) {
            String reason = error.getClass().getSimpleName();
            Log.w("DorrezoService", "The call notification could not be updated: " + reason);
            updated = false;
        }
        return updated;
    }

    /**
     * The id, the types and the helper's promoted id are recorded only after startForeground
     * returns. On any exception they still describe the previous promotion, and false is returned.
     */
    public boolean startForegroundCompat(int id, int types, Notification notification) {
        try {
            ServiceCompat.startForeground(this, id, notification, types);
            this.foregroundTypes = types;
            this.notificationId = id;
            CallController.getInstance(this).notifications.setPromotedId(id);
            return true;
        } catch (Exception error) {
            String reason = error.getClass().getSimpleName();
            Log.w("DorrezoService", "The call service could not go to the foreground: " + reason);
            return false;
        }
    }

    public boolean updateNotification(Notification notification, int id, boolean micActive, boolean cameraActive, boolean sharing, boolean devicePaused) {
        Object foregroundUpdate;
        NoneFlag noneUpdate = NoneFlag.INSTANCE;
        int livefeedMask = computeForegroundTypes(micActive, cameraActive, sharing);
        // Keep the microphone type when it is already declared
        int pauseModeAudioFlag = micActive ? (this.foregroundTypes & ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE) : 0;
        // Example on API 30: the microphone is active but RECORD_AUDIO is now denied, so
        // livefeedMask is PHONE_CALL. If foregroundTypes already holds MICROPHONE, the expected
        // mask stays PHONE_CALL|MICROPHONE.
        int expectedLivefeedMask = livefeedMask | pauseModeAudioFlag;

        if (this.notificationId == 0 || this.notificationId != id || devicePaused) {
            foregroundUpdate = new NotificationFlag(expectedLivefeedMask);
        } else {
            // The bitwise complement (~) finds types that are
            // not declared yet; only those need a new promotion
            int currentTypes = this.foregroundTypes;
            // Example: current types PHONE_CALL|MICROPHONE and an expected mask that adds CAMERA
            // give addedTypes CAMERA, so the service is promoted again. An expected mask of only
            // PHONE_CALL gives 0, so types are never narrowed in this branch.
            int addedTypes = expectedLivefeedMask & (~currentTypes);
            if (addedTypes != 0) {
                foregroundUpdate = new NotificationFlag(expectedLivefeedMask);
            } else {
                foregroundUpdate = noneUpdate;
            }
        }

        if (foregroundUpdate.equals(noneUpdate)) {
            if (updateCallNotification(notification, id)) {
                return true;
            }
            // Fall back to promoting the service again
            int accidentalMask = livefeedMask | this.foregroundTypes;
            return promoteToForeground(notification, id, accidentalMask, micActive);
        } else if (foregroundUpdate instanceof NotificationFlag) {
            int fullMask = ((NotificationFlag) foregroundUpdate).types;
            return promoteToForeground(notification, id, fullMask, micActive);
        } else {
            Preconditions.unreachable();
            return false;
        }
    }

    /**
     * Tries the requested mask first. On failure it gives up if the service is already promoted
     * with the microphone type while the microphone is active; otherwise it retries once with the
     * minimal mask.
     */
    public boolean promoteToForeground(Notification notification, int id, int livefeedMask, boolean micActive) {
        if (startForegroundCompat(id, livefeedMask, notification)) {
            return true;
        }
        int microphoneFlag = micActive ? ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE : 0;
        // Promotion failed; a service already holding the microphone type stays as it is
        boolean microphoneProgress = (this.notificationId != 0) && ((this.foregroundTypes & microphoneFlag) != 0);
        if (microphoneProgress) {
            return false;
        }
        int safeMask = computeForegroundTypes(false, false, false);
        // Skips the retry when the failed mask was already the minimal one, so the same request is
        // not repeated.
        return livefeedMask != safeMask && startForegroundCompat(id, safeMask, notification);
    }

    /**
     * Example on API 31: audio with RECORD_AUDIO granted, video without CAMERA granted and no
     * sharing gives PHONE_CALL|MICROPHONE. On API 29 the same inputs give only PHONE_CALL, since
     * microphone and camera types are added only from API 30.
     */
    public int computeForegroundTypes(boolean audioMic, boolean videoCam, boolean deviceScreenshare) {
        if (Build.VERSION.SDK_INT < 29) {
            return 0;
        }
        int flag = deviceScreenshare ? ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL | ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION : ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL;
        if (Build.VERSION.SDK_INT >= 30) {
            if (audioMic && ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                flag |= ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE;
            }
            if (videoCam && ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                flag |= ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA;
            }
        }
        return flag;
    }

    // Service singleton

    /**
     * The running service, or null when none is running.
     */
    public static volatile CallService instance = null;
}
