/*
 * Declares the contracts a data store and a database need: reading store state, a failed read with
 * its version, transaction types, and a connection that can run transactions. It also declares a
 * tracker whose sync runs the suspend function it was built with.
 */
package unnamed

// A data store: readState reads the data (or handles its corruption), coordinator()'s version() is the version.
interface DataStore {
    suspend fun readState(requireLock: Boolean): DataState
    fun coordinator(): Coordinator

    interface Coordinator {
        suspend fun version(): Int
    }
}

open class DataState

class ReadFailure(@JvmField val error: Throwable, @JvmField val version: Int) : DataState()

// A database: the user's connection function, the transaction types, the connection and the tracker.
fun interface ConnectionHandler {
    fun handle(connection: Any?): Any?
}

enum class TransactionType { DEFERRED, IMMEDIATE, EXCLUSIVE }

interface RawConnection {
    fun rawHandle(): Any?
}

interface TransactionConnection {
    suspend fun withTransaction(type: TransactionType?, block: suspend (TransactionConnection) -> Any?): Any?
    suspend fun inTransaction(): Boolean
}

interface TrackerOwner {
    fun invalidationTracker(): Tracker

    class Tracker(@JvmField val refresher: Refresher, @JvmField val onRefreshScheduled: () -> Unit,
                  @JvmField val onRefreshCompleted: () -> Unit, private val sync: suspend () -> Unit) {
        suspend fun sync() = sync.invoke()
    }

    fun interface Refresher {
        fun refresh(onScheduled: () -> Unit, onCompleted: () -> Unit)
    }
}

// The transaction body: hands the connection's raw handle to the user's function.
class TransactionBody(private val handler: ConnectionHandler) : suspend (TransactionConnection) -> Any? {
    /**
     * The connection must also be a RawConnection, or the cast throws ClassCastException before
     * the handler runs.
     */
    override suspend fun invoke(connection: TransactionConnection): Any? = handler.handle((connection as RawConnection).rawHandle())
}
