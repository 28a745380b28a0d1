/*
 * Runs one of many unrelated small jobs, chosen by the tag byte fixed at construction. first and
 * second hold that job's inputs, and each case casts them to the types it needs, so a tag given
 * the wrong pair fails at the cast. The jobs cover callback delivery, one-time provider wiring,
 * background work that completes a result holder, view removal, share handling, the push fallback
 * setting and startup timing setup.
 */
package unnamed;

import android.app.Notification;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;

import com.antigraviti.voip_flutter.R;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.dorrezo.app.MainActivity;
import org.dorrezo.app.setup.GuideActivity;
import org.dorrezo.app.setup.SetupActivity;
import org.dorrezo.app.share.ShareActivity;

import kotlin.jvm.internal.Intrinsics;

public final class TaskRunner implements Runnable {
    /**
     * Selects the branch in run. Values 0 to 27 have their own cases, and any other value,
     * including a negative byte, takes the default binding branch.
     */
    public final byte tag;
    public final Object first;
    public final Object second;

    public TaskRunner(Object first, Object second, byte tag) {
        this.tag = tag;
        this.first = first;
        this.second = second;
    }

    /**
     * Builds the tag 25 job from an executor and timing info.
     */
    public TaskRunner(ExecutorWrapper executor, StartupTimingInfo timing, Context context) {
        this.tag = (byte) 25;
        this.first = executor;
        this.second = timing;
    }

