/*
 * Process startup for the app: once per process, a single-thread executor runs a TaskRunner
 * carrying the start time and executor, and failure to submit is logged and swallowed. It then
 * initializes CallController, sets up push preferences and launches push work once, stores the
 * application context in AppContextHolder, and posts a deferred task to the main looper.
 */
package org.dorrezo.app;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AppContextHolder;
import unnamed.CallController;
import unnamed.CoroutineLauncher;
import unnamed.DeferredStartupTask;
import unnamed.ExecutorWrapper;
import unnamed.NamedThreadFactory;
import unnamed.PolicyKind;
import unnamed.PushRegistrar;
import unnamed.PushWorkRequest;
import unnamed.StartupTimingInfo;
import unnamed.TaskRunner;
import unnamed.WeakCacheRegistry;

public final class DorrezoApp extends Application
{
    public static final int DEFAULT_FLAGS=0;

    @Override
    public final void onCreate()
    {
        super.onCreate();
        // The flag is set before the work is attempted, so a failed preparation is not retried on
        // a later call.
        synchronized(PolicyKind.STARTUP_LOCK)
        {
            if(!PolicyKind.startupPrepared)
            {
                PolicyKind.startupPrepared=true;
                ExecutorService executor=Executors.newSingleThreadExecutor(new NamedThreadFactory());
                // elapsedRealtime is monotonic, so the recorded start is unaffected by wall-clock
                // changes.
                long startElapsedMillis=SystemClock.elapsedRealtime();
                try
                {
                    Context applicationContext=getApplicationContext();
                    ExecutorWrapper executorWrapper=new ExecutorWrapper(executor);
                    StartupTimingInfo timingInfo=new StartupTimingInfo();
                    timingInfo.startTimeMillis=startElapsedMillis;
                    timingInfo.executor=executor;
                    WeakHashMap registry=WeakCacheRegistry.entries;
                    executor.execute(new TaskRunner(executorWrapper,timingInfo,applicationContext));
                }
                catch(RuntimeException e)
                {
                    // Shutting down stops the executor's thread from lingering when the task could
                    // not be submitted.
                    executor.shutdown();
                    Log.w("DorrezoStartup","WebView startup preparation unavailable");
                }
            }
        }
        CallController.getInstance(this);
        PushRegistrar pushRegistrar=PushRegistrar.INSTANCE;
        // A null prefs field marks first use, so the preferences and the push work launch happen
        // only once per process.
        if(PushRegistrar.prefs==null)
        {
            PushRegistrar.prefs=getApplicationContext().getSharedPreferences("dorrezo_push",0);
            CoroutineLauncher.launch(PushRegistrar.scope,null,null,new PushWorkRequest(2,null,(byte)2),3);
        }
        AppContextHolder appContextHolder=AppContextHolder.INSTANCE;
        AppContextHolder.context=getApplicationContext();
        // Posting to the main looper runs the task after onCreate returns, not within it.
        new Handler(Looper.getMainLooper()).post(new DeferredStartupTask(this,(byte)4));
    }
}
