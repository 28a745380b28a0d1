/*
 * Reaches the WebView's support-library glue by reflection. The factory is found once in the
 * WebView's class loader and wrapped in a dynamic Proxy. App objects handed to the glue get an
 * InvocationHandler that finds each method again by name in the app's own loader. With no glue,
 * every feature reads as unsupported.
 */
package unnamed

import android.content.Context
import android.os.Build
import android.util.Log
import android.webkit.WebView
import org.chromium.support_lib_boundary.IsomorphicObjectBoundaryInterface
import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface
import org.chromium.support_lib_boundary.WebMessagePortBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy
import java.util.concurrent.Callable

/** Talks to the WebView's support-library glue through the boundary interfaces, as androidx.webkit does. */
object SupportInterop {
    /**
     * lazy runs this once; a failure is stored as null and is not retried.
     */
    private val factory: WebViewProviderFactoryBoundaryInterface? by lazy {
        try {
            // From API 28 the loader is public; before that, it is taken from the object that
            // WebView's hidden static getFactory returns.
            val loader = if (Build.VERSION.SDK_INT >= 28) WebView.getWebViewClassLoader()
            else WebView::class.java.getDeclaredMethod("getFactory").apply { isAccessible = true }.invoke(null)!!.javaClass.classLoader
            // Passing false loads the class without running its static initialisers.
            val glue = Class.forName("org.chromium.support_lib_glue.SupportLibReflectionUtil", false, loader)
                .getDeclaredMethod("createWebViewProviderFactory").invoke(null) as InvocationHandler
            castTo(WebViewProviderFactoryBoundaryInterface::class.java, glue)
        } catch (e: Throwable) {
            // No glue (an old WebView or none at all): none of its features are there.
            null
        }
    }

    /**
     * A null handler gives null; otherwise the Proxy implements only type and forwards every call
     * to the handler.
     */
    @JvmStatic
    fun <T> castTo(type: Class<T>, handler: InvocationHandler?): T? =
        if (handler == null) null else type.cast(Proxy.newProxyInstance(SupportInterop::class.java.classLoader, arrayOf(type), handler))

    /** The glue calls our object by the declaring interface's name, which its class loader resolves to another class. */
    @JvmStatic
    fun createInvocationHandlerFor(delegate: Any): InvocationHandler = InvocationHandler { _, method, args ->
        val own = Class.forName(method.declaringClass.name, true, delegate.javaClass.classLoader)
            .getDeclaredMethod(method.name, *method.parameterTypes)
        // Unwrapping the cause lets the glue see the exception the app object threw, not the
        // reflection wrapper.
        try {
            // A call with no arguments arrives with null args, which is passed on as an empty
            // array.
            own.invoke(delegate, *(args ?: emptyArray()))
        } catch (e: InvocationTargetException) {
            throw e.targetException
        }
    }

    /**
     * No factory, or a name missing from its supportedFeatures, gives false.
     */
    @JvmStatic
    fun isFeatureSupported(name: String): Boolean = factory?.supportedFeatures?.contains(name) == true

    /** Registers the page's message listener; false when the WebView cannot deliver page messages. */
    @JvmStatic
    fun addWebMessageListener(view: WebView, jsObjectName: String, allowedOriginRules: Array<String>, listener: Any): Boolean {
        val glue = factory
        if (glue == null || !isFeatureSupported("WEB_MESSAGE_LISTENER")) {
            Log.w("DorrezoPage", "This WebView cannot pass page messages")
            return false
        }
        // The glue's provider for this WebView is wrapped the same way, and the listener gets its
        // own invocation handler.
        castTo(WebViewProviderBoundaryInterface::class.java, glue.createWebView(view))!!
            .addWebMessageListener(jsObjectName, allowedOriginRules, createInvocationHandlerFor(listener))
        return true
    }
}

class WebFeature(private val name: String) {
    fun isSupported() = SupportInterop.isFeatureSupported(name)
}

object WebFeatureFlags {
    @JvmField
    val arrayBufferMessages = WebFeature("WEB_MESSAGE_ARRAY_BUFFER")
}

class MessagePortAdapter(kind: Byte, closed: Boolean) {
    var boundary: WebMessagePortBoundaryInterface? = null
}

/** A page message: string data, or an array buffer. */
class MessagePayload private constructor(val text: String?, val bytes: ByteArray?, val isArrayBuffer: Boolean) {
    /**
     * In the text form, bytes stays null and isArrayBuffer is false; the byte form sets the
     * reverse.
     */
    constructor(text: String?) : this(text, null, false)
    constructor(bytes: ByteArray) : this(null, bytes, true)
}

/** Makes the app-side peer of the page's reply proxy (kind 1). */
class PeerFactory(private val boundary: IsomorphicObjectBoundaryInterface, kind: Byte) : Callable<Any> {
    /**
     * The cast throws ClassCastException if the boundary object is not a
     * JsReplyProxyBoundaryInterface.
     */
    override fun call(): Any = ReplyChannel(boundary as JsReplyProxyBoundaryInterface)
}

class ReplyChannel(@JvmField val boundary: JsReplyProxyBoundaryInterface)

/** What the page's message listener carries: the application context. */
class PageMessageHost(@JvmField val context: Context)
