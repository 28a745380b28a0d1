/*
 * Runs an in-app self-update: it looks up a newer release, gets the install-from-unknown-sources
 * permission if needed, and has an IO task fill a PackageInstaller session whose returned checksum
 * must match. It then holds off while a call is ongoing and commits the session with a broadcast
 * for the result. Every stage is reported through reportProgress, which reads the shared
 * pendingInstall field. runUpdate sets that field once a release is found, so later events carry
 * that release's name and code.
 */
package unnamed

import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.net.Uri
import android.os.Build
import java.io.IOException
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.dorrezo.app.MainActivity
import org.dorrezo.app.update.InstallReceiver
import org.json.JSONObject

object AppUpdater {

    @JvmField
    var runningTask: Job? = null

    // نسخه‌ای که در حال دریافت و نصب است.
    @JvmField
    var pendingInstall: UpdateRelease? = null

    /**
     * SupervisorJob keeps one failed child from cancelling the scope, and Main.immediate runs work
     * at once when already on the main thread.
     */
    @JvmField
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    // کد و نام نسخهٔ در انتظار نصب را در prefs ذخیره می‌کند.
    @JvmStatic
    fun savePendingInfo(code: Int, context: Context, name: String) {
        // commit() writes synchronously, so when runUpdate calls this just before session.commit
        // the pending code and name are already stored.
        val preferences = context.getSharedPreferences("dorrezo_update", Context.MODE_PRIVATE)
        val editor = preferences.edit()
        editor.putInt("pending_code", code).putString("pending_name", name)
        editor.commit()
    }

    // وضعیت آپدیت را به‌صورت رویداد appUpdate می‌فرستد.
    fun reportProgress(phase: String, reason: String = "", percent: Int = -1) {
        // For example, reportProgress("downloading", percent = 0) with a release pending yields
        // phase, versionName, versionCode and percent 0; the default percent of -1 and the empty
        // default reason are left out.
        val payload = JSONObject().put("phase", phase)
        val release = pendingInstall
        if (release != null) {
            payload.put("versionName", release.versionName).put("versionCode", release.versionCode)
        } else if (phase == "done") {
            // With nothing pending, only the done phase gets version fields, and these are fixed
            // values rather than read from a release.
            payload.put("versionName", "1.21.0").put("versionCode", 25)
        }
        if (percent >= 0) {
            payload.put("percent", percent)
        }
        if (reason.isNotEmpty()) {
            payload.put("reason", reason)
        }
        WebBridge.send(
            "appUpdate",
            payload.toString(),
            phase == "done" || phase == "failed",
        )
    }

    @Throws(IOException::class)
    suspend fun runUpdate(
        context: Context,
        activity: MainActivity?,
    ) {
        pendingInstall = null
        reportProgress("checking")
        val release = withContext(Dispatchers.IO, ReleaseLookup()) as UpdateRelease?
        if (release == null) {
            reportProgress("failed", "the server has no newer version", -1)
            return
        }
        pendingInstall = release

        // اجازهٔ نصب از منابع ناشناس را از کاربر می‌گیرد.
        if (!context.packageManager.canRequestPackageInstalls()) {
            reportProgress("permission")
            val granted = if (activity == null) {
                false
            } else {
                suspendCancellableCoroutine<Boolean?> { continuation ->
                    val callback: (Boolean) -> Unit = { allowed -> continuation.resume(allowed) }
                    // Any callback left by an earlier request is resolved with false first, so a
                    // coroutine still waiting on it resumes instead of hanging.
                    activity.installPermissionCallback?.invoke(false)
                    if (activity.isFinishing) {
                        callback(false)
                    } else {
                        // Once the settings screen is launched, only this stored callback resumes
                        // the coroutine; resuming the continuation a second time would throw.
                        activity.installPermissionCallback = callback
                        try {
                            val uri = Uri.parse("package:" + activity.packageName)
                            activity.installSourcesLauncher.launch(
                                Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", uri)
                            )
                        } catch (e: ActivityNotFoundException) {
                            activity.installPermissionCallback = null
                            callback(false)
                        }
                    }
                } ?: false
            }
            // A missing activity or a null result from the callback path counts as denied.
            if (!granted) {
                reportProgress("failed", "installing updates is not allowed for Dorrezo on this phone", -1)
                return
            }
        }

        reportProgress("downloading", percent = 0)
        val packageInstaller = context.packageManager.packageInstaller
        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
        params.setAppPackageName(context.packageName)
        params.setSize(release.size)
        if (Build.VERSION.SDK_INT >= 31) {
            params.setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED)
        }
        val sessionId = packageInstaller.createSession(params)
        val session = packageInstaller.openSession(sessionId)
        try {
            // The IO task gets the release and the open session; its string result must equal
            // release.checksum exactly, so a null or different value abandons the session.
            val checksum = withContext(Dispatchers.IO, SuspendTask(release, session, null, 0) as suspend CoroutineScope.() -> Any?) as String?
            if (checksum != release.checksum) {
                session.abandon()
                reportProgress("failed", "the download was damaged", -1)
                return
            }
            // تا پایان تماس جاری (حداکثر دو ساعت) صبر می‌کند.
            if (CallStore.state.value.isOngoing()) {
                reportProgress("waiting")
                val idle = withTimeoutOrNull(7200000L, CallEndWait()) as CallState?
                if (idle == null) {
                    session.abandon()
                    reportProgress("failed", "a call was going on; try again when it is over", -1)
                    return
                }
                // After the call ends, the state is checked again three seconds later, so a call
                // that resumes right away still stops the install.
                delay(3000L)
                if (CallStore.state.value.isOngoing()) {
                    session.abandon()
                    reportProgress("failed", "a call was going on; try again when it is over", -1)
                    return
                }
            }
            reportProgress("installing")
            // From API 31 a PendingIntent must declare its mutability; it is mutable so the
            // installer can add status extras to the broadcast.
            val mutableFlag = if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_MUTABLE else 0
            val intent = Intent(context, InstallReceiver::class.java)
                .setAction("org.dorrezo.app.update.STATUS")
                .setPackage(context.packageName)
            val broadcast = PendingIntent.getBroadcast(
                context,
                sessionId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or mutableFlag,
            )
            savePendingInfo(release.versionCode, context, release.versionName)
            // commit returns at once; the outcome arrives later as the broadcast to
            // InstallReceiver.
            session.commit(broadcast.intentSender)
        } catch (e: Exception) {
            // Any exception abandons the session before being rethrown, and the finally block
            // closes it on every path, early returns included.
            session.abandon()
            throw e
        } finally {
            session.close()
        }
    }
}