    @Override
    public final void run() {
        byte tag = this.tag;
        Object first = this.first;
        Object second = this.second;
        switch (tag) {
            case 0:
                // Applies the contact batch using the sparse array passed as second.
                ContactSync.applyBatch((ContactBatch) first, (LongSparseArray) second);
                return;
            case 1:
                String uuid = ((UUID) second).toString();
                uuid.getClass();
                // The session's work is cancelled by the UUID's string form.
                SessionWork.cancelById((CallSession) first, uuid);
                return;
            case 2:
                BaseActivity baseActivity = (BaseActivity) first;
                BackTarget backTarget = (BackTarget) second;
                // The observer is registered with the activity's own dispatcher and receives both
                // the target and the activity.
                baseActivity.dispatcher.register(new BackDispatcherObserver(backTarget, baseActivity));
                return;
            case 3:
                LazyProvider lazyProvider = (LazyProvider) first;
                Provider provider = (Provider) second;
                // provide succeeds only once: the delegate must still be the EMPTY marker, or the
                // call is rejected.
                if (lazyProvider.delegate != LazyProvider.EMPTY) {
                    CoroutineErrors.illegalState("provide() can be called only once.");
                    return;
                }
                DeferredHandler handler;
                // Under the lock, the pending handler is taken and cleared and the provider is
                // installed in one step; getClass then throws if no handler was waiting.
                synchronized (lazyProvider) {
                    handler = lazyProvider.handler;
                    lazyProvider.handler = null;
                    lazyProvider.delegate = provider;
                }
                handler.getClass();
                return;
            case 4:
                LazySet lazySet = (LazySet) first;
                Provider provider2 = (Provider) second;
                // Before values exist, the provider is queued unresolved; afterwards it is
                // resolved at once. The lock keeps the check and the add together.
                synchronized (lazySet) {
                    if (lazySet.values == null) {
                        lazySet.pending.add(provider2);
                    } else {
                        lazySet.values.add(provider2.get());
                    }
                }
                return;
            case 5:
                List subscriptions = (List) first;
                Holder holder = (Holder) second;
                for (StateWatch watch : (Iterable<StateWatch>) subscriptions) {
                    // State is read anew for each watch. A match emits a FoundOutcome with the
                    // matcher's value, and anything else emits the shared MissingOutcome.
                    Object state = holder.state;
                    StateMatcher matcher = watch.matcher;
                    LookupOutcome outcome = matcher.matches(state) ? new FoundOutcome(matcher.value()) : MissingOutcome.INSTANCE;
                    OutcomeSink sink = watch.sink;
                    sink.getClass();
                    sink.emit(outcome);
                }
                return;
            case 6:
                CallbackRequest request = (CallbackRequest) first;
                Response response = (Response) second;
                CallbackHolder callback = request.callback;
                // An unset callback throws Kotlin's uninitialized-property exception naming
                // callback, and no error is delivered.
                if (callback == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("callback");
                    throw null;
                }
                ((Callback) callback).onError(response);
                return;
            case 7:
                CallbackHolder holderCallback = (CallbackHolder) first;
                // Delivers second as the result, whatever its type.
                Object value = second;
                ((Callback) holderCallback).onResult(value);
                return;
            case 8:
                CallbackTask request2 = (CallbackTask) first;
                Response response2 = (Response) second;
                CallbackHolder callback2 = request2.callback;
                // Same error delivery as tag 6, but for a CallbackTask.
                if (callback2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("callback");
                    throw null;
                }
                ((Callback) callback2).onError(response2);
                return;
            case 9:
                // Credential results and errors reach the callback through static helpers on the
                // Play Services provider.
                CredentialProviderPlayServicesImpl.deliverResult((CallbackHolder) first, (CredentialResult) second);
                return;
            case 10:
                CredentialProviderPlayServicesImpl.deliverError((CallbackHolder) first, (Exception) second);
                return;
            case 11:
                ThreadSettings settings = (ThreadSettings) first;
                Runnable runnable = (Runnable) second;
                // Priority and any StrictMode policy are applied to the running thread before the
                // task and stay on that thread afterwards.
                android.os.Process.setThreadPriority(settings.priority);
                StrictMode.ThreadPolicy policy = settings.policy;
                if (policy != null) {
                    StrictMode.setThreadPolicy(policy);
                }
                runnable.run();
                return;
            case 12:
                Callable callable = (Callable) first;
                SettableResult completer = (CompleterImpl) ((ViewWrapper) second).target;
                // Any Exception from the callable becomes the completer's failure; Errors are not
                // caught.
                try {
                    completer.set(callable.call());
                    return;
                } catch (Exception e) {
                    completer.setException(e);
                    return;
                }
            case 13:
                FirebaseMessaging firebaseMessaging = (FirebaseMessaging) first;
                Completion completion = (Completion) second;
                try {
                    // blockingGetToken blocks this thread; a failure is set on the completion's
                    // task instead of propagating.
                    completion.setResult(firebaseMessaging.blockingGetToken());
                    return;
                } catch (Exception e2) {
                    completion.task.setException(e2);
                    return;
                }
            case 14:
                GuideActivity guideActivity = (GuideActivity) first;
                String message = (String) second;
                // Shows the message as a long toast on the guide activity.
                Toast.makeText(guideActivity, message, Toast.LENGTH_LONG).show();
                return;
            case 15:
                ((UpdateTarget) first).applyUpdate((Update) second);
                return;
            case 16:
                ValueTask valueTask = (ValueTask) first;
                Completion completion2 = (Completion) second;
                try {
                    // Same pattern as tag 13, using the value task's compute.
                    completion2.setResult(valueTask.compute());
                    return;
                } catch (Exception e3) {
                    completion2.task.setException(e3);
                    return;
                }
            case 17:
                JobService jobService = (JobInfoSchedulerService) first;
                JobParameters jobParameters = (JobParameters) second;
                // Passing false tells the scheduler the job needs no rescheduling.
                jobService.jobFinished(jobParameters, false);
                return;
            case 18:
                ViewGroup viewGroup = (ViewGroup) first;
                LinearLayout layout = (LinearLayout) second;
                // Detaches the layout from its parent group.
                viewGroup.removeView(layout);
                return;
            case 19:
                JobProcessor processor = (JobProcessor) first;
                JobId jobId = (JobId) second;
                ArrayList arrayList;
                // Listeners are copied under the lock and called outside it, so a listener may
                // change the list or take the lock without disturbing the loop. Each is told the
                // job finished, with false.
                synchronized (processor.lock) {
                    arrayList = new ArrayList<>(processor.listeners);
                }
                int size = arrayList.size();
                int i = 0;
                while (i < size) {
                    Object listener = arrayList.get(i);
                    i++;
                    ((CompletionListener) listener).onCompleted(jobId, false);
                }
                return;
            case 20:
                Context context = (Context) first;
                MissedRingReport report = (MissedRingReport) second;
                SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("dorrezo", 0);
                prefs.getClass();
                // Without a saved value, staying connected defaults to on for every maker except
                // OTHER.
                boolean stayConnected = prefs.getBoolean("stay_connected", DeviceMaker.current() != DeviceMaker.OTHER);
                boolean offByOwner = prefs.getBoolean("stay_connected_off_by_owner", false);
                int missed = report.count;
                // Staying connected is switched on only when it is off, the owner did not turn it
                // off, and the missed rings are confirmed or number at least 2. Example: 1
                // unconfirmed ring does nothing, while 2 unconfirmed rings flip it.
                if (!stayConnected && !offByOwner && (report.confirmed || missed >= 2)) {
                    Log.w("DorrezoPush", missed + " rings pushed to this phone never reached it: the line is kept open without push");
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.getClass();
                    editor.putBoolean("stay_connected", true);
                    editor.apply();
                    SharedPreferences.Editor self = prefs.edit();
                    self.getClass();
                    self.putBoolean("stay_connected_auto", true);
                    self.apply();
                    // After both flags are saved, the controller refreshes its service and checks
                    // the session; the notice follows only if canNotify allows it.
                    CallController controller = CallController.getInstance(context);
                    controller.refreshService();
                    controller.checkSession();
                    CallNotifications call = controller.notifications;
                    Context ctx = (Context) call.context;
                    if (call.canNotify()) {
                        NotificationBuilder builder = new NotificationBuilder(ctx, "calls_missed");
                        builder.notification.icon = R.drawable.ic_stat_call;
                        builder.contentTitle = NotificationBuilder.limitLength(ctx.getString(R.string.line_kept_open_title));
                        // The missed count fills both the short text and the expanded text;
                        // tapping the notice opens SetupActivity.
                        builder.contentText = NotificationBuilder.limitLength(ctx.getString(R.string.line_kept_open_text, Integer.valueOf(missed)));
                        ExpandedTextStyle style = new ExpandedTextStyle();
                        style.bigText = NotificationBuilder.limitLength(ctx.getString(R.string.line_kept_open_text, Integer.valueOf(missed)));
                        builder.setStyle(style);
                        // The notice is dismissed when tapped.
                        builder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
                        builder.color = ctx.getColor(R.color.brand);
                        builder.contentIntent = call.pendingIntent(new Intent(ctx, SetupActivity.class), 4);
                        Notification notif = builder.build();
                        notif.getClass();
                        call.notify(null, 49, notif);
                        return;
                    }
                    return;
                }
                return;
            case 21:
                Context context2 = (Context) first;
                View view = (View) second;
                // Removal failures, such as a view that is not attached, are swallowed, and a
                // missing WindowManager is skipped.
                try {
                    Object systemService = context2.getSystemService(WindowManager.class);
                    WindowManager windowManager = (WindowManager) systemService;
                    if (windowManager != null) {
                        windowManager.removeView(view);
                        return;
                    }
                    return;
                } catch (RuntimeException e4) {
                    return;
                }
            case 22:
                ShareActivity shareActivity = (ShareActivity) first;
                // Nothing happens once the activity is finishing or destroyed.
                if (!shareActivity.isFinishing() && !shareActivity.isDestroyed()) {
                    // second is either a Failure or the payload, and a Failure or null yields no
                    // content. The toast names the too-large case only when the cause is
                    // ShareTooLargeException.
                    SharePayload content = (SharePayload) (!(second instanceof Failure) ? second : null);
                    if (content == null) {
                        Throwable th = second instanceof Failure ? ((Failure) second).cause : null;
                        int messageRes = th instanceof ShareTooLargeException ? R.string.share_too_large : R.string.share_nothing;
                        Toast.makeText(shareActivity, messageRes, Toast.LENGTH_LONG).show();
                        shareActivity.finish();
                        return;
                    }
                    // The payload is sent as JSON first. The main activity is then started as a
                    // new task, reusing a top instance, and this activity finishes.
                    WebBridge.send("share", ShareInbox.toJson(content), true);
                    Intent intent = new Intent(shareActivity, MainActivity.class).setAction(Intent.ACTION_MAIN).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.getClass();
                    shareActivity.startActivity(intent);
                    shareActivity.finish();
                    return;
                }
                return;
            case 23:
                // Tag 23 does nothing.
                return;
            case 24:
                Runnable runnable2 = (Runnable) first;
                Releasable releasable = (Releasable) second;
                try {
                    runnable2.run();
                    return;
                } finally {
                    // release runs even when the task throws.
                    releasable.release();
                }
            case 25:
                ExecutorWrapper executor = (ExecutorWrapper) first;
                StartupTimingInfo timing = (StartupTimingInfo) second;
                // Initialization runs first, and directMode takes precedence over callbackMode;
                // with neither flag set, the timing report is posted to the main thread.
                SpanHelper.ensureInitialized();
                if (FeatureFlags.directMode.isEnabled()) {
                    Bridges.current.attach(executor, timing);
                    return;
                } else if (FeatureFlags.callbackMode.isEnabled()) {
                    Bridges.current.attachWithCallback(executor, new TaggedCallback(timing, (byte) 11));
                    return;
                } else {
                    new Handler(Looper.getMainLooper()).post(new TimingReportTask(timing));
                    return;
                }
            // Tags 26 and 27 forward the event or result unchanged.
            case 26:
                ((TaggedCallback) first).accept((WindowEvent) second);
                return;
            case 27:
                ((StartupTimingInfo) first).report((TimingResult) second);
                return;
            default:
                PendingBinding pendingBinding = (PendingBinding) first;
                BindingTarget bindingTarget = (BindingTarget) second;
                // A cancelled binding is left unbound; otherwise the target is recorded before
                // bind is called with it.
                if (!pendingBinding.cancelled) {
                    pendingBinding.target = bindingTarget;
                    bindingTarget.bind(pendingBinding);
                    return;
                }
                return;
        }
    }
}
