package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

object ce {
    suspend fun <R> p(block: suspend CoroutineScope.() -> R): R = coroutineScope(block)
}
