package unnamed

import android.content.Context
import android.content.Intent
import com.google.android.gms.tasks.Task
import java.util.ArrayDeque
import java.util.concurrent.Executor
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharedFlow

// WebBridge2's library interfaces and the small types its kinds hold. BridgeContract is a marker:
// the members WebBridge2 declares without `override` must not be declared here.
interface BridgeContract

interface BindingCallback {
    fun onConnectionResult(result: ConnectionStatus)
}

interface ValueProvider {
    fun get(): Any?
}

interface ResultCallback {
    fun onActivityResult(result: Any?)
}

interface RemoteCall {
    fun accept(client: Any?, source: Any?)
}

interface IndexedSource {
    fun get(i: Int): IndexedEntry
}

interface IndexedEntry

class IndexedEntryImpl : IndexedEntry

typealias ObservableValue = SharedFlow<Any?>

typealias ValueCollector = FlowCollector<Any?>

typealias CompletedTask = Task<*>

class LoaderConfig

class LoaderDefaults {
    companion object {
        @JvmField
        val instance = LoaderDefaults()
    }
}

class ConfigLoader(@JvmField val defaults: LoaderDefaults, @JvmField val config: LoaderConfig)

class ManagedStore {
    var disposed = false
    var entered = false
    var started = false

    fun start() {
        started = true
    }
}

class PlatformCompat(@JvmField val kind: Byte)

object CompositionChecks {
    fun fail(message: String): Nothing = throw IllegalStateException(message)
}

object ArgumentChecks {
    fun fail(message: String): Nothing = throw IllegalStateException(message)
}

object ManagerChecks {
    fun fail(message: String): Nothing = throw IllegalStateException(message)
}

object ProviderChecks {
    fun failNull(message: String): Nothing = throw NullPointerException(message)
}

class StartUpSettings(val backgroundExecutor: Executor)

/** A credential provider that a device maker ships, named in a service's meta-data. */
interface OemCredentialProvider {
    fun isAvailableOnDevice(): Boolean
}

/** Marks a ServiceConnection that ConnectionTracker binds without tracking it. */
interface UntrackedConnection

class PackageContext(val context: Context) {
    companion object {
        fun of(context: Context) = PackageContext(context)
    }
}

class ActivityResultData(val resultCode: Int, val data: Intent?)

class LaunchedFragmentInfo(val fragmentWho: String, val requestCode: Int)

interface ResultFragment {
    fun deliverActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}

class FragmentStore {
    val active = HashMap<String, ResultFragment>()

    fun findByWho(who: String): ResultFragment? = active[who]
}

/** The fragments that started an IntentSender, in order, and the fragments still alive. */
class FragmentTracker {
    val pendingIntentSenders = ArrayDeque<LaunchedFragmentInfo>()
    val store = FragmentStore()
}

class ColorSpec(val color: Long)

class TextStyleRef(val spec: Any)

class LocalKey(val defaultValue: Any?)

class TextColorHolder(val color: Long)

class ContentColorHolder(val color: Long)

object TextColorLocal {
    val key = LocalKey(null)
}

object ContentColorLocal {
    /** Black, packed as a Color. */
    val key = LocalKey(ContentColorHolder(0xFF000000L shl 32))
}

/** A text node: its style and the composition locals provided above it. */
class ColorNode(val style: TextStyleRef) {
    val provided = HashMap<LocalKey, Any?>()
}

object LocalReader {
    fun currentValueOf(node: ColorNode, key: LocalKey): Any? =
        if (node.provided.containsKey(key)) node.provided[key] else key.defaultValue
}
