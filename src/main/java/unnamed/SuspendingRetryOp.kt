package unnamed

class SuspendingRetryOp(
    private val handler: rc0,
    private val policy: jg1,
    private val reentrant: Boolean
) : suspend (ny1) -> Any? {

    // Hands the connection's underlying handle to the handler.
    override suspend fun invoke(connection: ny1): Any? {
        // The cast assumes every connection passed in is an lc1; any other type throws
        // ClassCastException.
        return handler.g((connection as lc1).b())
    }

    // Runs the handler inside a transaction of the given type. The tracker is synced
    // first when no transaction was open, and refreshed afterwards unless reentrant.
    private suspend fun runInTransaction(connection: ny1, type: my1?, inTransaction: Boolean): Any? {
        if (!inTransaction) {
            val mutex = policy.f()
            mutex.a()
        }
        val result = connection.a(type, pu(null, handler, 1))
        if (reentrant) {
            return result
        }
        // The refresh is skipped while connection.c() still reports true after the handler
        // returns.
        if (!connection.c()) {
            val mutex = policy.f()
            mutex.b.c(mutex.e, mutex.f)
        }
        return result
    }
}
