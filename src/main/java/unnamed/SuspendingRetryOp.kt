package unnamed

class SuspendingRetryOp(
    private val handler: ConnectionHandler,
    private val policy: TrackerOwner,
    private val reentrant: Boolean
) : suspend (TransactionConnection) -> Any? {

    // Hands the connection's underlying handle to the handler.
    override suspend fun invoke(connection: TransactionConnection): Any? {
        // The cast assumes every connection passed in is a RawConnection; any other type throws
        // ClassCastException.
        return handler.handle((connection as RawConnection).rawHandle())
    }

    // Runs the handler inside a transaction of the given type. The tracker is synced
    // first when no transaction was open, and refreshed afterwards unless reentrant.
    private suspend fun runInTransaction(connection: TransactionConnection, type: TransactionType?, inTransaction: Boolean): Any? {
        if (!inTransaction) {
            val tracker = policy.invalidationTracker()
            tracker.sync()
        }
        val result = connection.withTransaction(type, TransactionBody(handler))
        if (reentrant) {
            return result
        }
        // The refresh is skipped while connection.inTransaction() still reports true after the handler
        // returns.
        if (!connection.inTransaction()) {
            val tracker = policy.invalidationTracker()
            tracker.refresher.refresh(tracker.onRefreshScheduled, tracker.onRefreshCompleted)
        }
        return result
    }
}
