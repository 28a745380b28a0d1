package unnamed

/** Where push registration stands. */
enum class ConnectionState { SIGNED_OUT, REGISTERING, NO_ADDRESS, REGISTERED, SERVER_PUSH_OFF, FAILED }

/** WebBridge2's name for it. */
typealias PushStatus = ConnectionState
