/*
 * Turns each new call state into side effects on a CallController: ringing, call-progress tones,
 * speaker routing, caller lookups, the system call notification and finally updateService. Kind 0
 * runs these steps in a fixed order within one invoke: ringer start or stop, progress tones,
 * speaker switching, caller lookup, screen and route reset, call timing, lock update, notification
 * sync, four keyed lookup jobs, then updateService. Most steps compare the new state with values
 * stored on the controller from the previous render, such as the tone phase, lastCallId, wasInCall
 * and the job keys. As a result, repeated renders of an unchanged state start no new sounds or
 * jobs.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

/**
 * One handler with two behaviours chosen by kind. Kind 0 renders a call session state into a
 * CallController; any other kind passes an invite to CallNotifications.showMissed. Equality and hash
 * follow the reported method reference.
 */
public final class RenderAction implements CallEventHandler, ReferenceProvider {
    public final byte kind;
    public final Object target;

    public RenderAction(Object target, byte kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object obj, Suspension continuation) {
        switch (this.kind) {
            case 0:
                CallState callSessionState = (CallState) obj;
                CallController callController = (CallController) this.target;
                CoroutineScope coroutineScope = callController.scope;
                CallerInfo callerInfoF = callSessionState.ringingCaller();
                CallerInfo callerInfo = callSessionState.answering;
                ContactInfo contactInfo = callSessionState.activeCall;
                PageState callSnapshot = callSessionState.page;
                boolean z2 = callSnapshot.active;
                String str = callSnapshot.phase;
                RingerController ringerController2 = callController.ringer;
                // A ringing caller starts the ringer at most once per ringing spell. active is set
                // before any sound is tried, so later renders with the same caller skip this whole
                // block even if the tone, ringtone or vibration never started.
                if (callerInfoF != null) {
                    boolean zD = callSessionState.inCall();
                    Context context = ringerController2.context;
                    if (!ringerController2.active) {
                        ringerController2.active = true;
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NotificationManager.class);
                        // A missing NotificationManager is treated as filter value 1, which lets
                        // the ring go ahead.
                        int currentInterruptionFilter = notificationManager != null ? notificationManager.getCurrentInterruptionFilter() : 1;
                        // Ring only when no interruption filter is active (or its state is unknown).
                        if (currentInterruptionFilter == 1 || currentInterruptionFilter == 0) {
                            AudioManager audioManager = (AudioManager) context.getSystemService(AudioManager.class);
                            Set ringingModes = RingStateSets.ringingModes;
                            // With no AudioManager, mode 0 is used for the suppressed-mode check.
                            int mode = audioManager != null ? audioManager.getMode() : 0;
                            // When already in a call, or when the audio mode is in
                            // suppressedModes, a single call-waiting tone on the voice-call stream
                            // replaces the ringtone and vibration.
                            if (zD || RingStateSets.suppressedModes.contains(mode)) {
                                ToneGenerator toneGenerator2 = null;
                                try {
                                    // Volume 80 is on ToneGenerator's 0 to 100 scale. Construction
                                    // can throw; that is logged and leaves no tone.
                                    toneGenerator2 = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 80);
                                } catch (RuntimeException e) {
                                    Log.w("DorrezoRinger", "The call-waiting tone could not be played: ".concat(e.getClass().getSimpleName()));
                                }
                                if (toneGenerator2 != null) {
                                    // The generator is kept in tone only if the tone actually
                                    // started, so the stop path can release it later; otherwise it
                                    // is released at once.
                                    if (toneGenerator2.startTone(ToneGenerator.TONE_SUP_CALL_WAITING)) {
                                        ringerController2.tone = toneGenerator2;
                                    } else {
                                        toneGenerator2.release();
                                    }
                                }
                            } else {
                                // Ringer mode 0 is silent, 1 is vibrate.
                                Integer numValueOf = audioManager != null ? Integer.valueOf(audioManager.getRingerMode()) : null;
                                // A null ringer mode counts as normal. Silent mode plays nothing,
                                // and vibrate mode skips the ringtone and only calls startVibration().
                                if (numValueOf == null || numValueOf.intValue() != 0) {
                                    if (numValueOf == null || numValueOf.intValue() != 1) {
                                        if (audioManager != null) {
                                            // Focus is requested with the same ringAttributes the
                                            // player uses. It is stored only if the request did
                                            // not throw, and the stop path abandons whatever is
                                            // stored.
                                            AudioFocusRequest audioFocusRequestBuild = new AudioFocusRequest.Builder(2).setAudioAttributes(RingerController.ringAttributes).build();
                                            try {
                                                audioManager.requestAudioFocus(audioFocusRequestBuild);
                                                ringerController2.focus = audioFocusRequestBuild;
                                            } catch (RuntimeException e2) {
                                                Log.w("DorrezoRinger", "The ring could not take the sound: ".concat(e2.getClass().getSimpleName()));
                                            }
                                        }
                                        // Falls back from the user's actual ringtone to the system
                                        // default. If both are null, no player is created, but
                                        // vibration still starts below.
                                        Uri actualDefaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context, 1);
                                        if (actualDefaultRingtoneUri == null) {
                                            actualDefaultRingtoneUri = RingtoneManager.getDefaultUri(1);
                                        }
                                        if (actualDefaultRingtoneUri != null) {
                                            MediaPlayer mediaPlayer = new MediaPlayer();
                                            try {
                                                mediaPlayer.setAudioAttributes(RingerController.ringAttributes);
                                                mediaPlayer.setDataSource(context, actualDefaultRingtoneUri);
                                                mediaPlayer.setLooping(true);
                                                // Playback starts in RingtonePreparedListener once
                                                // prepareAsync completes, and only if this player is
                                                // still current and the ringer is still active by
                                                // then.
                                                mediaPlayer.setOnPreparedListener(new RingtonePreparedListener(ringerController2));
                                                mediaPlayer.setOnErrorListener(new RingerErrorListener(ringerController2));
                                                // player is set before prepareAsync so the prepared
                                                // listener can recognise this instance. On failure
                                                // it is cleared only if it still holds this
                                                // instance, and the player is released either way.
                                                ringerController2.player = mediaPlayer;
                                                mediaPlayer.prepareAsync();
                                            } catch (Exception e3) {
                                                Log.w("DorrezoRinger", "The ringtone could not be played: ".concat(e3.getClass().getSimpleName()));
                                                if (ringerController2.player == mediaPlayer) {
                                                    ringerController2.player = null;
                                                }
                                                mediaPlayer.release();
                                            }
                                        }
                                        // Normal ringer mode vibrates as well, whether or not a
                                        // ringtone player could be set up.
                                        ringerController2.startVibration();
                                    } else {
                                        ringerController2.startVibration();
                                    }
                                }
                            }
                        }
                    }
                } else if (ringerController2.active) {
                    ringerController2.active = false;
                    MediaPlayer mediaPlayer2 = ringerController2.player;
                    if (mediaPlayer2 != null) {
                        try {
                            // MediaPlayer.stop can throw when the player is not in a started or
                            // prepared state; that is ignored, and release still runs.
                            mediaPlayer2.stop();
                        } catch (Throwable unused) {
                        }
                        mediaPlayer2.release();
                    }
                    ringerController2.player = null;
                    if (ringerController2.vibrating) {
                        Vibrator vibratorVibrator = ringerController2.vibrator();
                        if (vibratorVibrator != null) {
                            vibratorVibrator.cancel();
                        }
                        ringerController2.vibrating = false;
                    }
                    ToneGenerator toneGenerator3 = ringerController2.tone;
                    if (toneGenerator3 != null) {
                        try {
                            toneGenerator3.stopTone();
                        } catch (Throwable unused2) {
                        }
                        toneGenerator3.release();
                    }
                    ringerController2.tone = null;
                    AudioFocusRequest audioFocusRequest = ringerController2.focus;
                    if (audioFocusRequest != null) {
                        // focus is cleared before abandoning, so a throw from the system service
                        // still leaves no stored request.
                        ringerController2.focus = null;
                        try {
                            AudioManager audioManager2 = (AudioManager) ringerController2.context.getSystemService(AudioManager.class);
                            if (audioManager2 != null) {
                                audioManager2.abandonAudioFocusRequest(audioFocusRequest);
                            }
                        } catch (RuntimeException unused3) {
                        }
                    }
                }
                // remoteId is read now and is only used, possibly replaced, in the notification
                // step further down.
                String phoneNumber = callSnapshot.remoteId;
                CallPhase status = callSnapshot.status;
                RingTimer callEventBus = callController.ringTimer;
                if (z2) {
                    DelayedAction delayedAction = (DelayedAction) callEventBus.ringback;
                    PendingAction pendingAction = (PendingAction) callEventBus.releaseTone;
                    DelayedAction delayedAction2 = (DelayedAction) callEventBus.repeatBeep;
                    Handler handler = (Handler) callEventBus.handler;
                    // Tones react only to a phase change, so repeated renders of the same phase
                    // replay nothing. Each change first cancels the three pending handler
                    // callbacks and records the new phase in state.
                    if (!str.equals((String) callEventBus.state)) {
                        String str2 = (String) callEventBus.state;
                        callEventBus.state = str;
                        handler.removeCallbacks(pendingAction);
                        handler.removeCallbacks(delayedAction);
                        handler.removeCallbacks(delayedAction2);
                        // Example: moving from dialing to queued plays TONE_PROP_NACK and posts
                        // repeatBeep after 900 ms, while moving to ringback runs the ringback
                        // action at once.
                        switch (str) {
                            case "ringback":
                                delayedAction.run();
                                break;
                            case "queued":
                                callEventBus.playTone(ToneGenerator.TONE_PROP_NACK, 260, false);
                                handler.postDelayed(delayedAction2, 900L);
                                break;
                            case "connected":
                                callEventBus.playTone(ToneGenerator.TONE_PROP_ACK, 260, false);
                                break;
                            case "dialing":
                                callEventBus.playTone(ToneGenerator.TONE_PROP_BEEP2, 260, false);
                                handler.postDelayed(delayedAction2, 900L);
                                break;
                            default:
                                // Leaving one of the known phases plays the closing tone.
                                switch (str2) {
                                    case "ringback":
                                        callEventBus.playTone(ToneGenerator.TONE_CDMA_CALLDROP_LITE, 700, false);
                                        // releaseTone is posted 1000 ms after the call-drop tone
                                        // is started.
                                        handler.postDelayed(pendingAction, 1000L);
                                        break;
                                    case "queued":
                                        callEventBus.playTone(ToneGenerator.TONE_CDMA_CALLDROP_LITE, 700, false);
                                        handler.postDelayed(pendingAction, 1000L);
                                        break;
                                    case "connected":
                                        callEventBus.playTone(ToneGenerator.TONE_CDMA_CALLDROP_LITE, 700, false);
                                        handler.postDelayed(pendingAction, 1000L);
                                        break;
                                    case "dialing":
                                        callEventBus.playTone(ToneGenerator.TONE_CDMA_CALLDROP_LITE, 700, false);
                                        handler.postDelayed(pendingAction, 1000L);
                                        break;
                                    default:
                                        // Changing between two phases outside the four known ones
                                        // just stops the current tone.
                                        callEventBus.stopTone();
                                        break;
                                }
                                break;
                        }
                    }
                } else {
                    callEventBus.stopTone();
                }
                boolean z3 = z2 && CallController.OUTGOING_STATES.contains(str);
                RouteKind audioRoute = RouteKind.EARPIECE;
                // Switches to speaker once per pending spell, guarded by outgoingSpeaker. It skips
                // when route switching is enabled or a call is active, and resets attempts to 0
                // for the new job.
                if (z3 && !callController.outgoingSpeaker && !callController.restorePreferredRoute && !callController.callActive) {
                    List list = callController.getAudioRouter().routes();
                    // Any route besides earpiece and speaker leaves the routing as it is.
                    boolean otherRoute = false;
                    if (!list.isEmpty()) {
                        Iterator it = list.iterator();
                        while (it.hasNext()) {
                            RouteKind audioRoute2 = ((AudioRouteInfo) it.next()).kind;
                            if (audioRoute2 != audioRoute && audioRoute2 != RouteKind.SPEAKER) {
                                otherRoute = true;
                                break;
                            }
                        }
                    }
                    // Speaker is chosen only when every available route is earpiece or speaker and
                    // a speaker route exists. An empty list does nothing and leaves
                    // outgoingSpeaker false, so the check repeats on the next render.
                    if (!otherRoute && !list.isEmpty()) {
                        Iterator it2 = list.iterator();
                        while (it2.hasNext()) {
                            if (((AudioRouteInfo) it2.next()).kind == RouteKind.SPEAKER) {
                                callController.outgoingSpeaker = true;
                                callController.attempts = 0;
                                CoroutineLauncher.start(coroutineScope, null, null, new SpeakerRouteJob(callController, RouteKind.SPEAKER, null, (byte) 0), 3);
                                break;
                            }
                        }
                    }
                } else if (!z3 && callController.outgoingSpeaker) {
                    callController.outgoingSpeaker = false;
                    if (!callController.restorePreferredRoute) {
                        if (callSessionState.inCall()) {
                            CoroutineLauncher.start(coroutineScope, null, null, new SpeakerRouteJob(callController, audioRoute, null, (byte) 0), 3);
                        } else {
                            callController.getAudioRouter().reset();
                            callController.publishAudioRoutes(true);
                        }
                    }
                }
                // lastCallId limits the contact lookup to one job per ringing caller id. It is
                // cleared when no caller rings or the state is suppressed, so the same id ringing
                // again later triggers a fresh lookup.
                CallerInfo callerInfoF2 = callSessionState.ringingCaller();
                if (callerInfoF2 != null) {
                    String str3 = callerInfoF2.id;
                    if (!callSessionState.suppressed) {
                        if (!ObjectUtil.equal(callController.lastCallId, str3)) {
                            callController.lastCallId = str3;
                            CoroutineLauncher.start(coroutineScope, null, null, new ContactLookupJob(callerInfoF2, callController, null), 3);
                        }
                    } else {
                        callController.lastCallId = null;
                    }
                } else {
                    callController.lastCallId = null;
                }
                boolean zD2 = callSessionState.inCall();
                String phoneNumber2 = "";
                // Out of a call the screen flag and screenShare are cleared. If the previous
                // render was in a call, a pending preferred-route restore is cancelled, the router
                // is reset and routes are republished with false.
                if (!zD2) {
                    callController.screenOn = false;
                    callController.screenShare.clear();
                    if (callController.wasInCall && callController.restorePreferredRoute) {
                        callController.restorePreferredRoute = false;
                        callController.preferredRouteId = "";
                        callController.routeRetries = 0;
                        callController.getAudioRouter().reset();
                        callController.publishAudioRoutes(false);
                    }
                }
                // wasInCall still holds the previous render's in-call value here; it takes the new
                // value only after refreshState.
                if (callController.wasInCall && !callSessionState.inCall()) {
                    callController.callActive = false;
                }
                // retryPreferredRoute runs after the resets above, so when a call has just ended
                // it sees restorePreferredRoute already cleared.
                callController.retryPreferredRoute();
                callController.wasInCall = callSessionState.inCall();
                // ringStartTime is 0 outside a call and until CONNECTED. It is kept while the
                // callKey matches connectedCallKey.
                long j = 0;
                if (callSessionState.inCall()) {
                    // connectedCallKey changes only on CONNECTED, so before connection this branch
                    // repeats each render and leaves the time at 0.
                    if (callController.callStartedAt == 0 || !callSessionState.callKey().equals(callController.connectedCallKey)) {
                        if (status == CallPhase.CONNECTED) {
                            j = System.currentTimeMillis();
                            callController.connectedCallKey = callSessionState.callKey();
                        }
                    } else {
                        j = callController.callStartedAt;
                    }
                }
                // Example: on the first CONNECTED render, j becomes the current time and
                // connectedCallKey takes the call key. Later renders with the same key copy
                // callStartedAt back, and any render outside a call writes 0.
                callController.callStartedAt = j;
                callController.locks.update(callSessionState);
                CallNotifier callNotifier = callController.notifier;
                // phoneNumber becomes the id that the system notification is keyed by. It is null
                // when the notifier is disabled or the phone_integration preference, default true,
                // is off. Otherwise it is the ringing caller's id, else the answering caller's id,
                // else remoteId when the state has a non-empty one, else the active call's id.
                if (!callNotifier.enabled) {
                    phoneNumber = null;
                } else if (((PreferencesHolder) callNotifier.preferences).preferences.getBoolean("phone_integration", true)) {
                    if (callSessionState.ringingCaller() != null) {
                        CallerInfo callerInfoF3 = callSessionState.ringingCaller();
                        phoneNumber = callerInfoF3 == null ? null : callerInfoF3.id;
                    } else if (callerInfo != null) {
                        phoneNumber = callerInfo.id;
                    } else if (!callSessionState.hasRemoteId() || phoneNumber.length() <= 0) {
                        phoneNumber = contactInfo == null ? null : contactInfo.id;
                    }
                } else {
                    phoneNumber = null;
                }
                CallNotification callNotification = (CallNotification) callNotifier.current;
                // A current notification for a different id, including any one when phoneNumber is
                // null, is closed. It is detached from the notifier first, then emits CallMessage
                // 2, or 5 or 6 if it was still ringing unanswered (6 when its name is still among
                // the participants), and then its channel is closed.
                if (callNotification != null) {
                    String name = callNotification.name;
                    if (!name.equals(phoneNumber)) {
                        boolean zContains = callSessionState.participants.contains(name);
                        if (((CallNotification) callNotifier.current) == callNotification) {
                            callNotifier.current = null;
                        }
                        boolean z5 = callNotification.ringing;
                        callNotification.events.emit(new CallMessage((!z5 || callNotification.answered) ? 2 : zContains ? 6 : 5));
                        callNotification.events.close(null);
                    }
                }
                if (phoneNumber != null) {
                    CallNotification callNotification2 = (CallNotification) callNotifier.current;
                    if (callNotification2 == null) {
                        // A new notification counts as incoming when a caller is ringing or being
                        // answered. CallRecord gets 1 for incoming and 2 otherwise, and 2 for
                        // video and 1 otherwise.
                        boolean z6 = callSessionState.ringingCaller() != null || callerInfo != null;
                        boolean zG = callSessionState.isVideo();
                        CallNotification callNotification3 = new CallNotification(phoneNumber, z6, zG);
                        CallerInfo callerInfoF4 = callSessionState.ringingCaller();
                        // The dialable number falls back from the ringing caller's number, to the
                        // answering caller's, to the page number, to the active contact's, to
                        // empty. A blank result is sent as "0" in the tel URI.
                        if (callerInfoF4 == null || (phoneNumber2 = callerInfoF4.number) == null) {
                            if (callerInfo != null) {
                                phoneNumber2 = callerInfo.number;
                            } else {
                                phoneNumber2 = callSnapshot.number;
                                if (StringsKt.isBlank(phoneNumber2)) {
                                    String contactNumber = contactInfo != null ? contactInfo.number : null;
                                    phoneNumber2 = contactNumber != null ? contactNumber : "";
                                }
                            }
                        }
                        CallRecord callRecord = new CallRecord(callSessionState.displayName(), Uri.fromParts("tel", StringsKt.isBlank(phoneNumber2) ? "0" : phoneNumber2, null), z6 ? 1 : 2, zG ? 2 : 1);
                        CoroutineScope coroutineScope2 = (CoroutineScope) callNotifier.scope;
                        CallNotification callNotification4 = callNotification3;
                        // The notification is stored as current right after its job is launched,
                        // so the next render finds it and does not create a second one.
                        CoroutineLauncher.start(coroutineScope2, null, null, new NotificationJob(callNotifier, callRecord, callNotification3, phoneNumber, null, (byte) 5), 3);
                        callNotifier.current = callNotification4;
                        callNotification2 = callNotification4;
                    }
                    EventChannel eventChannel = callNotification2.events;
                    boolean z7 = callNotification2.ringing;
                    // Each transition is emitted once, guarded by the answered and connected
                    // flags. An incoming notification emits RingingStarted once no caller rings
                    // and the call is live; an outgoing one emits ConnectedEvent on the first
                    // CONNECTED phase.
                    if (z7 && !callNotification2.answered && callSessionState.ringingCaller() == null && callSessionState.inCall()) {
                        callNotification2.answered = true;
                        eventChannel.emit(RingingStarted.INSTANCE);
                    }
                    if (!z7 && !callNotification2.connected && status == CallPhase.CONNECTED) {
                        callNotification2.connected = true;
                        eventChannel.emit(ConnectedEvent.INSTANCE);
                    }
                }
                CallerInfo secondaryCaller = callSessionState.incoming;
                ActiveJobHolder activeJobHolder = callController.ringSession;
                // This and the next three blocks follow one pattern: each ActiveJobHolder keeps
                // the id its job was launched for. When the current id differs, the old job is
                // cancelled, and a new one is launched for the new id, or the holder is cleared
                // when there is no id.
                if (!ObjectUtil.equal(activeJobHolder != null ? (String) activeJobHolder.key : null, secondaryCaller != null ? secondaryCaller.id : null)) {
                    ActiveJobHolder activeJobHolder2 = callController.ringSession;
                    if (activeJobHolder2 != null) {
                        JobHandle jobHandle = (JobHandle) activeJobHolder2.handle;
                        if (jobHandle != null) {
                            jobHandle.cancel(null);
                        }
                    }
                    ActiveJobHolder ringHolder;
                    if (secondaryCaller != null) {
                        String key = secondaryCaller.id;
                        LaunchedJob launchedJob = CoroutineLauncher.start(coroutineScope, null, null, new CallerNameJob(secondaryCaller, null, (byte) 1), 3);
                        ringHolder = new ActiveJobHolder(key, launchedJob);
                    } else {
                        ringHolder = null;
                    }
                    callController.ringSession = ringHolder;
                }
                CallerInfo callerInfoF5 = callSessionState.ringingCaller();
                String str4;
                // Ringing ids that start with the test-ring prefix get no LoadContactJob, and any
                // open one is cancelled, as if no caller were ringing.
                if (callerInfoF5 == null || (str4 = callerInfoF5.id) == null || str4.startsWith("dorrezo-test-ring-")) {
                    str4 = null;
                }
                ActiveJobHolder activeJobHolder3 = callController.openSession;
                if (!ObjectUtil.equal(activeJobHolder3 != null ? (String) activeJobHolder3.key : null, str4)) {
                    ActiveJobHolder activeJobHolder4 = callController.openSession;
                    if (activeJobHolder4 != null) {
                        JobHandle jobHandle2 = (JobHandle) activeJobHolder4.handle;
                        if (jobHandle2 != null) {
                            jobHandle2.cancel(null);
                        }
                    }
                    ActiveJobHolder openHolder;
                    if (str4 != null) {
                        LaunchedJob launchedJob2 = CoroutineLauncher.start(coroutineScope, null, null, new LoadContactJob(callController, str4, null, (byte) 6), 3);
                        openHolder = new ActiveJobHolder(str4, launchedJob2);
                    } else {
                        openHolder = null;
                    }
                    callController.openSession = openHolder;
                }
                ActiveJobHolder activeJobHolder5 = callController.pendingSession;
                if (!ObjectUtil.equal(activeJobHolder5 != null ? (String) activeJobHolder5.key : null, callerInfo != null ? callerInfo.id : null)) {
                    ActiveJobHolder activeJobHolder6 = callController.pendingSession;
                    if (activeJobHolder6 != null) {
                        JobHandle jobHandle3 = (JobHandle) activeJobHolder6.handle;
                        if (jobHandle3 != null) {
                            jobHandle3.cancel(null);
                        }
                    }
                    ActiveJobHolder pendingHolder;
                    if (callerInfo != null) {
                        String key2 = callerInfo.id;
                        LaunchedJob launchedJob3 = CoroutineLauncher.start(coroutineScope, null, null, new ContactLookupJob(callController, callerInfo, null), 3);
                        pendingHolder = new ActiveJobHolder(key2, launchedJob3);
                    } else {
                        pendingHolder = null;
                    }
                    callController.pendingSession = pendingHolder;
                }
                ActiveJobHolder activeJobHolder7 = callController.sessionState;
                if (!ObjectUtil.equal(activeJobHolder7 != null ? (String) activeJobHolder7.key : null, contactInfo != null ? contactInfo.id : null)) {
                    ActiveJobHolder activeJobHolder8 = callController.sessionState;
                    if (activeJobHolder8 != null) {
                        JobHandle jobHandle4 = (JobHandle) activeJobHolder8.handle;
                        if (jobHandle4 != null) {
                            jobHandle4.cancel(null);
                        }
                    }
                    ActiveJobHolder contactHolder;
                    if (contactInfo != null) {
                        String key3 = contactInfo.id;
                        LaunchedJob launchedJob4 = CoroutineLauncher.start(coroutineScope, null, null, new CallerNameJob(contactInfo, null, (byte) 0), 3);
                        contactHolder = new ActiveJobHolder(key3, launchedJob4);
                    } else {
                        contactHolder = null;
                    }
                    callController.sessionState = contactHolder;
                }
                // updateService runs last, after every controller field above has been updated for
                // this state.
                callController.updateService(callSessionState);
                return UnitValue.UNIT;
            default:
                ((CallNotifications) this.target).showMissed((CallerInfo) obj);
                return UnitValue.UNIT;
        }
    }

    @Override
    public final FunctionReferenceImpl getReference() {
        switch (this.kind) {
            case 0:
                // Equality and hashing rest on this reference, so two kind 0 handlers wrapping the
                // same controller compare equal.
                return new FunctionReferenceImpl(2, (CallController) this.target, CallController.class, "render", "render(Lorg/dorrezo/app/call/CallState;)V", 4);
            default:
                return new FunctionReferenceImpl(2, (CallNotifications) this.target, CallNotifications.class, "showMissed", "showMissed(Lorg/dorrezo/app/call/IncomingInvite;)V", 4);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        switch (this.kind) {
            case 0:
                // Any object that is both a CallEventHandler and a ReferenceProvider can compare
                // equal if its reference matches, not only another RenderAction.
                return (obj instanceof CallEventHandler) && (obj instanceof ReferenceProvider) && getReference().equals(((ReferenceProvider) obj).getReference());
            default:
                return (obj instanceof CallEventHandler) && (obj instanceof ReferenceProvider) && getReference().equals(((ReferenceProvider) obj).getReference());
        }
    }

    @Override
    public final int hashCode() {
        switch (this.kind) {
            case 0:
                return getReference().hashCode();
            default:
                return getReference().hashCode();
        }
    }
}
