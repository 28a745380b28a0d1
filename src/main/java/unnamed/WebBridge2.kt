/*
 * Wraps one untyped target object and reinterprets it per call: each method casts target to the
 * type it expects, so the constructor used decides which methods can run. With a concurrent map as
 * target, which is the shared instance from getInstance, bindService and unbindService record each
 * tracked ServiceConnection so that an unbind finds the stored connection and removes its entry.
 * As a WebView message listener, onPostMessage checks page messages by frame, origin, size and
 * JSON type. It tries handleTypedMessage first, then sends the remaining call, screen-share and
 * session-state messages to CallController, CallStore and PushRegistrar. Other methods apply
 * velocity tracking, fragment results, color lookup, snapshot observation, credential provider
 * discovery and Play services connections to the same holder.
 */
package unnamed

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.util.Base64
import android.util.Log
import android.webkit.WebView
import androidx.core.content.FileProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.dorrezo.app.setup.SetupActivity
import org.chromium.support_lib_boundary.IsomorphicObjectBoundaryInterface
import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface
import org.chromium.support_lib_boundary.WebMessageBoundaryInterface
import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface
import org.chromium.support_lib_boundary.WebMessagePayloadBoundaryInterface
import org.chromium.support_lib_boundary.WebMessagePortBoundaryInterface
import org.chromium.support_lib_boundary.WebViewStartUpConfigBoundaryInterface
import org.json.JSONObject
import java.io.File
import java.lang.reflect.InvocationHandler
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor

/**
 * Implements many callback interfaces at once, but each override casts target without checking it,
 * so only the interfaces that match the current target's type can be used.
 */
