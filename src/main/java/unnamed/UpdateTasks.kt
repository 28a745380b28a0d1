/*
 * These are the coroutine steps of an in-app update. ReleaseLookup asks the server for a newer
 * release. CallEndWait suspends until CallStore shows no call. InstallUpdateTask runs the update
 * through AppUpdater and reports any Exception to the page by its class name.
 */
package unnamed

import android.content.Context
import java.io.IOException
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import org.dorrezo.app.MainActivity

/** The server's release when it is newer than this one (25), else null; a failed lookup throws. */
class ReleaseLookup : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        val response = ApiRequest("/api/app/release?platform=android&versionCode=25", "GET", null, null).invoke(scope)
        val release = response.body
        if (response.status == 204) return null
        // Once 204 is ruled out, any other status, or a 200 without a body, throws; e.g. 503 puts
        // (503) in the message.
        if (response.status != 200 || release == null) throw IOException("the release lookup failed (${response.status})")
        // Only a versionCode above 25 counts; an equal code, or a missing one read as 0, returns
        // null.
        if (release.optInt("versionCode") <= 25) return null
        return UpdateRelease(release.optString("versionName"), release.optInt("versionCode"), release.optLong("size"),
            release.optString("checksum"), release.optString("path"))
    }
}

/** Waits until no call is ringing, being answered or going on. */
class CallEndWait : suspend (CoroutineScope) -> Any? {
    /**
     * Returns at once if no call is in progress now.
     */
    override suspend fun invoke(scope: CoroutineScope): Any? = CallStore.state.first { !it.isOngoing() }
}

/** The page's install-update request (kind 2); a failure reaches the page as "failed". */
class InstallUpdateTask(private val context: Context, private val activity: MainActivity?, completion: Continuation<*>?, kind: Byte) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            AppUpdater.runUpdate(context, activity)
        } catch (e: Exception) {
            AppUpdater.reportProgress("failed", e.javaClass.simpleName)
        }
    }
}
