package unnamed

typealias ws = kotlinx.coroutines.CoroutineScope