class WebBridge2 : BindingCallback, ValueProvider, ResultCallback, RemoteCall, IndexedSource,
    WebMessageListenerBoundaryInterface, WebViewStartUpConfigBoundaryInterface, CompletionListener,
    BridgeContract {

    /**
     * The object every method works on. It is public and mutable, and runAndWatch replaces it when
     * it promotes a single-channel manager.
     */
    @JvmField
    var target: Any? = null

    /**
     * Builds a ConfigLoader from the shared LoaderDefaults instance and the given config, and
     * holds it as target.
     */
    constructor(config: LoaderConfig) {
        target = ConfigLoader(LoaderDefaults.instance, config)
    }

    /**
     * Wraps an existing object unchanged, so the caller must pass an object of the type the later
     * method calls expect.
     */
    constructor(value: Any?) {
        target = value
    }

    /**
     * Chooses the target by kind. Kind 1 gives the concurrent connection map used by bindService
     * and unbindService, 12 a started ManagedStore, 14 a PlatformCompat chosen by SDK level, and
     * 21 a PointerVelocityTracker. Any other value gives an empty HashSet.
     */
    constructor(kind: Byte) {
        when (kind.toInt()) {
            1 -> target = ConcurrentHashMap<Any, Any>()
            12 -> {
                val store = ManagedStore()
                target = store
                // A store that is already disposed is kept as target but is not started.
                if (!store.disposed) {
                    // A store that was already entered is reported through CompositionChecks.fail,
                    // and start and the entered flag follow only if that call returns.
                    if (store.entered) {
                        CompositionChecks.fail("ManagedValuesStore tried to enter composition twice. Did you attempt to install the same store multiple times or into two compositions?")
                    }
                    store.start()
                    store.entered = true
                }
            }
            14 -> target = if (Build.VERSION.SDK_INT >= 28) PlatformCompat(9.toByte()) else PlatformCompat(10.toByte())
            21 -> target = PointerVelocityTracker()
            else -> target = HashSet<Any?>()
        }
    }

    /**
     * Leaves target null, so it must be assigned through the public field before any method that
     * casts it is called.
     */
    constructor()

    /**
     * Indexes into target as an array of IndexedEntryImpl, so an index outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    override fun get(i: Int): IndexedEntry {
        return (target as Array<IndexedEntryImpl>)[i]
    }

    /**
     * An error code of 0 counts as success and requests the remote service with the client's
     * scopes. Any other code goes to the failure listener's target, if a listener is set.
     */
    override fun onConnectionResult(result: ConnectionStatus) {
        val success = result.errorCode == 0
        val client = target as com.google.android.gms.common.internal.a
        if (success) {
            client.getRemoteService(null, client.scopes)
            return
        }
        val listener = client.failureListener
        if (listener != null) {
            (listener.target as ConnectionFailureListener).onConnectionFailed(result)
        }
    }

    /**
     * Wraps the task source in a TaskBinderCallback, writes that binder and then the request
     * target into a parcel from the service stub, and transacts with code 2. The binder is written
     * before the parcelable, so the receiving side reads them in that order.
     */
    override fun accept(client: Any?, source: Any?) {
        val gmsClient: com.google.android.gms.common.internal.a = client as GmsRemoteClient
        val taskSource = source as TaskSource
        val callback = TaskBinderCallback(taskSource)
        val proxy = gmsClient.getService() as RemoteServiceStub
        val request = target as RemoteRequest
        val parcel = proxy.obtainParcel()
        parcel.writeStrongBinder(callback)
        ParcelWriter.writeParcelable(parcel, request)
        proxy.transact(parcel, 2)
    }

    /**
     * maximumVelocity packs an x limit and a y limit, read through VelocityBits. Both must be
     * strictly above 0, or ArgumentChecks.fail is called with the described value. Each axis
     * tracker works out its velocity from its own limit, and VelocityFactory packs the two
     * results.
     */
    fun calculateVelocity(maximumVelocity: Long): Long {
        val tracker = target as PointerVelocityTracker
        if (!(VelocityBits.x(maximumVelocity) > 0.0f) || !(VelocityBits.y(maximumVelocity) > 0.0f)) {
            ArgumentChecks.fail("maximumVelocity should be a positive value. You specified=" + VelocityBits.describe(maximumVelocity))
        }
        return VelocityFactory.create(
            tracker.xTracker.velocityFor(VelocityBits.x(maximumVelocity)),
            tracker.yTracker.velocityFor(VelocityBits.y(maximumVelocity)),
        )
    }

    /**
     * Delegates to the target's collect, and the Nothing return type means the call never returns
     * normally.
     */
    suspend fun collect(collector: ValueCollector): Nothing {
        (target as ObservableValue).collect(collector)
    }

    /**
     * Matches a result to the oldest pending IntentSender request, taken from the front of the
     * queue, so results must arrive in launch order. An empty queue, or a fragment id no longer in
     * the store, only logs a warning and drops the result.
     */
    override fun onActivityResult(result: Any?) {
        val activityResult = result as ActivityResultData
        val tracker = target as FragmentTracker
        val info = tracker.pendingIntentSenders.pollFirst()
        if (info == null) {
            Log.w("FragmentManager", "No IntentSenders were started for $this")
            return
        }
        val who = info.fragmentWho
        val requestCode = info.requestCode
        val fragment = tracker.store.findByWho(who)
        if (fragment == null) {
            Log.w("FragmentManager", "Intent Sender result delivered for unknown Fragment $who")
            return
        }
        fragment.deliverActivityResult(requestCode, activityResult.resultCode, activityResult.data)
    }

    /**
     * Resolves a color in this order: the style's own color, then the TextColorLocal value, then
     * the ContentColorLocal value. In the first two steps a value equal to 16 counts as unset and
     * falls through, while the last step returns whatever it finds.
     */
    fun resolveColor(): Long {
        val node = target as ColorNode
        val color = (node.style.spec as ColorSpec).color
        if (color != 16L) {
            return color
        }
        val textColor = LocalReader.currentValueOf(node, TextColorLocal.key) as TextColorHolder?
        if (textColor != null) {
            val value = textColor.color
            if (value != 16L) {
                return value
            }
        }
        return (LocalReader.currentValueOf(node, ContentColorLocal.key) as ContentColorHolder).color
    }

    /**
     * Runs block inside a nested snapshot whose read observer records reads for watchScope, then
     * applies the subscription changes. A null target means the manager has been disposed. When a
     * single-channel manager already serves a different scope, its subscriptions are first copied
     * into a new MultiChannelManager tagged with the old channel.
     */
    fun runAndWatch(watchScope: WatchScope, block: Producer): Any? {
        if (target as SubscriptionManager? == null) {
            ManagerChecks.fail("Called runAndWatch on a manager that has been disposed of")
        }
        val manager = target as SubscriptionManager?
        if (manager is SingleChannelManager) {
            val channel = manager.channel
            // Promotion happens only when the existing channel is set and differs from watchScope.
            // The same scope, or a manager with no channel yet, keeps the single-channel form.
            if (channel != null && channel != watchScope) {
                val promoted = MultiChannelManager()
                val current = manager.channel
                if (current == null) {
                    ManagerChecks.fail("promote must only be called when a manager is managing subscriptions for one channel and needs to start managing them for a second")
                }
                val subscriptions = manager.subscriptions
                val entries = promoted.entries
                // Without a subscription set, the manager holds a single subscription, which is
                // copied as one entry.
                if (subscriptions == null) {
                    val single = manager.subscription!!
                    entries.add(ChannelSubscription(single, current))
                } else {
                    val elements = subscriptions.elements
                    val metadata = subscriptions.metadata
                    // metadata holds one 64-bit word for each group of eight slots, and lastIndex
                    // is the index of the last word scanned.
                    val lastIndex = metadata.size - 2
                    // Walk the occupied slots of the hashed subscription set.
                    if (lastIndex >= 0) {
                        var index = 0
                        while (true) {
                            var slot = metadata[index]
                            // Skips words in which every byte has its top bit set and its lowest
                            // bit clear, because such a word holds no occupied slot.
                            if (((slot.inv() shl 7) and slot and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                                // count is 8 for every word before lastIndex and 7 when index
                                // equals lastIndex, because (index - lastIndex).inv() is negative
                                // only then. For example, index 0 and lastIndex 0 give 8 - 1 = 7,
                                // while index 0 and lastIndex 2 give 8.
                                val count = 8 - ((index - lastIndex).inv() ushr 31)
                                for (j in 0 until count) {
                                    // A byte below 128 marks an occupied slot whose element sits
                                    // at index * 8 + j. Shifting the word right by 8 brings the
                                    // next slot's byte into the low position.
                                    if ((slot and 0xffL) < 128L) {
                                        val element = elements[(index shl 3) + j]
                                        entries.add(ChannelSubscription(element, current))
                                    }
                                    slot = slot shr 8
                                }
                                // A short count happens only on the last word, so the scan stops
                                // there.
                                if (count != 8) {
                                    break
                                }
                            }
                            if (index == lastIndex) {
                                break
                            }
                            index++
                        }
                    }
                }
                // The promoted manager applies its copied entries and the old one is cleared. Only
                // after that does target point at the promoted manager, so the code below works on
                // the new target.
                promoted.applyChanges()
                manager.clear()
                target = promoted
            }
        }
        val active = target as SubscriptionManager
        // The read observer is fetched for watchScope before the nested snapshot is taken, so
        // reads made inside block are recorded for that scope.
        val observer = active.readObserverFor(watchScope)
        val snapshot = Snapshots.current().takeNested(observer)
        active.prepare(watchScope)
        val result = try {
            val previous = snapshot.enter()
            // The previous snapshot frame is restored even if block throws, and the outer finally
            // disposes the nested snapshot. applyChanges runs only when block completes normally.
            try {
                block.produce()
            } finally {
                SnapshotFrame.restore(previous)
            }
        } finally {
            snapshot.dispose()
        }
        active.applyChanges()
        return result
    }

    /**
     * Returns the package name of the Context produced by the target provider. A null name goes to
     * ProviderChecks.failNull, and null is returned only if that call returns.
     */
    override fun get(): Any? {
        val packageName = ((target as ValueProvider).get() as Context).packageName
        if (packageName != null) {
            return packageName
        }
        ProviderChecks.failNull("Cannot return null from a non-@Nullable @Provides method")
        return null
    }

    /**
     * The start-up settings take the background executor from the target StartUpSettings, request
     * no profile names, and decline UI-thread start-up tasks.
     */
    override fun getBackgroundExecutor(): Executor {
        return (target as StartUpSettings).backgroundExecutor
    }

    override fun getProfileNamesToLoad(): Set<String>? {
        return null
    }

    /**
     * Advertises web message listener and array-buffer message support, while onPostMessage
     * separately checks WebFeatureFlags before reading a typed payload.
     */
    override fun getSupportedFeatures(): Array<String> {
        return arrayOf("WEB_MESSAGE_LISTENER", "WEB_MESSAGE_ARRAY_BUFFER")
    }

    /**
     * Collects candidate class names from the app's own services: each service whose metadata has
     * a CREDENTIAL_PROVIDER_KEY entry adds that class name. No candidates gives null.
     */
    fun findOemProvider(): OemCredentialProvider? {
        val context = target as Context
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 132)
        val classNames = ArrayList<String>()
        val services = packageInfo.services
        if (services != null) {
            for (info in services) {
                val metaData = info.metaData
                if (metaData != null) {
                    val className = metaData.getString("androidx.credentials.CREDENTIAL_PROVIDER_KEY")
                    if (className != null) {
                        classNames.add(className)
                    }
                }
            }
        }
        val candidates = classNames.toList()
        if (candidates.isEmpty()) {
            return null
        }
        var provider: OemCredentialProvider? = null
        // Each candidate is created by reflection through a constructor that takes a Context, and
        // any throwable skips that candidate. The first available provider is kept. A second
        // available provider logs and makes the method return null, so only exactly one available
        // provider gives a non-null result.
        for (className in candidates) {
            try {
                val instance = Class.forName(className).getConstructor(Context::class.java).newInstance(context)
                val candidate = instance as OemCredentialProvider
                if (!candidate.isAvailableOnDevice()) {
                    continue
                }
                if (provider == null) {
                    provider = candidate
                    continue
                }
                Log.i("CredProviderFactory", "Only one active OEM CredentialProvider allowed")
            } catch (e: Throwable) {
                continue
            }
            // Reached only after the log for a second available provider.
            return null
        }
        return provider
    }

    /**
     * A tracked connection is unbound through its stored map value, and the entry is removed in
     * finally even if unbinding throws. UntrackedConnection instances and unknown connections are
     * unbound directly. In both paths, IllegalArgumentException, IllegalStateException and
     * NoSuchElementException from unbindService are ignored, while other exceptions propagate.
     */
    fun unbindService(context: Context, connection: ServiceConnection) {
        val connections = target as ConcurrentHashMap<ServiceConnection, ServiceConnection>
        if (connection !is UntrackedConnection && connections.containsKey(connection)) {
            try {
                val tracked = connections[connection]
                try {
                    context.unbindService(tracked!!)
                } catch (e: IllegalArgumentException) {
                } catch (e: IllegalStateException) {
                } catch (e: NoSuchElementException) {
                }
            } finally {
                connections.remove(connection)
            }
            return
        }
        try {
            context.unbindService(connection)
        } catch (e: IllegalArgumentException) {
        } catch (e: IllegalStateException) {
        } catch (e: NoSuchElementException) {
        }
    }

    /**
     * Counts down the latch held as target, which releases any thread waiting on it.
     */
    override fun onComplete(task: CompletedTask) {
        (target as CountDownLatch).countDown()
    }

    /**
     * Binds a service and records tracked connections in the target map so that unbindService can
     * find them later.
     */
    fun bindService(
        context: Context,
        name: String?,
        service: Intent,
        conn: ServiceConnection,
        flags: Int,
        executor: Executor?,
    ): Boolean {
        val connections = target as ConcurrentHashMap<ServiceConnection, ServiceConnection>
        val component = service.component
        // When the intent names an explicit component, a package flagged STOPPED is refused with
        // false before any bind attempt. A package that cannot be found is not treated as stopped.
        if (component != null) {
            val packageName = component.packageName
            val stopped = try {
                (PackageContext.of(context).context.packageManager.getApplicationInfo(packageName, 0).flags and ApplicationInfo.FLAG_STOPPED) != 0
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
            if (stopped) {
                Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.")
                return false
            }
        }
        if (conn !is UntrackedConnection) {
            // putIfAbsent keeps the first mapping. A duplicate is logged only when an equal but
            // different object is already mapped, and the bind still goes ahead.
            val existing = connections.putIfAbsent(conn, conn)
            if (existing != null && conn !== existing) {
                Log.w(
                    "ConnectionTracker",
                    String.format(
                        "Duplicate binding with the same ServiceConnection: %s, %s, %s.", conn, name,
                        service.action,
                    ),
                )
            }
            val bound = try {
                // The executor overload needs API 29, so older devices or a null executor use the
                // flags overload.
                if (Build.VERSION.SDK_INT >= 29 && executor != null) {
                    context.bindService(service, flags, executor, conn)
                } else {
                    context.bindService(service, conn, flags)
                }
            } catch (e: Throwable) {
                // A throw or a false result removes this connection's entry, but only while it
                // still maps to itself, so a failed bind leaves no entry of its own. The original
                // exception is rethrown.
                connections.remove(conn, conn)
                throw e
            }
            if (!bound) {
                connections.remove(conn, conn)
                return false
            }
            return bound
        }
        // UntrackedConnection instances are bound without being recorded in the map.
        return if (Build.VERSION.SDK_INT >= 29 && executor != null) {
            context.bindService(service, flags, executor, conn)
        } else {
            context.bindService(service, conn, flags)
        }
    }

    /**
     * Entry point for messages posted from page script. Ports are wrapped, the payload is read as
     * a string or an array buffer, and the reply proxy gets a ReplyChannel peer. To go further,
     * the message must be a string from the main frame of an app URL, within the size limits, and
     * valid JSON.
     */
    override fun onPostMessage(
        view: WebView,
        messageObject: InvocationHandler,
        sourceOrigin: Uri,
        isMainFrame: Boolean,
        replyProxy: InvocationHandler,
    ) {
        val messageBoundaryInterface =
            SupportInterop.castTo(WebMessageBoundaryInterface::class.java, messageObject) as WebMessageBoundaryInterface

        val jsPorts = messageBoundaryInterface.ports
        val ports = arrayOfNulls<MessagePortAdapter>(jsPorts.size)
        // Each transferred port gets its own MessagePortAdapter bound to the matching boundary
        // port.
        for (i in jsPorts.indices) {
            val port = MessagePortAdapter(14.toByte(), false)
            port.boundary = SupportInterop.castTo(
                WebMessagePortBoundaryInterface::class.java,
                jsPorts[i]
            ) as WebMessagePortBoundaryInterface
            ports[i] = port
        }

        val message: MessagePayload?
        if (WebFeatureFlags.arrayBufferMessages.isSupported()) {
            val bndryPayload =
                SupportInterop.castTo(
                    WebMessagePayloadBoundaryInterface::class.java,
                    messageBoundaryInterface.messagePayload
                ) as WebMessagePayloadBoundaryInterface
            val payloadType = bndryPayload.type
            if (payloadType == 0) {
                message = MessagePayload(bndryPayload.asString)
            } else if (payloadType == 1) {
                message = MessagePayload(bndryPayload.asArrayBuffer)
            } else {
                message = null
            }
        } else {
            message = MessagePayload(messageBoundaryInterface.data)
        }
        if (message == null) return

        val replyProxyBoundaryInterface: IsomorphicObjectBoundaryInterface =
            SupportInterop.castTo(JsReplyProxyBoundaryInterface::class.java, replyProxy) as JsReplyProxyBoundaryInterface
        val replyChannel =
            replyProxyBoundaryInterface.getOrCreatePeer(PeerFactory(replyProxyBoundaryInterface, 1.toByte())) as ReplyChannel
        val context = (target as PageMessageHost).context

        val arrayBuffer = message.isArrayBuffer
        // Only string messages are handled. An array-buffer payload is dropped.
        if (arrayBuffer) return
        val data = message.text
        if (!isMainFrame || data == null) return
        if (!UrlHelper.isAppUrl(sourceOrigin.toString())) return
        // The reply channel is stored before the size and JSON checks, so a string message that is
        // rejected later still replaces the channel WebBridge uses.
        WebBridge.replyChannel = replyChannel
        // Messages over this hard length cap are dropped outright. The smaller 8192-character cap
        // below applies to every type except share-file.
        if (data.length > 9437184) return

        // The JSON is parsed here only to read type, and invalid JSON drops the message. A missing
        // type gives an empty string, which no branch in either handler matches.
        val type = try {
            JSONObject(data).optString("type")
        } catch (e: Exception) {
            return
        }
        if (data.length > 8192 && type != "share-file") return
        // Types handled there stop here. Every other type is parsed again and routed through the
        // call controller.
        if (handleTypedMessage(context, data, type)) return

        val controller = CallController.getInstance(context)
        val json = try {
            JSONObject(data)
        } catch (e: Exception) {
            return
        }
        when (json.optString("type")) {
            "audio-route" -> {
                // Every string field read from the page is cut to a fixed length with take before
                // use, which bounds what reaches the controller and the stores.
                val routeId = json.optString("id").take(80)
                val token = json.optString("token").take(16)
                controller.scope.launch(block = AudioRouteTask(controller, routeId, token, null))
            }
            "answer-failed" -> {
                controller.dropAnsweredCall(json.optString("callId"), true)
            }
            "screen-ack" -> {
                val session = controller.screenShare
                val handler = session.handler
                // The acknowledgement is posted to the screen-share handler, and with no handler
                // it is silently dropped.
                handler?.post(ScreenShareTask(session, 1.toByte()))
            }
            "screen-stop" -> controller.screenShare.stop()
            "reconnecting" -> {
                // Each reconnecting notice increments the failure count and stamps the time with
                // elapsedRealtime. A later authenticated state message resets both.
                val reconnects = controller.backoff
                val now = SystemClock.elapsedRealtime()
                reconnects.failures++
                reconnects.lastFailureAt = now
            }
            "state" -> {
                // Missing fields default to false or to empty strings, except screenAwake, which
                // defaults to true. An unknown phase maps to IDLE.
                val ready = json.optBoolean("ready")
                val page = json.optString("page").take(80)
                val authenticated = json.optBoolean("authenticated")
                val userId = json.optString("userId").take(80)
                val sessionId = json.optString("sessionId").take(32)
                val phase = when (json.optString("phase")) {
                    "joining" -> CallPhase.JOINING
                    "connected" -> CallPhase.CONNECTED
                    "outgoing" -> CallPhase.OUTGOING
                    "incoming" -> CallPhase.INCOMING
                    else -> CallPhase.IDLE
                }
                val callId = json.optString("callId").take(80)
                val peerName = json.optString("peerName").take(80)
                val peerPhone = json.optString("peerPhone").take(32)
                val muted = json.optBoolean("muted")
                val video = json.optBoolean("video")
                val pipVideo = json.optBoolean("pipVideo")
                val screenAwake = json.optBoolean("screenAwake", true)
                val themeColor = json.optString("themeColor").take(16)
                val tone = json.optString("tone").take(16)
                val state = PageState(
                    ready, page, authenticated, userId, sessionId, phase, callId, peerName, peerPhone,
                    muted, video, pipVideo, screenAwake, themeColor, tone,
                )
                // The page state goes to CallStore on every state message, while the push and sync
                // work below runs only when ready is true.
                CallStore.dispatch(PageStateChanged(state))
                if (ready) {
                    // An empty userId disables push registration.
                    PushRegistrar.disabled = userId.isEmpty()
                    // The same account with a matching or absent session id keeps the current
                    // registration and may refresh it. Any change resets retries, cancels the
                    // running register job, and then either marks the state signed out or starts
                    // registration for the new account.
                    if (userId == PushRegistrar.signedInAccount &&
                        (sessionId.isEmpty() || sessionId == PushRegistrar.sessionId)
                    ) {
                        if (userId.isNotEmpty()) {
                            val now = SystemClock.elapsedRealtime()
                            val status = PushRegistrar.state.value
                            // Registration is retried when the status is none of registered,
                            // registering or server-push-off, or when an authenticated
                            // registration is older than 3600000 ms. Attempts are limited to one
                            // every 30000 ms unless none was made yet, shown by lastAttemptAt
                            // being 0. For example, an attempt 20 s after the last one is skipped.
                            val unregistered = status != PushStatus.REGISTERED &&
                                status != PushStatus.SERVER_PUSH_OFF && status != PushStatus.REGISTERING
                            val stale = status == PushStatus.REGISTERED && authenticated &&
                                now - PushRegistrar.lastRegisteredAt > 3600000L
                            if ((unregistered || stale) && (PushRegistrar.lastAttemptAt == 0L ||
                                    now - PushRegistrar.lastAttemptAt >= 30000L)
                            ) {
                                PushRegistrar.registerIfNeeded()
                            }
                            if (authenticated) {
                                if (ProfileSync.client != null) {
                                    val syncNow = SystemClock.elapsedRealtime()
                                    // Profile sync runs at most once every 300000 ms, and
                                    // lastRunAt 0 means it never ran. The timestamp is set before
                                    // the launch, so the next run waits the full interval even if
                                    // this sync fails.
                                    if (ProfileSync.lastRunAt == 0L || syncNow - ProfileSync.lastRunAt >= 300000L) {
                                        ProfileSync.lastRunAt = syncNow
                                        ProfileSync.scope.launch(block = ProfileSyncTask(2, null, 11.toByte()))
                                    }
                                }
                            }
                        }
                    } else {
                        PushRegistrar.signedInAccount = userId
                        PushRegistrar.sessionId = sessionId
                        PushRegistrar.retryCount = 0
                        PushRegistrar.registerJob?.cancel(null)
                        if (userId.isEmpty()) {
                            PushRegistrar._state.value = ConnectionState.SIGNED_OUT
                        } else {
                            PushRegistrar.scope.launch(block = PushWorkRequest(2, null, 5.toByte()))
                            PushRegistrar.registerIfNeeded()
                        }
                    }
                    // An authenticated state clears the reconnect backoff that reconnecting
                    // messages build up.
                    if (authenticated) {
                        val reconnects = controller.backoff
                        reconnects.failures = 0
                        reconnects.lastFailureAt = null
                        // The sync key joins user and session, so a new session for the same user
                        // syncs at once. For example, the same key 10 s after the last sync is
                        // skipped, while 31 s after it runs.
                        val syncKey = "$userId/$sessionId"
                        val now = SystemClock.elapsedRealtime()
                        val last = controller.lastSyncAt
                        // Skip a repeated sync of the same session within 30 s.
                        if (!(syncKey == controller.lastSyncKey && last != 0L && now - last < 30000L)) {
                            controller.lastSyncAt = now
                            controller.lastSyncKey = syncKey
                            controller.scope.launch(Dispatchers.IO, block = SessionSyncTask(2, null, 1.toByte()))
                        }
                    }
                }
            }
            "page-gone" -> {
                // page-gone stops screen sharing, switches proximity handling off and tells
                // CallStore the page is gone.
                controller.screenShare.stop()
                controller.proximityEnabled = false
                controller.updateProximitySensor()
                CallStore.dispatch(PageGone)
            }
            "audio-auto" -> {
                // Proximity handling is enabled only when the page asks for it and the device has
                // a proximity sensor.
                controller.proximityEnabled = json.optBoolean("on") && controller.proximity.sensor != null
                controller.updateProximitySensor()
            }
            "screen-request" -> {
                // Ends in one of three outcomes. Without screen-share support or a projection
                // manager it reports NotSupportedError. When not in a call, or when sharing is
                // already allowed, it reports InvalidStateError. Otherwise it runs the consent
                // flow.
                val session = controller.screenShare
                val ui = CallStore.state.value
                if (WebBridge.screenShareAvailable && session.projectionManager != null) {
                    if (ui.inCall() && !session.allowed.value) {
                        val consent = controller::screenConsent
                        val activity = WebBridge.activity
                        if (activity == null) {
                            CallController.screenFailed("NotAllowedError")
                            return
                        }
                        val cancelled = 0
                        // Any consent callback still pending from an earlier request is called
                        // with 0 and null before it is replaced.
                        activity.screenConsentCallback?.invoke(cancelled, null)
                        val projectionManager = activity.getSystemService(MediaProjectionManager::class.java)
                        // If the projection service is missing or the activity is finishing,
                        // consent is reported at once with 0 and null.
                        if (projectionManager != null && !activity.isFinishing) {
                            activity.screenConsentCallback = consent
                            try {
                                val launcher = activity.screenCaptureLauncher
                                val intent = projectionManager.createScreenCaptureIntent()
                                launcher.launch(intent)
                                return
                            } catch (e: ActivityNotFoundException) {
                                activity.screenConsentCallback = null
                                consent(cancelled, null)
                                return
                            }
                        }
                        consent(cancelled, null)
                        return
                    }
                    CallController.screenFailed("InvalidStateError")
                    return
                }
                CallController.screenFailed("NotSupportedError")
            }
        }
    }

    override fun shouldRunUiThreadStartUpTasks(): Boolean {
        return false
    }

    /** Handles the page messages that need no call controller; returns false for any other type. */
    private fun handleTypedMessage(context: Context, data: String, type: String): Boolean {
        when (type) {
            "open-setup" -> {
                // open-setup starts SetupActivity only while an activity is attached, but the
                // message counts as handled either way.
                val h = WebBridge.activity
                h?.startActivity(Intent(h, SetupActivity::class.java))
            }
            "ready" -> {
                // Marks the page ready and then runs the queued scripts in queue order. Without a
                // WebView, the rest of the ready handling is skipped.
                WebBridge.pageReady = true
                WebBridge.onReady()
                val webView = WebBridge.webView ?: return true
                while (WebBridge.pendingScripts.isNotEmpty()) {
                    webView.evaluateJavascript(WebBridge.pendingScripts.removeFirst(), null)
                }
                WebBridge.pendingReplies.clear()
                val controller = CallController.getInstance(context)
                // After the queued scripts run, the page receives the current network state, a
                // resumeCall for any active call, and any pending share when its page path starts
                // with /app. A page field that cannot be read counts as empty.
                WebBridge.send("network", controller.connectivity.state, false)
                controller.reportNetwork(true)
                val call = CallStore.state.value.activeCall
                if (call != null) {
                    WebBridge.send("resumeCall", call.payload, false)
                }
                val page: String = try {
                    JSONObject(data).optString("page")
                } catch (e2: Throwable) {
                    ""
                }
                val pendingShare = ShareInbox.current
                if (pendingShare != null && page.startsWith("/app")) {
                    WebBridge.send("share", ShareInbox.toJson(pendingShare), false)
                }
                val h = WebBridge.activity
                if (h != null && !h.isFinishing) {
                    h.isDestroyed
                }
            }
            "install-update" -> {
                val h = WebBridge.activity
                val running = AppUpdater.runningTask
                // install-update runs at most one update task at a time, so a task that is still
                // active makes the message do nothing.
                if (running != null && running.isActive) return true
                val applicationContext = context.applicationContext
                AppUpdater.runningTask = AppUpdater.scope.launch(
                    block = InstallUpdateTask(applicationContext, h, null, 2.toByte())
                )
            }
            "clipboard-read" -> {
                // clipboard-read needs a non-empty token, cut to CLIPBOARD_TOKEN_MAX characters,
                // to tag its reply.
                val token = JSONObject(data).optString("token").take(CLIPBOARD_TOKEN_MAX)
                if (token.isEmpty()) return true
                var text: String? = null
                // The clipboard is read only while an activity is attached and the app is in the
                // foreground. Otherwise, or on a SecurityException, the reply carries ok false and
                // empty text.
                if (WebBridge.activity != null && CallStore.state.value.foreground) {
                    try {
                        val cm = context.getSystemService(ClipboardManager::class.java)
                        // Only the first clip item is used, coerced to text.
                        text = cm?.primaryClip?.takeIf { it.itemCount > 0 }
                            ?.getItemAt(0)?.coerceToText(context)?.toString()
                    } catch (e: SecurityException) {
                        // Reported to the page as not ok.
                    }
                }
                // The reply echoes the token, and its text is capped at CLIPBOARD_TEXT_MAX
                // characters.
                WebBridge.send(
                    "clipboardText",
                    JSONObject()
                        .put("token", token)
                        .put("ok", text != null)
                        .put("text", text.orEmpty().take(CLIPBOARD_TEXT_MAX))
                        .toString(),
                    false,
                )
            }
            "share" -> {
                // Text sharing needs an attached activity and non-blank text of up to 4000
                // characters. A blank title becomes a null chooser title.
                val payload = JSONObject(data)
                val h = WebBridge.activity
                if (h != null) {
                    val title = payload.optString("title").take(200)
                    val text = payload.optString("text").take(4000)
                    if (!text.isBlank()) {
                        val send = Intent(Intent.ACTION_SEND)
                            .setType("text/plain")
                            .putExtra(Intent.EXTRA_TEXT, text)
                            .putExtra(Intent.EXTRA_TITLE, title)
                        h.startActivity(
                            Intent.createChooser(send, title.ifBlank { null })
                        )
                    }
                }
            }
            "save-credential" -> {
                val payload = JSONObject(data)
                // The credential is saved only when the username, trimmed and cut to 80, and the
                // password, cut to 128, are both non-empty and the activity is neither finishing
                // nor destroyed.
                val username = payload.optString("username").trim().take(80)
                val password = payload.optString("password").take(128)
                if (username.isNotEmpty() && password.isNotEmpty()) {
                    val h = WebBridge.activity
                    if (h != null && !h.isFinishing && !h.isDestroyed) {
                        h.lifecycleScope.launch(
                            block = SaveCredentialTask(h, username, password, null, 18.toByte())
                        )
                    }
                }
            }
            "clipboard-write" -> {
                // clipboard-write ignores empty text, and a SecurityException leaves the clipboard
                // unchanged.
                val text = JSONObject(data).optString("text").take(CLIPBOARD_TEXT_MAX)
                if (text.isEmpty()) return true
                try {
                    val cm = context.getSystemService(ClipboardManager::class.java)
                    cm?.setPrimaryClip(ClipData.newPlainText("Sampleapp", text))
                } catch (e: SecurityException) {
                    // Ignored: the write is simply not performed.
                }
            }
            "share-done" -> {
                // The pending share is cleared and its stored data deleted only when the id
                // matches the current share. A stale or unknown id is ignored.
                val token = JSONObject(data).optString("id").take(SHARE_ID_MAX)
                val pending = ShareInbox.current
                if (pending == null || pending.id != token) return true
                ShareInbox.current = null
                ShareInbox.deleteShare(context, token)
            }
            "share-file" -> {
                // share-file is the only type allowed past the 8192-character limit, and its data
                // field is decoded as base64.
                val j = JSONObject(data)
                val h = WebBridge.activity ?: return true
                val mime = j.optString("mime").take(80)
                // Only image MIME types are accepted. png, gif and webp keep their own extension,
                // and every other image type is saved as jpg.
                if (!mime.startsWith("image/")) return true
                val bytes = try {
                    Base64.decode(j.optString("data"), Base64.DEFAULT)
                } catch (e: IllegalArgumentException) {
                    return true
                }
                // Malformed base64 or an empty decoded result ends handling without sharing.
                if (bytes.isEmpty()) return true
                val ext = when (mime) {
                    "image/png" -> "png"
                    "image/gif" -> "gif"
                    "image/webp" -> "webp"
                    else -> "jpg"
                }
                // The file name keeps only letters, digits, dot, underscore and hyphen, and every
                // other character becomes an underscore. A trailing copy of the extension is
                // removed, and a blank result falls back to sampleapp. For example, name "my
                // pic.png" with image/png becomes "my_pic" and is saved as "my_pic.png".
                val safeTitle = j.optString("name").take(SHARE_FILE_NAME_MAX)
                    .replace(Regex("[^A-Za-z0-9._-]"), "_")
                    .removeSuffix(".$ext")
                    .ifBlank { "sampleapp" }
                // Remove shared images older than the TTL.
                val dir = File(context.cacheDir, SHARED_IMAGE_DIR)
                dir.mkdirs()
                dir.listFiles()
                    ?.filter { it.isFile && System.currentTimeMillis() - it.lastModified() > SHARED_IMAGE_TTL_MS }
                    ?.forEach { it.delete() }
                // A new share with the same name overwrites the earlier file.
                val file = File(dir, "$safeTitle.$ext")
                try {
                    file.outputStream().use { it.write(bytes) }
                } catch (e: Exception) {
                    Log.w("SampleappPage", "The image to share could not be written: ${e.javaClass.simpleName}")
                    return true
                }
                val title = j.optString("title").take(SHARE_TITLE_MAX)
                val text = j.optString("text").take(4000)
                val uri = try {
                    // The content URI comes from the FileProvider authority made of the package
                    // name plus ".files". A file outside that provider's configured paths raises
                    // IllegalArgumentException and ends the share.
                    FileProvider.getUriForFile(h, h.getPackageName() + ".files", file)
                } catch (e: IllegalArgumentException) {
                    return true
                }
                val send = Intent(Intent.ACTION_SEND)
                    .setType(mime)
                    .putExtra(Intent.EXTRA_STREAM, uri)
                    .putExtra(Intent.EXTRA_TITLE, title)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // Setting the URI as clip data together with FLAG_GRANT_READ_URI_PERMISSION gives
                // the chooser and the chosen app read access to the file.
                send.clipData = ClipData.newUri(h.getContentResolver(), title, uri)
                if (!text.isBlank()) {
                    send.putExtra(Intent.EXTRA_TEXT, text)
                }
                // If no activity can handle the chooser, handling ends silently.
                try {
                    h.startActivity(
                        Intent.createChooser(send, title.ifBlank { null })
                    )
                } catch (e: ActivityNotFoundException) {
                    return true
                }
            }
            else -> return false
        }
        // Every listed type returns true even when it did nothing, so onPostMessage passes only
        // unlisted types on.
        return true
    }

    companion object {
        /**
         * Length limits for page-supplied share and clipboard fields. SHARED_IMAGE_TTL_MS is one
         * hour in milliseconds.
         */
        private const val SHARED_IMAGE_DIR = "shared"
        private const val SHARE_ID_MAX = 64
        private const val SHARE_FILE_NAME_MAX = 120
        private const val SHARE_TITLE_MAX = 200
        private const val CLIPBOARD_TEXT_MAX = 4_000
        private const val CLIPBOARD_TOKEN_MAX = 24
        private const val SHARED_IMAGE_TTL_MS = 60L * 60L * 1000L

        @JvmField
        @Volatile
        var cachedInstance: WebBridge2? = null

        /**
         * Holds the shared instance built with kind 1, whose target is the ConcurrentHashMap of
         * tracked service connections.
         */
        @JvmField
        @Volatile
        var connectionTracker: WebBridge2? = null

        @JvmField
        val lock = Any()

        /**
         * Double-checked locking: the volatile field is read without the lock, and only a null
         * read takes the lock and checks again, so concurrent first calls create a single
         * instance.
         */
        @JvmStatic
        fun getInstance(): WebBridge2 {
            if (connectionTracker == null) {
                synchronized(lock) {
                    if (connectionTracker == null) {
                        connectionTracker = WebBridge2(1.toByte())
                    }
                }
            }
            return connectionTracker!!
        }
    }
}
