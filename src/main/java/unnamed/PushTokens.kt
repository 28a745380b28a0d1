package unnamed

import android.content.Context
import kotlinx.coroutines.CoroutineScope

/** What push registration shares with the call controller. */
class PushTokens(
    @JvmField val context: Context,
    @JvmField val scope: CoroutineScope,
    @JvmField val settings: CallSettings,
    @JvmField val controller: CallController,
)
