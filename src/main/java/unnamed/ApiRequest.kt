package unnamed

import android.webkit.CookieManager
import java.net.HttpURLConnection
import java.net.URL
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/** One JSON call to the app's server with the WebView's session cookie; status 0 on any failure. */
class ApiRequest(
    private val path: String,
    private val method: String,
    private val body: JSONObject?,
    completion: Continuation<*>?
) : suspend (CoroutineScope) -> ApiResponse {
    override suspend fun invoke(p1: CoroutineScope): ApiResponse = try {
        val http = URL(AppConfig.apiBase + path).openConnection() as HttpURLConnection
        try {
            http.requestMethod = method
            http.connectTimeout = 15000
            http.readTimeout = 15000
            http.setRequestProperty("Accept", "application/json")
            val cookie = try { CookieManager.getInstance().getCookie(AppConfig.apiBase) } catch (e: Exception) { null }
            if (cookie != null) http.setRequestProperty("Cookie", cookie)
            if (body != null) {
                http.doOutput = true
                http.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                http.outputStream.use { it.write(body.toString().toByteArray()) }
            }
            val status = http.responseCode
            val text = (if (status >= 400) http.errorStream else http.inputStream)?.bufferedReader()?.use { it.readText() }
            ApiResponse(status, try { JSONObject(text ?: "") } catch (e: Exception) { null })
        } finally {
            http.disconnect()
        }
    } catch (e: Exception) {
        ApiResponse(0, null)
    }
}
