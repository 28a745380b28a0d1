package unnamed

import org.json.JSONObject

/** An HTTP status (0 when the server gave no answer) and the JSON body, if any. */
class ApiResponse(@JvmField val status: Int, @JvmField val body: JSONObject?)
