/*
 * Exercises a multi-purpose bridge class whose constructor argument, either a byte kind or an
 * object, decides which interface it acts as. The roles include remote client connection
 * callbacks, a remote call through a binder, velocity calculation, flow collection and delivery of
 * activity results to fragments. Others are text colour lookup, tracked read observation, start-up
 * settings, credential provider discovery, service binding and task completion. The wrapped or
 * created object is exposed as target, so tests can inspect the state the bridge builds or
 * changes. Binders, the package manager and services are Robolectric's.
 */
package unnamed

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.ServiceInfo
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebBridge2LibraryTest {
    private val app: Context = RuntimeEnvironment.getApplication()

    @Test
    fun kindConstructors() {
        // Kind 12 builds a store that is already started and entered.
        val store = WebBridge2(12.toByte()).target as ManagedStore
        assertTrue(store.started && store.entered)
        // Kind 14 wraps a platform helper of kind 9.
        assertEquals(9.toByte(), (WebBridge2(14.toByte()).target as PlatformCompat).kind)
    }

    @Test
    fun gmsConnectionResultAndRemoteCall() {
        val client = GmsRemoteClient().apply { scopes.add("scope") }
        // A success status makes the client request its current scopes.
        WebBridge2(client).onConnectionResult(ConnectionStatus(0))
        assertTrue(client.requested.contains(client.scopes))
        var failed: ConnectionStatus? = null
        client.failureListener = WebBridge2(object : ConnectionFailureListener {
            override fun onConnectionFailed(result: ConnectionStatus) { failed = result }
        })
        val status = ConnectionStatus(7)
        // Any other status goes to the client's failure listener as the same status object.
        WebBridge2(client).onConnectionResult(status)
        assertSame(status, failed)

        // The service reads the request of transaction 2 and answers through the callback binder.
        var received: String? = null
        // The stub binder plays the remote service. It checks the interface token and reads the
        // callback binder. On transaction 2 it reads a presence flag and then the request bundle.
        client.service = RemoteServiceStub(object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                data.enforceInterface("svc")
                val callback = data.readStrongBinder()
                if (code == 2 && data.readInt() == 1) received = data.readBundle(javaClass.classLoader)?.getString("k")
                // The reply sent back on the callback binder is what drives the completion source.
                return callback.transact(1, Parcel.obtain().apply { writeInt(0) }, null, IBinder.FLAG_ONEWAY)
            }
        }, "svc")
        val source = TaskCompletionSource<Any?>()
        WebBridge2(RemoteRequest(Bundle().apply { putString("k", "v") })).accept(client, source)
        assertEquals("v", received)
        // Success shows that the reply from the callback reached the completion source.
        assertTrue(source.task.isSuccessful)
    }

    @Test
    fun calculateVelocityNeedsPositiveMaximum() {
        val bridge = WebBridge2(21.toByte())
        val tracker = bridge.target as PointerVelocityTracker
        // Five samples 10 ms apart: x rises 10 px per step and y falls 2 px per step.
        for (t in 0..4) {
            tracker.xTracker.addDataPoint(t * 10L, t * 10f)
            tracker.yTracker.addDataPoint(t * 10L, -t * 2f)
        }
        // x moves at 1 px/ms, which is 1000 px/s, and is capped to the maximum of 500. y at -200
        // px/s is within bounds and is kept.
        val v = bridge.calculateVelocity(VelocityFactory.create(500f, 500f))
        assertEquals(500f, VelocityBits.x(v), 0.01f)
        assertEquals(-200f, VelocityBits.y(v), 0.01f)
        // A zero maximum is rejected instead of clamping everything to zero.
        assertThrows(IllegalStateException::class.java) { bridge.calculateVelocity(VelocityFactory.create(500f, 0f)) }
        // With no samples, the velocity is the packed zero value.
        assertEquals(0L, WebBridge2(21.toByte()).calculateVelocity(VelocityFactory.create(1f, 1f)))
    }

    @Test
    fun collectForwardsEachValue() {
        val flow = MutableSharedFlow<Any?>(replay = 2).apply { tryEmit("a"); tryEmit("b") }
        val seen = ArrayList<Any?>()
        // A shared flow never completes, so the timeout ends collection after the two replayed
        // values have reached the collector.
        runBlocking { withTimeoutOrNull(200) { WebBridge2(flow).collect(FlowCollector { seen.add(it) }) } }
        assertEquals(listOf("a", "b"), seen)
    }

    @Test
    fun intentSenderResultGoesToItsFragment() {
        val tracker = FragmentTracker()
        val got = ArrayList<String>()
        tracker.store.active["f1"] = object : ResultFragment {
            override fun deliverActivityResult(requestCode: Int, resultCode: Int, data: Intent?) { got.add("$requestCode/$resultCode/${data?.action}") }
        }
        tracker.pendingIntentSenders.add(LaunchedFragmentInfo("f1", 5))
        tracker.pendingIntentSenders.add(LaunchedFragmentInfo("gone", 6))
        // Each result takes the oldest pending launch. The first result reaches fragment f1 with
        // request code 5. The second finds no active fragment for gone and is dropped, and the
        // third finds the queue empty.
        repeat(3) { WebBridge2(tracker).onActivityResult(ActivityResultData(-1, Intent("done"))) }
        assertEquals(listOf("5/-1/done"), got)
    }

    @Test
    fun textColourLookup() {
        val node = ColorNode(TextStyleRef(ColorSpec(16L)))
        // With nothing provided, the fallback colour is returned.
        assertEquals(0xFF000000L shl 32, WebBridge2(node).resolveColor())
        node.provided[TextColorLocal.key] = TextColorHolder(16L)
        node.provided[ContentColorLocal.key] = ContentColorHolder(42L)
        // A text colour of 16L is passed over and the content colour is returned.
        assertEquals(42L, WebBridge2(node).resolveColor())
        node.provided[TextColorLocal.key] = TextColorHolder(7L)
        // Any other provided text colour takes precedence over the content colour.
        assertEquals(7L, WebBridge2(node).resolveColor())
    }

    @Test
    fun runAndWatchPromotesOneChannelToMany() {
        val bridge = WebBridge2(SingleChannelManager())
        val a = WatchScope()
        val b = WatchScope()
        val names = (1..9).map { "v$it" }
        fun read(values: List<Any>) = Producer { values.forEach { Snapshots.current().recordRead(it) }; values.size }
        // By the end of these runs, the target has been replaced by a multi-channel manager that
        // holds entries per scope.
        assertEquals(9, bridge.runAndWatch(a, read(names)))
        // The failing producer's exception reaches the caller, and its read of lost does not
        // appear among the recorded entries.
        assertThrows(IllegalStateException::class.java) { bridge.runAndWatch(a, Producer { Snapshots.current().recordRead("lost"); error("fails") }) }
        bridge.runAndWatch(b, read(listOf("w")))
        val entries = (bridge.target as MultiChannelManager).entries
        assertEquals(names.toSet(), entries.filter { it.scope == a }.map { it.value }.toSet())
        assertEquals(listOf("w"), entries.filter { it.scope == b }.map { it.value })
        // The current snapshot stays usable after these runs.
        assertFalse(Snapshots.current().disposed)
    }

    @Test
    fun packageNameProviderAndStartUpConfig() {
        // The provider returns the package name of the context it supplies.
        assertEquals(app.packageName, WebBridge2(object : ValueProvider { override fun get() = app }).get())
        val executor = Executor { it.run() }
        val config = WebBridge2(StartUpSettings(executor))
        assertSame(executor, config.getBackgroundExecutor())
    }

    @Test
    fun oemCredentialProviderAtMostOne() {
        // Each class name becomes a service in this package that carries the credential provider
        // meta-data key.
        fun declare(vararg classes: String) = classes.forEachIndexed { i, name ->
            shadowOf(app.packageManager).addOrUpdateService(ServiceInfo().apply {
                packageName = app.packageName
                this.name = "svc$i"
                metaData = Bundle().apply { putString("androidx.credentials.CREDENTIAL_PROVIDER_KEY", name) }
            })
        }
        val available = AvailableProvider::class.java.name
        declare(available, "androidx.credentials.playservices.CredentialProviderPlayServicesImpl", "no.such.Provider")
        // Of the three declarations, only the available test provider is returned.
        assertTrue(WebBridge2(app).findOemProvider() is AvailableProvider)
        declare(available, "androidx.credentials.playservices.CredentialProviderPlayServicesImpl", "no.such.Provider", available)
        // A second declaration of a usable provider makes the lookup return null instead of
        // picking one.
        assertNull(WebBridge2(app).findOemProvider())
    }

    @Test
    fun bindAndUnbindAreTracked() {
        val tracker = WebBridge2.getInstance()
        val connections = tracker.target as ConcurrentHashMap<*, *>
        val conn = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {}
            override fun onServiceDisconnected(name: ComponentName?) {}
        }
        val intent = Intent().setComponent(ComponentName(app.packageName, "Svc"))
        // A successful bind is recorded in the tracker's map, keyed by the connection.
        assertTrue(tracker.bindService(app, "t", intent, conn, Context.BIND_AUTO_CREATE, null))
        assertTrue(connections.containsKey(conn))
        // Unbinding removes the entry and passes the unbind on to the platform.
        tracker.unbindService(app, conn)
        assertFalse(connections.containsKey(conn))
        assertEquals(listOf(conn), shadowOf(RuntimeEnvironment.getApplication()).unboundServiceConnections)
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(intent.component)
        // When the platform refuses the bind, false is returned and no entry is kept.
        assertFalse(tracker.bindService(app, "t", intent, conn, Context.BIND_AUTO_CREATE, null))
        assertFalse(connections.containsKey(conn))
    }

    @Test
    fun latchCountsDownPerCompletedTask() {
        val latch = CountDownLatch(1)
        // Each completed task counts the latch down by one.
        WebBridge2(latch).onComplete(Tasks.forResult(1))
        assertEquals(0L, latch.count)
    }

    /**
     * It is constructed from a Context like a real provider and always reports itself available,
     * so the lookup can keep it.
     */
    class AvailableProvider(context: Context) : OemCredentialProvider {
        override fun isAvailableOnDevice() = true
    }
}
