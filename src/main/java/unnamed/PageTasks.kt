/*
 * Holds the suspend tasks that page events start, each invoked with a CoroutineScope. They run the
 * profile sync client, write cookies to disk, or offer a password to the system credential store.
 * ProfileSync keeps the client, the last run time and an IO scope that callers share.
 */
package unnamed

import android.credentials.CreateCredentialException
import android.credentials.CreateCredentialRequest
import android.credentials.CreateCredentialResponse
import android.credentials.CredentialManager
import android.os.Build
import android.os.Bundle
import android.os.CancellationSignal
import android.os.OutcomeReceiver
import android.util.Log
import android.webkit.CookieManager
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.suspendCancellableCoroutine
import org.dorrezo.app.MainActivity

/** The profile sync an authenticated page triggers, at most every five minutes, when a client is set. */
object ProfileSync {
    /**
     * While this is null no sync is configured, and ProfileSyncTask does nothing.
     */
    @JvmField
    var client: (suspend () -> Unit)? = null

    @JvmField
    var lastRunAt = 0L

    /**
     * SupervisorJob keeps one failed child from cancelling the scope's other work, and the IO
     * dispatcher suits blocking network and disk calls.
     */
    @JvmField
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
}

/** Kind 11: runs the profile sync client. */
class ProfileSyncTask(arity: Int, completion: Continuation<*>?, kind: Byte) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Suspends until the client finishes; anything the client throws propagates to whoever
        // runs the task.
        ProfileSync.client?.invoke()
    }
}

/** Kind 1: a newly signed-in session's cookie is written to disk, so it outlives the process. */
class SessionSyncTask(arity: Int, completion: Continuation<*>?, kind: Byte) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // flush blocks the caller until the cookies are written to persistent storage, so it
        // should run off the main thread.
        CookieManager.getInstance().flush()
    }
}

/** Kind 18: offers the page's sign-in to the phone's password manager (API 34 and up). */
class SaveCredentialTask(
    private val activity: MainActivity,
    private val username: String,
    private val password: String,
    completion: Continuation<*>?,
    kind: Byte,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Older systems lack CredentialManager, so the task ends quietly.
        if (Build.VERSION.SDK_INT < 34) return
        // When the service is missing the call returns null, and the task ends.
        val manager = activity.getSystemService(CredentialManager::class.java) ?: return
        val data = Bundle()
        // These keys follow the password-credential bundle format of androidx.credentials, so
        // providers read the bundle as a username and password.
        data.putString("androidx.credentials.BUNDLE_KEY_ID", username)
        data.putString("androidx.credentials.BUNDLE_KEY_PASSWORD", password)
        // The empty second bundle is the candidate-query data. setAlwaysSendAppInfoToProvider lets
        // the provider see which app is asking.
        val request = CreateCredentialRequest.Builder("android.credentials.TYPE_PASSWORD_CREDENTIAL", data, Bundle())
            .setAlwaysSendAppInfoToProvider(true).build()
        // Suspends until the system sheet reports an outcome; mainExecutor delivers the callbacks
        // on the main thread.
        suspendCancellableCoroutine { continuation ->
            manager.createCredential(activity, request, CancellationSignal(), activity.mainExecutor,
                object : OutcomeReceiver<CreateCredentialResponse, CreateCredentialException> {
                    override fun onResult(result: CreateCredentialResponse) = continuation.resume(Unit)

                    // A refusal or failure is logged by its type and then resumes like success, so
                    // the caller never sees an exception.
                    override fun onError(error: CreateCredentialException) {
                        Log.i("DorrezoPage", "The sign-in was not saved: " + error.type)
                        continuation.resume(Unit)
                    }
                })
        }
    }
}
