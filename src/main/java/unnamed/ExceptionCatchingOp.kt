package unnamed

class ExceptionCatchingOp(
    private val repository: DataStore
) : suspend () -> Any {

    // On failure the error is paired with the code reported by the repository.
    override suspend fun invoke(): Any {
        // Every Throwable, cancellation included, becomes a ReadFailure result instead of propagating.
        val result: DataState = try {
            repository.readState(true)
        } catch (t: Throwable) {
            val coordinator = repository.coordinator()
            ReadFailure(t, coordinator.version())
        }
        return Pair(result, true)
    }
}
