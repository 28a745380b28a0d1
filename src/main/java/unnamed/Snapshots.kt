/*
 * Records the values a block reads. A Snapshot carries a read observer, enter makes it the
 * thread's current snapshot, and SnapshotFrame.restore puts back the one enter returned. A
 * manager's observer adds reads to pending after prepare has named the scope and cleared old
 * reads. applyChanges then stores them: SingleChannelManager for one channel, MultiChannelManager
 * as one entry per read and scope.
 */
package unnamed

// A small snapshot-read observer system and the subscription managers of WebBridge2.runAndWatch:
// each run records the values its block reads for its channel (WatchScope); a run that throws keeps
// the previous subscriptions.
class WatchScope

fun interface Producer {
    fun produce(): Any?
}

class Snapshot(private val readObserver: ((Any) -> Unit)?) {
    var disposed = false
        private set

    fun takeNested(observer: ((Any) -> Unit)?): Snapshot {
        val parent = readObserver
        // With one observer missing the other is used alone; with both, the new one runs before
        // the parent, so outer watchers see nested reads too.
        return Snapshot(if (observer == null || parent == null) observer ?: parent else { value -> observer(value); parent(value) })
    }

    /** Makes this the current snapshot of the thread and returns the one it replaces. */
    fun enter(): Snapshot? = Snapshots.local.get().also { Snapshots.local.set(this) }

    fun dispose() {
        disposed = true
    }

    fun recordRead(value: Any) {
        readObserver?.invoke(value)
    }
}

object Snapshots {
    internal val local = ThreadLocal<Snapshot?>()
    private val global = Snapshot(null)

    /**
     * Outside an entered snapshot, reads go to the global one, whose observer is null, so they are
     * recorded nowhere.
     */
    fun current(): Snapshot = local.get() ?: global
}

object SnapshotFrame {
    fun restore(previous: Snapshot?) = Snapshots.local.set(previous)
}

abstract class SubscriptionManager {
    protected val pending = LinkedHashSet<Any>()
    protected var scope: WatchScope? = null

    fun readObserverFor(scope: WatchScope): (Any) -> Unit = { pending.add(it) }

    fun prepare(scope: WatchScope) {
        this.scope = scope
        pending.clear()
    }

    /** Commits the reads of the run that just ended as the channel's subscriptions. */
    abstract fun applyChanges()
}

class SingleChannelManager : SubscriptionManager() {
    var channel: WatchScope? = null
    var subscription: Any? = null
    var subscriptions: WatchedSet? = null

    override fun applyChanges() {
        clear()
        // A run that read nothing leaves the manager cleared; one read is held directly, two or
        // more in a WatchedSet.
        if (pending.isNotEmpty()) {
            channel = scope
            if (pending.size == 1) subscription = pending.first() else subscriptions = WatchedSet().also { set -> pending.forEach { set.add(it) } }
        }
        pending.clear()
    }

    fun clear() {
        channel = null
        subscription = null
        subscriptions = null
    }
}

class ChannelSubscription(val value: Any?, val scope: WatchScope)

class MultiChannelManager : SubscriptionManager() {
    val entries = ArrayList<ChannelSubscription>()

    override fun applyChanges() {
        val s = scope ?: return
        entries.removeAll { it.scope == s }
        pending.forEach { entries.add(ChannelSubscription(it, s)) }
        pending.clear()
    }
}

/**
 * An open-addressing set laid out like androidx.collection's ScatterSet: one control byte per slot in
 * [metadata] (high bit clear = occupied, 0x80 = empty, 0xFF = the end sentinel) and the values in [elements].
 */
class WatchedSet {
    var elements = arrayOfNulls<Any>(7)
        private set
    var metadata = emptyMetadata(7)
        private set
    private var size = 0

    fun add(value: Any) {
        if (contains(value)) return
        // Growth keeps the table at most seven-eighths full: with 6 of 7 slots used, adding one
        // gives 56 > 49, so the values move to 15 slots.
        if ((size + 1) * 8 > elements.size * 7) {
            val old = elements.filterNotNull()
            elements = arrayOfNulls(elements.size * 2 + 1)
            metadata = emptyMetadata(elements.size)
            size = 0
            old.forEach { insert(it) }
        }
        insert(value)
    }

    private fun contains(value: Any) = elements.contains(value)

    private fun insert(value: Any) {
        val hash = value.hashCode()
        // High hash bits pick the start slot and probing walks forward, wrapping, to a free slot,
        // which growth keeps available; the low seven bits become the control byte.
        var i = (hash ushr 7).mod(elements.size)
        while (elements[i] != null) i = (i + 1) % elements.size
        elements[i] = value
        setControl(i, (hash and 0x7F).toLong())
        size++
    }

    private fun setControl(i: Int, control: Long) {
        val shift = (i and 7) * 8
        // Slot 10's byte sits in long 1 at bit 16, and only those eight bits change.
        metadata[i shr 3] = (metadata[i shr 3] and (0xFFL shl shift).inv()) or (control shl shift)
    }

    /**
     * For 7 slots this makes two longs, each filled with the same constant, and ORs 0xFF into the
     * end byte at bit 56 of the first.
     */
    private fun emptyMetadata(capacity: Int) = LongArray((capacity + 1) / 8 + 1) { -0x7f7f7f7f7f7f7f80L }.also {
        val shift = (capacity and 7) * 8
        it[capacity shr 3] = it[capacity shr 3] or (0xFFL shl shift)
    }
}
