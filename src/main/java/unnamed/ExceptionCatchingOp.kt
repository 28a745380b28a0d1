package unnamed

class ExceptionCatchingOp(
    private val repository: aw
) : suspend () -> Any {

    // On failure the error is paired with the code reported by the repository.
    override suspend fun invoke(): Any {
        // Every Throwable, cancellation included, becomes an oc1 result instead of propagating.
        val result: cr1 = try {
            repository.h(true)
        } catch (t: Throwable) {
            val continuation = repository.c()
            oc1(t, continuation.a())
        }
        return z41(result, true)
    }
}
