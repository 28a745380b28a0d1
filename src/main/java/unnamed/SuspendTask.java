/*
 * Bundles nine unrelated coroutine bodies into one suspend lambda, and the byte kind chooses which
 * body runs. The bodies download an update package into an installer session, react to a network
 * change in the web bridge, forward a connection event, and test registry order. They also
 * register a lifecycle observer, copy picked files into the cache, start four startup coroutines,
 * run a block to completion on a dispatcher, and check preferences for required names. create
 * copies the receiver and argument into a fresh instance, invoke pairs create with invokeSuspend,
 * and execute is the entry a continuation frame comes through.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInstaller;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import kotlin.collections.EmptySet;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineStart;

import org.dorrezo.app.MainActivity;
import org.json.JSONObject;

public final class SuspendTask extends SuspendLambda implements Function2 {
    /**
     * Selects the body: 0 to 7 each have their own case, and any other value falls to the
     * preference check, which create tags as 8.
     */
    public final byte kind;
    /**
     * Not final because, for kinds 3, 4, 6, 7 and 8, create fills it after construction with the
     * value handed to the lambda.
     */
    public Object receiver;
    public final Object argument;

    /**
     * Used by kinds whose receiver arrives later as the lambda's value; arity 2 matches Function2.
     */
    public SuspendTask(Object argument, Continuation continuation, byte kind) {
        super(2, continuation);
        this.kind = kind;
        this.argument = argument;
    }

    /**
     * Used by kinds 0, 1, 2 and 5, whose receiver is fixed when the task is built.
     */
    public SuspendTask(Object receiver, Object argument, Continuation continuation, byte kind) {
        super(2, continuation);
        this.kind = kind;
        this.receiver = receiver;
        this.argument = argument;
    }

    @Override
    public final Continuation create(Continuation continuation, Object value) {
        // Each case rebuilds a task of the same kind for the new continuation. It casts the stored
        // receiver and argument back to the types that kind's body expects.
        switch (kind) {
            case 0:
                return new SuspendTask((UpdateRelease) receiver, (PackageInstaller.Session) argument, continuation, (byte) 0);
            case 1:
                return new SuspendTask((CallController) receiver, (String) argument, continuation, (byte) 1);
            case 2:
                return new SuspendTask((ConnectionHolder) receiver, (ConnectionEvent) argument, continuation, (byte) 2);
            case 3:
                // From here on the lambda's value becomes the receiver, so one template task can
                // serve many values.
                SuspendTask registryTask = new SuspendTask((CallRegistryEntry) argument, continuation, (byte) 3);
                registryTask.receiver = value;
                return registryTask;
            case 4:
                SuspendTask lifecycleTask = new SuspendTask((LifecycleCoroutineScope) argument, continuation, (byte) 4);
                lifecycleTask.receiver = value;
                return lifecycleTask;
            case 5:
                return new SuspendTask((MainActivity) receiver, (Uri[]) argument, continuation, (byte) 5);
            case 6:
                SuspendTask startupTask = new SuspendTask((MainActivity) argument, continuation, (byte) 6);
                startupTask.receiver = value;
                return startupTask;
            case 7:
                SuspendTask blockingTask = new SuspendTask((Function2) argument, continuation, (byte) 7);
                blockingTask.receiver = value;
                return blockingTask;
            default:
                SuspendTask filterTask = new SuspendTask((Set) argument, continuation, (byte) 8);
                filterTask.receiver = value;
                return filterTask;
        }
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // Each call runs a fresh copy and leaves this instance's receiver untouched. Kinds 1, 2, 4
        // and 6 drop the body's result and yield Unit; the others return it.
        switch (kind) {
            case 0:
                return ((SuspendTask) create((Continuation) p2, p1)).invokeSuspend(UnitValue.INSTANCE);
            case 1:
                ((SuspendTask) create((Continuation) p2, p1)).invokeSuspend(UnitValue.INSTANCE);
                return UnitValue.INSTANCE;
            case 2:
                ((SuspendTask) create((Continuation) p2, p1)).invokeSuspend(UnitValue.INSTANCE);
                return UnitValue.INSTANCE;
            case 3:
                return ((SuspendTask) create((Continuation) p2, p1)).invokeSuspend(UnitValue.INSTANCE);
            case 4:
                ((SuspendTask) create((Continuation) p2, p1)).invokeSuspend(UnitValue.INSTANCE);
                return UnitValue.INSTANCE;
            case 5:
                return ((SuspendTask) create((Continuation) p2, p1)).invokeSuspend(UnitValue.INSTANCE);
            case 6:
                ((SuspendTask) create((Continuation) p2, p1)).invokeSuspend(UnitValue.INSTANCE);
                return UnitValue.INSTANCE;
            case 7:
                return ((SuspendTask) create((Continuation) p2, p1)).invokeSuspend(UnitValue.INSTANCE);
            default:
                return ((SuspendTask) create((Continuation) p2, p1)).invokeSuspend(UnitValue.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Any throwable, checked ones included, leaves through sneakyThrow unchanged, so callers
        // see the original IOException or other error.
        try {
            switch (kind) {
                case 0: {
                    // Each body first rethrows a failure carried in the resume value, before doing
                    // any work.
                    ResultChecks.throwOnFailure(obj);
                    AppUpdater appUpdater = AppUpdater.INSTANCE;
                    UpdateRelease update = (UpdateRelease) receiver;
                    PackageInstaller.Session session = (PackageInstaller.Session) argument;
                    String apiBase = AppConfig.apiBase;
                    String path = update.path;
                    long size = update.size;
                    String url = apiBase.concat(path);
                    // The download URL is the configured API base with the release path appended
                    // as is. The connection uses 20-second connect and read timeouts and no
                    // caching.
                    URLConnection connection = new URL(url).openConnection();
                    HttpURLConnection http = (HttpURLConnection) connection;
                    http.setConnectTimeout(20000);
                    http.setReadTimeout(20000);
                    http.setUseCaches(false);
                    try {
                        // Only a 200 response is accepted; any other code aborts before the
                        // session is written to.
                        if (http.getResponseCode() != 200) {
                            throw new IOException("HTTP " + http.getResponseCode());
                        }
                        MessageDigest digest = MessageDigest.getInstance("SHA-256");
                        // The session entry is opened at offset 0, with the announced size as its
                        // length.
                        OutputStream output = session.openWrite("brightline.apk", 0L, update.size);
                        long total = 0L;
                        try {
                            InputStream input = http.getInputStream();
                            try {
                                byte[] buffer = new byte[65536];
                                int lastPercent = -1;
                                while (true) {
                                    int read = input.read(buffer);
                                    if (read < 0) {
                                        break;
                                    }
                                    total += read;
                                    // The announced size is a hard ceiling checked after each
                                    // chunk, before that chunk is written or hashed, so an
                                    // oversized stream never lands in the session.
                                    if (total > size) {
                                        throw new IOException("more bytes than announced");
                                    }
                                    output.write(buffer, 0, read);
                                    digest.update(buffer, 0, read);
                                    // Progress is reported only when the whole percent changes.
                                    // For example, a size of 2,000,000 after 65,536 bytes gives
                                    // 6,553,600 / 2,000,000 = 3.
                                    int percent = (int) (100L * total / size);
                                    if (percent != lastPercent) {
                                        AppUpdater.INSTANCE.reportProgress("downloading", "", percent);
                                        lastPercent = percent;
                                    }
                                }
                            } catch (Throwable t) {
                                // On failure the stream is closed with the error attached, and the
                                // original error is rethrown.
                                Closeables.closeFinally(input, t);
                                throw t;
                            }
                            input.close();
                            // The session data is flushed to storage before the output stream
                            // closes.
                            session.fsync(output);
                        } catch (Throwable t) {
                            Closeables.closeFinally(output, t);
                            throw t;
                        }
                        Closeables.closeFinally(output, null);
                        // A stream that ends short of the announced size is rejected, even though
                        // its bytes were already written.
                        if (total != size) {
                            throw new IOException("the download stopped early");
                        }
                        byte[] hash = digest.digest();
                        // Returns the SHA-256 of exactly the bytes written as a string, each byte
                        // formatted by the indexed lambda and joined with no separator.
                        return ArrayHelpers.joinToString(hash, "", new IndexedLambda((byte) 15), 30);
                    } finally {
                        // The connection is released on every exit path, on success or failure.
                        http.disconnect();
                    }
                }
                case 1: {
                    ResultChecks.throwOnFailure(obj);
                    CallController controller = (CallController) receiver;
                    String reason = (String) argument;
                    ReconnectBackoff retry = controller.backoff;
                    // Clearing the failure count and the last failure time makes the backoff treat
                    // the next failure as the first.
                    retry.failures = 0;
                    retry.lastFailureAt = null;
                    // The page is told about the change, with the reason as JSON, before any
                    // reload is attempted.
                    WebBridge.send("networkChanged", new JSONObject().put("reason", reason).toString(), false);
                    // This runs only when a reload is pending and a web view exists. The scheduled
                    // retry is cancelled and its counter reset. The page then reloads its current
                    // URL, or the default URL when none is recorded.
                    if (WebBridge.reloadPending && WebBridge.webView != null) {
                        WebBridge.handler.removeCallbacks(WebBridge.retryTask);
                        WebBridge.retryCount = 0;
                        WebView webView = WebBridge.webView;
                        if (webView != null && WebBridge.canReload()) {
                            // The pending flag is cleared only when canReload allows the load;
                            // otherwise it stays set.
                            WebBridge.reloadPending = false;
                            String currentUrl = WebBridge.currentUrl;
                            webView.loadUrl(currentUrl == null ? AppConfig.defaultUrl : currentUrl);
                        }
                    }
                    return UnitValue.INSTANCE;
                }
                case 2:
                    ResultChecks.throwOnFailure(obj);
                    ((ConnectionHolder) receiver).onEvent((ConnectionEvent) argument);
                    return UnitValue.INSTANCE;
                case 3: {
                    ResultChecks.throwOnFailure(obj);
                    CallRegistryEntry call = (CallRegistryEntry) receiver;
                    // True only for a Pending entry ordered no later than the argument's. For
                    // example, orders 3 and 5 give true, while 5 and 3 give false.
                    return (call instanceof Pending) && call.order <= ((CallRegistryEntry) argument).order;
                }
                case 4: {
                    ResultChecks.throwOnFailure(obj);
                    CoroutineScope2 scope = (CoroutineScope2) receiver;
                    LifecycleCoroutineScope owner = (LifecycleCoroutineScope) argument;
                    LifecycleRegistry lifecycle = owner.lifecycle;
                    // The comparison follows the state enum's declaration order. At or past
                    // INITIALIZED, the owner is added as an observer; otherwise the scope's job is
                    // cancelled.
                    if (lifecycle.state.compareTo(LifecycleState.INITIALIZED) >= 0) {
                        lifecycle.addObserver(owner);
                        return UnitValue.INSTANCE;
                    }
                    Jobs.cancel(scope.getCoroutineContext(), null);
                    return UnitValue.INSTANCE;
                }
                case 5: {
                    ResultChecks.throwOnFailure(obj);
                    Context context = ((MainActivity) receiver).getApplicationContext();
                    Uri[] uris = (Uri[]) argument;
                    File cacheDir = context.getCacheDir();
                    File pickedDir = new File(cacheDir, "shared/picked");
                    // The folder is created if absent. listFiles returns null if it still cannot
                    // be listed, and that skips the cleanup.
                    pickedDir.mkdirs();
                    File[] files = pickedDir.listFiles();
                    if (files != null) {
                        // Drop copies older than one day.
                        ArrayList<File> stale = new ArrayList<>();
                        // Stale entries are collected first and deleted after the scan. Each entry
                        // is a per-copy directory, hence the recursive delete.
                        for (File file : files) {
                            if (System.currentTimeMillis() - file.lastModified() > 86400000L) {
                                stale.add(file);
                            }
                        }
                        for (File file : stale) {
                            FileHelpers.deleteRecursively(file);
                        }
                    }
                    ContentResolver resolver = context.getContentResolver();
                    ArrayList<Uri> copied = new ArrayList<>();
                    int index = 0;
                    for (Uri uri : uris) {
                        // index counts every URI, whether or not it is copied, so directory names
                        // stay distinct within one call.
                        int next = index + 1;
                        String name;
                        try {
                            // The display name is best effort: a null cursor, an empty result, a
                            // null column or any exception all leave an empty name. That name goes
                            // to fileNameFor together with the MIME type.
                            Cursor cursor = context.getContentResolver()
                                    .query(uri, new String[]{"_display_name"}, null, null, null);
                            if (cursor == null) {
                                name = null;
                            } else {
                                try {
                                    if (cursor.moveToFirst()) {
                                        name = cursor.getString(0);
                                        if (name == null) {
                                            name = "";
                                        }
                                    } else {
                                        name = "";
                                    }
                                } catch (Throwable t) {
                                    Closeables.closeFinally(cursor, t);
                                    throw t;
                                }
                                cursor.close();
                            }
                            if (name == null) {
                                name = "";
                            }
                        } catch (Exception e) {
                            name = "";
                        }
                        Uri copiedUri;
                        try {
                            String fileName = FileNames.fileNameFor(name, resolver.getType(uri));
                            // Each copy gets its own directory, named from the current time and
                            // index, so two files with the same display name cannot overwrite each
                            // other.
                            String dirName = System.currentTimeMillis() + "-" + index;
                            File dir = new File(pickedDir, dirName);
                            dir.mkdirs();
                            File target = new File(dir, fileName);
                            InputStream input = resolver.openInputStream(uri);
                            // A provider that returns no stream yields no copy for this URI.
                            if (input == null) {
                                copiedUri = null;
                            } else {
                                try {
                                    FileOutputStream output = new FileOutputStream(target);
                                    try {
                                        byte[] buffer = new byte[65536];
                                        for (int read = input.read(buffer); read >= 0; read = input.read(buffer)) {
                                            output.write(buffer, 0, read);
                                        }
                                    } catch (Throwable t) {
                                        Closeables.closeFinally(output, t);
                                        throw t;
                                    }
                                    output.close();
                                } catch (Throwable t) {
                                    Closeables.closeFinally(input, t);
                                    throw t;
                                }
                                input.close();
                                // The copy is exposed through the FileProvider authority formed
                                // from the package name plus .files.
                                copiedUri = FileProvider.getUriForFile(context,
                                        context.getPackageName() + ".files", target);
                            }
                        } catch (Exception e) {
                            // Only the exception's class name is logged. The URI is skipped rather
                            // than failing the whole pick.
                            Log.w("BrightlineFilePick",
                                    "A picked file could not be copied: ".concat(e.getClass().getSimpleName()));
                            copiedUri = null;
                        }
                        if (copiedUri != null) {
                            copied.add(copiedUri);
                        }
                        index = next;
                    }
                    // If nothing could be copied, the original URIs are handed back unchanged;
                    // otherwise only the successful copies are returned, in input order.
                    return copied.isEmpty() ? uris : copied.toArray(new Uri[0]);
                }
                case 6: {
                    ResultChecks.throwOnFailure(obj);
                    CoroutineScope2 scope = (CoroutineScope2) receiver;
                    final MainActivity activity = (MainActivity) argument;
                    // Launches startup coroutine variants 0 to 3 in the given scope without
                    // waiting for any of them; this body returns at once.
                    CoroutineLauncher.launch(scope, null, null, new StartupCoroutine(activity, null, (byte) 0), 3);
                    CoroutineLauncher.launch(scope, null, null, new StartupCoroutine(activity, null, (byte) 1), 3);
                    CoroutineLauncher.launch(scope, null, null, new StartupCoroutine(activity, null, (byte) 2), 3);
                    CoroutineLauncher.launch(scope, null, null, new StartupCoroutine(activity, null, (byte) 3), 3);
                    return UnitValue.INSTANCE;
                }
                case 7: {
                    ResultChecks.throwOnFailure(obj);
                    CoroutineContext context = ((CoroutineScope2) receiver).getCoroutineContext();
                    DispatcherKey dispatcherKey = DispatcherKey.INSTANCE;
                    // The dispatcher is taken from the receiver scope's context. It is reused both
                    // for the new job's context and for the blocking wait.
                    ContextElement element = context.get(dispatcherKey);
                    ContextDispatcher dispatcher = (ContextDispatcher) element;
                    ResultJob job = ComposableFunctions.newJob();
                    TaskContinuation block = new TaskContinuation(job, (Function2) argument, null, (byte) 21);
                    // When the folded context carries no dispatcher, the default one is added.
                    CoroutineContext coroutineContext = ResultChecks.foldContexts(EmptyContext.INSTANCE, dispatcher, true);
                    DefaultDispatcher defaults = DefaultsHolder.DEFAULT;
                    if (coroutineContext != defaults && coroutineContext.get(dispatcherKey) == null) {
                        coroutineContext = coroutineContext.plus(defaults);
                    }
                    JobBase coroutine = new LaunchedJob(coroutineContext, true);
                    // UNDISPATCHED starts the block on this thread right away, so a block that
                    // never suspends finishes before the wait below.
                    coroutine.start(CoroutineStart.UNDISPATCHED, coroutine, block);
                    // If the job is still running, the first successful blockOn result is
                    // returned. A job that has already completed skips the loop, and its state is
                    // read instead.
                    while (!job.isCompleted()) {
                        try {
                            return ContextHelper.blockOn(dispatcher, new CallerNameJob(job, null, (byte) 12));
                        } catch (Exception e) {
                            // Only an interruption retries the wait.
                            if (!(e instanceof InterruptedException)) {
                                throw e;
                            }
                        }
                    }
                    Object state = job.getState();
                    // A Failure state rethrows its cause, and a plain state is unboxed and
                    // returned. A Stateful state means the job has not finished.
                    if (!(state instanceof Stateful)) {
                        if (!(state instanceof Failure)) {
                            return ContextHelper.unbox(state);
                        }
                        throw ((Failure) state).cause;
                    } else {
                        CoroutineErrors.fail("This job has not completed yet");
                        return null;
                    }
                }
                default: {
                    ResultChecks.throwOnFailure(obj);
                    // Collects the name of every stored preference key into a list sized from the
                    // key set.
                    Iterable keys = (Iterable) ((Preferences) receiver).asMap().keySet();
                    ArrayList names = new ArrayList(IterableUtils.sizeHint(keys));
                    for (NamedKey property : (Iterable<NamedKey>) keys) {
                        names.add(property.name);
                    }
                    Set required = (Set) argument;
                    // True for the empty set marker or when some required name is missing.
                    boolean result = true;
                    // The check compares by identity against the EmptySet marker, so any other
                    // empty set gives false. For example, names {a, b} with required {a, c} give
                    // true, because c is missing.
                    if (required != EmptySet.INSTANCE) {
                        result = false;
                        if (!(required instanceof Collection) || !((Collection) required).isEmpty()) {
                            Iterator iterator = required.iterator();
                            while (iterator.hasNext()) {
                                if (!names.contains((String) iterator.next())) {
                                    result = true;
                                    break;
                                }
                            }
                        }
                    }
                    return result;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The suspend entry that SuspendTaskContinuation resumes: a first call runs the body for value; a
     * resumed frame (sign bit of result set) returns the result it was resumed with.
     */
    public final Object execute(Object value, ContinuationFrame continuation) {
        // A set sign bit in the label marks a frame being resumed. Clearing the bit restores the
        // plain label, and the stored result is returned after its failure check.
        if (continuation instanceof SuspendTaskContinuation && (((SuspendTaskContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
            SuspendTaskContinuation frame = (SuspendTaskContinuation) continuation;
            frame.label -= Integer.MIN_VALUE;
            ResultChecks.throwOnFailure(frame.result);
            return frame.result;
        }
        // A fresh call runs the body with value as the lambda's first argument and the frame as
        // its continuation.
        return invoke(value, continuation);
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
