package unnamed

import android.os.Build
import android.provider.Settings
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import org.dorrezo.app.call.IncomingCallActivity

/** Switches the call to a route kind, with a few tries while the route list catches up. */
class SpeakerRouteJob(
    private val controller: CallController,
    private val kind: RouteKind,
    completion: Continuation<*>?,
    tag: Byte,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val router = controller.audioRouter
        while (true) {
            val route = router.routes().firstOrNull { it.kind == kind }
            if (route != null && router.select(route.id, "")) break
            if (++controller.attempts >= 5) break
            delay(500L)
        }
        // Back on the earpiece, the pending spell is over and the call is under way.
        if (kind == RouteKind.EARPIECE) controller.callActive = true
    }
}

/** The ring watch of one ringing call. */
class LoadContactJob(
    private val controller: CallController,
    private val callId: String,
    completion: Continuation<*>?,
    tag: Byte,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = controller.watchRing(callId)
}

/** With the controller first: the answer timeout. With the caller first: the ringing screen, once per ring. */
class ContactLookupJob private constructor(
    private val controller: CallController,
    private val caller: CallerInfo,
    private val answerTimeout: Boolean,
) : suspend (CoroutineScope) -> Unit {
    constructor(controller: CallController, caller: CallerInfo, completion: Continuation<*>?) : this(controller, caller, true)

    constructor(caller: CallerInfo, controller: CallController, completion: Continuation<*>?) : this(controller, caller, false)

    override suspend fun invoke(scope: CoroutineScope) {
        if (answerTimeout) {
            // The page has this long to join the answered call.
            delay(30000L)
            controller.dropAnsweredCall(caller.id, true)
            return
        }
        val context = controller.context
        // Out of the app the ringing screen opens itself where the phone lets it.
        if (!CallStore.state.value.foreground && !IncomingCallActivity.isVisible &&
            (Build.VERSION.SDK_INT < 29 || Settings.canDrawOverlays(context))
        ) {
            context.startActivity(AppIntents.ringScreen(context))
        }
    }
}

/** The page's audio-route choice, kept so that it is restored if the call falls back to the earpiece. */
class AudioRouteTask(
    private val controller: CallController,
    private val routeId: String,
    private val token: String,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        controller.preferredRouteId = routeId
        controller.restorePreferredRoute = true
        controller.routeRetries = 0
        controller.audioRouter.select(routeId, token)
    }
}
