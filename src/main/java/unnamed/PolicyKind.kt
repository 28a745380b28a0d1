/*
 * PolicyKind is a single class whose byte kind picks its behaviour for several interfaces:
 * equality tests and labels, row arrangement, foreground style defaults and WorkSpec table
 * migration. Its other methods do not read kind: window bounds lookup, permission state checks and
 * call-server requests. The server methods build a path and pass it to callApi, which runs an
 * ApiRequest on Dispatchers.IO and returns an ApiResponse holding a status and an optional JSON
 * body. The permission checks combine permissionsFor, hasPermission and needsSpecialPermission,
 * and isPermanentlyDenied also reads "asked_<permission>" flags from PermissionPrefs. The
 * companion also holds the shared instances, prompt texts for each PermissionKind, and a matching
 * pair of functions that convert preferences to and from a protobuf map.
 */
package unnamed

import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Point
import android.graphics.Rect
import android.inputmethodservice.InputMethodService
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.text.TextUtils
import android.view.Display
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.antigraviti.voip_flutter.R
import java.io.FileInputStream
import java.io.IOException
import java.net.URLEncoder
import java.util.Arrays
import java.util.LinkedHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The kind byte is the only state and never changes after construction; a method that reads no
 * kind behaves the same on every instance.
 */
class PolicyKind(
    @JvmField val kind: Byte
) : EquivalencePolicy, HorizontalArranger, VerticalArranger, ForegroundStyle, WindowMetricsSource,
    WorkSpecMigration, PermissionAdvisor, CallStateSource, RejectCallClient, RingReachSource {
    /**
     * The owner argument is not stored; the instance always gets kind 17.
     */
    constructor(owner: OwnerHandle) : this(17)

    /**
     * Builds kind 27, the same kind as INSTANCE, and also constructs an ObjectBuffer(16) and a
     * ScratchState that are not kept in any field.
     */
    constructor() : this(27) {
        ObjectBuffer(16)
        ScratchState()
    }

    /**
     * Both branches give 0f, so every kind returns zero spacing.
     */
    override fun spacing(): Float = when (kind.toInt()) {
        25 -> 0f
        else -> 0f
    }

    /**
     * Every kind returns NaN; NaN is unequal even to itself, so a caller must test the result with
     * isNaN rather than ==.
     */
    override fun alpha(): Float = when (kind.toInt()) {
        25 -> Float.NaN
        else -> Float.NaN
    }

    /**
     * Every kind returns ColorDefaults.unspecified.
     */
    override fun color(): Long = when (kind.toInt()) {
        25 -> ColorDefaults.unspecified
        else -> ColorDefaults.unspecified
    }

    /**
     * Every kind returns null, so there is no brush to draw with.
     */
    override fun brush(): ForegroundBrush? = when (kind.toInt()) {
        25 -> null
        else -> null
    }

    override fun arrangeHorizontally(
        density: LayoutDensity,
        totalSize: Int,
        sizes: IntArray,
        layoutDirection: LayoutDir,
        outPositions: IntArray
    ) {
        // density is not used. The boolean passed to ArrangementMath is true only when the
        // direction is not Ltr, so a right-to-left row calls placeCenter(totalSize, sizes,
        // outPositions, true).
        val ltr = LayoutDir.Ltr
        when (kind.toInt()) {
            25 -> {
                if (layoutDirection == ltr) ArrangementMath.placeCenter(totalSize, sizes, outPositions, false)
                else ArrangementMath.placeCenter(totalSize, sizes, outPositions, true)
            }
            else -> {
                // Every kind except 25 takes the space-evenly branch, not only kind 26, whose
                // toString names it.
                if (layoutDirection == ltr) ArrangementMath.placeSpaceEvenly(totalSize, sizes, outPositions, false)
                else ArrangementMath.placeSpaceEvenly(totalSize, sizes, outPositions, true)
            }
        }
    }

    override fun arrangeVertically(
        totalSize: Int,
        density: LayoutDensity,
        sizes: IntArray,
        outPositions: IntArray
    ) {
        // Unlike the horizontal form, this never passes true for reversal, and density comes
        // second here.
        when (kind.toInt()) {
            25 -> ArrangementMath.placeCenter(totalSize, sizes, outPositions, false)
            else -> ArrangementMath.placeSpaceEvenly(totalSize, sizes, outPositions, false)
        }
    }

    override fun computeWindowMetrics(context: Context, densityCompat: DensityCompat): WindowMetricsInfo {
        // The loop strips ContextWrapper layers until it reaches an Activity or
        // InputMethodService, or a wrapper whose baseContext is null.
        var uiContext = context
        // Walk up the wrapper chain to find the actual UI context.
        while (true) {
            if (uiContext !is ContextWrapper) {
                // Reaching a context that is not a wrapper resets to the original argument, not
                // the last context unwrapped. An Application is itself a ContextWrapper, so the
                // walk passes through it to its base; a wrapper around an Application therefore
                // ends here as the original wrapper and fails the check below, while the
                // Application passed directly passes it.
                uiContext = context
                break
            }
            if (uiContext is Activity || uiContext is InputMethodService) {
                break
            }
            val wrapper: ContextWrapper = uiContext
            // A null base ends the walk on this wrapper itself, which then goes through the type
            // checks below.
            if (wrapper.baseContext == null) {
                break
            }
            uiContext = wrapper.baseContext
        }

        if (uiContext is Activity) {
            val sdk = Build.VERSION.SDK_INT
            // The bounds source follows the API level: 30 or newer uses WindowBoundsApi30, 29 uses
            // API_29, 28 uses API_28; for example SDK 27 gets BELOW_28.
            val rect = (if (sdk >= 30) WindowBoundsApi30.INSTANCE
            else if (sdk >= 29) LegacyWindowBounds.API_29
            else if (sdk >= 28) LegacyWindowBounds.API_28
            else LegacyWindowBounds.BELOW_28).currentBounds(uiContext)
            val bounds = BoundsBox(rect)
            val density = densityCompat.density(uiContext)
            return WindowMetricsInfo(bounds, density)
        }
        // An InputMethodService reaches this point too, because only an Activity takes the bounds
        // path above; it and an Application both get the display size.
        if (uiContext !is InputMethodService && uiContext !is Application) {
            throw IllegalArgumentException("Must provide a UiContext or Application Context")
        }
        // Without an Activity the real display size is the best available bound.
        val systemService = context.getSystemService("window")
        @Suppress("DEPRECATION")
        val defaultDisplay: Display = (systemService as WindowManager).defaultDisplay
        val point = Point()
        @Suppress("DEPRECATION")
        defaultDisplay.getRealSize(point)
        // getRealSize reports the full display without subtracting system decorations, so the
        // rectangle starts at 0,0 and spans the whole screen.
        val rect = Rect(0, 0, point.x, point.y)
        val density = densityCompat.density(context)
        return WindowMetricsInfo(rect, density)
    }

    /** True when a runtime permission behind [r] was asked before and Android no longer shows the prompt. */
    fun isPermanentlyDenied(activity: Activity, r: PermissionKind, prefs: PermissionPrefs): Boolean {
        // An empty list gives false at once; this covers kinds with no runtime permission and
        // notifications below API 33. Otherwise the kind must not be granted, and at least one of
        // its permissions must be missing, recorded as asked under "asked_<permission>", and have
        // no rationale to show. Android also returns false for the rationale before the first
        // request, so the asked flag is what tells never asked apart from denied for good.
        val list = permissionsFor(r)
        return list.isNotEmpty() && !isGranted(activity, r) && list.any { s ->
            !hasPermission(activity, s) && prefs.prefs.getBoolean("asked_$s", false) &&
                !activity.shouldShowRequestPermissionRationale(s)
        }
    }

    suspend fun fetchCallState(callId: String, query: String): String? {
        val encoded = URLEncoder.encode(callId, "UTF-8")
        // URLEncoder writes spaces as "+", which a path segment would keep as a literal plus, so
        // "a b" becomes "a+b" and then "a%20b". A real "+" was already sent as "%2B" and is left
        // alone. The query is added verbatim as the query, and no "?" is added when it is empty.
        val path = "/api/calls/" + encoded.replace("+", "%20") + "/state" + (if (query.length == 0) "" else "?$query")
        val response = callApi("GET", path, null)
        // A 404 means the server no longer knows the call, and it is reported as the state
        // "ended".
        if (response.status == 404) {
            return "ended"
        }
        val body = response.body
        if (body != null) {
            val call = body.optJSONObject("call")
            if (call != null) {
                // org.json's optString yields an empty string for a missing key, so the length
                // test sends a missing status, like a missing body or "call" object, to a null
                // result.
                val status = call.optString("status")
                if (status != null && status.length > 0) {
                    return status
                }
            }
        }
        return null
    }

    /**
     * Kind 0 reports false even for the same object, and kind 5 compares references. Every other
     * kind uses ==, including ALWAYS_DIFFERENT (1), SAME_REFERENCE (3) and STRUCTURAL (6).
     */
    fun isEqual(o: Any?, o1: Any?): Boolean = when (kind.toInt()) {
        0 -> false
        5 -> o === o1
        else -> o == o1
    }

    /** True iff every permission/capability behind [r] is currently granted / held. */
    fun isGranted(context: Context, r: PermissionKind): Boolean {
        // Branches 2, 4 and 7 only return false; when their check passes they fall out of the when
        // to the final true.
        when (r.ordinal) {
            0 -> {
                val notifications = CallNotifications(context)
                // Notifications count as granted only when they are enabled and the
                // "calls_incoming" channel is missing or has importance of at least 4, which is
                // IMPORTANCE_HIGH. A missing channel therefore passes.
                if (notifications.areEnabled()) {
                    val notificationChannel: NotificationChannel? =
                        notifications.manager.getNotificationChannel("calls_incoming")
                    if (notificationChannel == null || notificationChannel.importance >= 4) {
                        return true
                    }
                }
                return false
            }
            1 -> return hasPermission(context, "android.permission.RECORD_AUDIO")
            // Below API 31 needsSpecialPermission is false, so this kind counts as granted without
            // BLUETOOTH_CONNECT.
            2 -> if (needsSpecialPermission(this, r) && !hasPermission(context, "android.permission.BLUETOOTH_CONNECT")) {
                return false
            }
            3 -> return hasPermission(context, "android.permission.CAMERA")
            // Only from API 37 is ACCESS_LOCAL_NETWORK required; on older versions this kind is
            // granted.
            4 -> if (needsSpecialPermission(this, r) && !hasPermission(context, "android.permission.ACCESS_LOCAL_NETWORK")) {
                return false
            }
            5 -> {
                val notifications = CallNotifications(context)
                // canUseFullScreenIntent exists from API 34; below that the full-screen kind is
                // always granted.
                if (Build.VERSION.SDK_INT >= 34) {
                    val systemService = (notifications.context as Context).getSystemService(NotificationManager::class.java)
                    if (systemService == null || !systemService.canUseFullScreenIntent()) {
                        return false
                    }
                }
                return true
            }
            6 -> return Settings.canDrawOverlays(context)
            7 -> {
                // Granted only when the app is exempt from battery optimization; a missing
                // PowerManager counts as not granted.
                val systemService = context.getSystemService(PowerManager::class.java)
                if (systemService == null || !systemService.isIgnoringBatteryOptimizations(context.packageName)) {
                    return false
                }
            }
            // No signal for these maker settings; treated as still to do.
            8, 9, 10 -> return false
            else -> throw NoWhenBranchMatchedException()
        }
        return true
    }

    fun migrateWorkSpecs(wb: SqlDatabase) {
        when (kind.toInt()) {
            28 -> {
                // This must run before the timestamp update below. That update sets
                // last_enqueue_time on rows where it is 0; if it ran first, those rows would then
                // also match this statement's "<> 0" filter and get period_count 1.
                wb.execSQL("UPDATE workspec SET period_count = 1 WHERE last_enqueue_time <> 0 AND interval_duration <> 0")
                val values = ContentValues(1)
                values.put("last_enqueue_time", System.currentTimeMillis())
                val whereArgs = arrayOf<Any?>()
                // The update is built by hand from ContentValues: each key becomes "key=?" and its
                // value fills the bind slot at the same index, with any where-arguments after it.
                if (values.size() != 0) {
                    val size = values.size()
                    val total = whereArgs.size + size
                    val bindArgs = arrayOfNulls<Any>(total)
                    val builder = StringBuilder("UPDATE ")
                    builder.append(SqlDatabase.CONFLICT_VALUES[3])
                    builder.append("WorkSpec SET ")
                    // With the single value here the SQL becomes "...WorkSpec SET
                    // last_enqueue_time=?" and bindArgs[0] holds the current time in milliseconds.
                    var column = 0
                    for (s in values.keySet()) {
                        builder.append(if (column > 0) "," else "")
                        builder.append(s)
                        bindArgs[column] = values.get(s)
                        builder.append("=?")
                        column++
                    }
                    // whereArgs is empty, so total equals size and this loop does not run.
                    for (index in size until total) {
                        bindArgs[index] = whereArgs[index - size]
                    }
                    // The condition text is a non-empty constant, so the WHERE clause is always
                    // appended.
                    if (!TextUtils.isEmpty("last_enqueue_time = 0 AND interval_duration <> 0 ")) {
                        builder.append(" WHERE last_enqueue_time = 0 AND interval_duration <> 0 ")
                    }
                    val statement = wb.compileStatement(builder.toString())
                    // Bind indexes are 1-based.
                    var i = 0
                    // i is raised before binding, so the value at array index 0 binds to position
                    // 1, the first "?".
                    while (i < total) {
                        val arg = bindArgs[i]
                        i++
                        when (arg) {
                            // Each value is bound by its runtime type: smaller integers and
                            // Boolean widen to long, with true as 1 and false as 0, and Float
                            // widens to double. Any other type throws.
                            null -> (statement as BoundProgram).bindNull(i)
                            is ByteArray -> (statement as BoundProgram).program.bindBlob(i, arg)
                            is Float -> (statement as BoundProgram).bindDouble(i, arg.toDouble())
                            is Double -> (statement as BoundProgram).bindDouble(i, arg)
                            is Long -> (statement as BoundProgram).bindLong(i, arg)
                            is Int -> (statement as BoundProgram).bindLong(i, arg.toLong())
                            is Short -> (statement as BoundProgram).bindLong(i, arg.toLong())
                            is Byte -> (statement as BoundProgram).bindLong(i, arg.toLong())
                            is String -> (statement as BoundProgram).program.bindString(i, arg)
                            is Boolean -> (statement as BoundProgram).bindLong(i, if (arg) 1L else 0L)
                            else -> throw IllegalArgumentException(
                                "Cannot bind " + arg + " at index " + i +
                                    " Supported types: Null, ByteArray, Float, Double, Long, Int, Short, Byte, String"
                            )
                        }
                    }
                    statement.statement.executeUpdateDelete()
                } else {
                    throw IllegalArgumentException("Empty values")
                }
            }
            else -> wb.execSQL("UPDATE WorkSpec SET `last_enqueue_time` = -1 WHERE `last_enqueue_time` = 0")
        }
    }

    /** Retries on network failure (code 0), timeouts, rate limiting and server errors, up to three attempts. */
    suspend fun rejectCall(callId: String): ApiResponse {
        var response = ApiResponse(0, null)
        var attempt = 0
        while (attempt < 3) {
            if (attempt > 0) {
                // The wait comes before each retry: 1000 ms before the second try and 3000 ms
                // before the third. coerceIn keeps the index inside the two-entry table.
                delay(RETRY_DELAYS_MS[(attempt - 1).coerceIn(0, 1)])
            }
            val encoded = URLEncoder.encode(callId, "UTF-8")
            val path = "/api/calls/" + encoded.replace("+", "%20") + "/reject"
            val body = JSONObject().put("actionSource", "android_notification")
            response = callApi("POST", path, body)
            val code = response.status
            // Any other code returns at once, including success and client errors such as 404.
            // Only 0, 408, 429 and 500 to 599 retry; after the third such failure the last
            // response is returned. For example 503, 503, 200 returns the 200 after about 4
            // seconds of waits.
            if (code != 0 && code != 408 && code != 429 && (500 > code || code >= 600)) {
                return response
            }
            attempt++
        }
        return response
    }

    suspend fun fetchRingSettings(): JSONObject? {
        // A missing body or a missing "rings" object both give null.
        val response = callApi("GET", "/api/push/reach", null)
        return response.body?.optJSONObject("rings")
    }

    /**
     * Only kinds 0, 5, 8, 25 and 26 have names; the rest, such as STRUCTURAL (6), use the default
     * Object text.
     */
    override fun toString(): String = when (kind.toInt()) {
        0 -> "NeverEqualPolicy"
        5 -> "ReferentialEqualityPolicy"
        8 -> "StructuralEqualityPolicy"
        25 -> "Arrangement#Center"
        26 -> "Arrangement#SpaceEvenly"
        else -> super.toString()
    }

    /**
     * The shared instances differ only in their kind byte and carry no other state.
     */
    companion object {
        /** The instance for the server calls and permission checks, whose methods do not depend on kind. */
        @JvmField
        val INSTANCE = PolicyKind(27)

        @JvmField
        var startupPrepared = false

        @JvmField
        val NEVER_EQUAL: PolicyKind = PolicyKind(0)

        @JvmField
        val ALWAYS_DIFFERENT: PolicyKind = PolicyKind(1)

        @JvmField
        val SAME_ORDER: PolicyKind = PolicyKind(2)

        @JvmField
        val SAME_REFERENCE: PolicyKind = PolicyKind(3)

        @JvmField
        val REFERENTIAL: PolicyKind = PolicyKind(5)

        @JvmField
        val STRUCTURAL: PolicyKind = PolicyKind(6)

        @JvmField
        val PERMISSIVE: PolicyKind = PolicyKind(7)

        /**
         * rejectCall indexes this table with attempt - 1, so it holds one delay for each retry
         * after the first try.
         */
        @JvmField
        val RETRY_DELAYS_MS: LongArray = longArrayOf(1_000L, 3_000L)
        /**
         * Kind 8 is the one labelled "StructuralEqualityPolicy"; like 6, it compares with == in
         * isEqual.
         */
        @JvmField
        val STRUCTURAL_EQUALITY = PolicyKind(8)

        @JvmField
        val MIGRATION_BATCH = PolicyKind(9)

        @JvmField
        val CALL_BATCH = PolicyKind(10)

        @JvmField
        val RING_BATCH = PolicyKind(11)

        @JvmField
        val STARTUP_LOCK = PolicyKind(12)

        @JvmField
        val UNSET = PolicyKind(13)

        @JvmField
        val RESERVED_HELPER = ReservedHelper()

        /** Whether [r] applies on this Android version or device maker. */
        @JvmStatic
        fun needsSpecialPermission(policy: PolicyKind, r: PermissionKind): Boolean {
            // The device maker is looked up on every call. policy is not read.
            val et = DeviceMaker.current()
            return when (r.ordinal) {
                // Ordinals 0, 1, 3, 6 and 7 fall to the else branch and apply on every device. For
                // example, on a Samsung device ordinal 8 is false and 10 is true.
                2 -> Build.VERSION.SDK_INT >= 31
                4 -> Build.VERSION.SDK_INT >= 37
                5 -> Build.VERSION.SDK_INT >= 34
                8 -> setOf(DeviceMaker.XIAOMI, DeviceMaker.HUAWEI, DeviceMaker.OPPO, DeviceMaker.VIVO).contains(et)
                9 -> et == DeviceMaker.XIAOMI
                10 -> setOf(DeviceMaker.XIAOMI, DeviceMaker.SAMSUNG).contains(et)
                else -> true
            }
        }

        /**
         * Builds an explicit intent that names its target activity by package and class, with no
         * action set.
         */
        @JvmStatic
        fun componentIntent(packageName: String, className: String): Intent =
            Intent().setComponent(ComponentName(packageName, className))

        @JvmStatic
        fun hasPermission(context: Context, s: String): Boolean =
            ContextCompat.checkSelfPermission(context, s) == 0

        /** Asks the settings screen to highlight the entry named [s]. */
        @JvmStatic
        fun withSettingsHighlight(intent: Intent, s: String): Intent {
            // The key is put both as a top-level extra and inside the show_fragment_args bundle.
            // putExtra returns the same intent, so the caller's intent is changed and also
            // returned.
            val intent1 = intent.putExtra(":settings:fragment_args_key", s)
            val bundle = Bundle()
            bundle.putString(":settings:fragment_args_key", s)
            return intent1.putExtra(":settings:show_fragment_args", bundle)
        }

        @JvmStatic
        @Throws(IOException::class)
        fun readPreferences(stream: FileInputStream): MutablePrefs {
            // A parse failure becomes CorruptionError, keeping the protobuf exception as its
            // cause; other IOExceptions pass through.
            val p: PreferenceMapProto = try {
                PreferenceMapProto.parseFrom(stream)
            } catch (e: InvalidProtoException) {
                throw CorruptionError("Unable to parse preferences proto.", e)
            }
            val pairs = arrayOf<PrefPair<*>>()
            val prefs = MutablePrefs(false)
            val pairsCopy = Arrays.copyOf(pairs, 0)
            // pairs is empty, so the NullPointerException branch below is not taken and the map is
            // filled only from the proto.
            prefs.checkMutable()
            if (pairsCopy.isNotEmpty()) {
                throw NullPointerException()
            }
            val map = p.preferencesMap()
            for ((key, value) in map) {
                val case = value.valueCase()
                // Case 0 maps to -1 and fails as a null case. Other cases go through
                // ValueCaseMapping.table to a branch number; 9 fails as "Value not set", and a
                // number with no branch throws NoWhenBranchMatchedException.
                when (if (case == 0) -1 else ValueCaseMapping.table[EnumCodes.ordinalOf(case)]) {
                    -1 -> throw CorruptionError("Value case is null.", null)
                    1 -> prefs.setUnchecked(PrefKey(key), value.booleanValue())
                    2 -> prefs.setUnchecked(PrefKey(key), value.floatValue())
                    3 -> prefs.setUnchecked(PrefKey(key), value.doubleValue())
                    4 -> prefs.setUnchecked(PrefKey(key), value.intValue())
                    5 -> prefs.setUnchecked(PrefKey(key), value.longValue())
                    6 -> {
                        val prefKey = PrefKey<String>(key)
                        val s = value.stringValue()
                        prefs.setUnchecked(prefKey, s)
                    }
                    7 -> {
                        val prefKey = PrefKey<Set<String>>(key)
                        val strings = value.stringSetValue().strings()
                        prefs.setUnchecked(prefKey, strings.toSet())
                    }
                    8 -> {
                        val prefKey = PrefKey<ByteArray>(key)
                        val bytes = value.bytesValue()
                        val size = bytes.size()
                        val b: ByteArray
                        // A zero-length value reuses the shared EMPTY_BYTES array; longer values
                        // are copied into a new array.
                        if (size == 0) {
                            b = ProtoInternal.EMPTY_BYTES
                        } else {
                            b = ByteArray(size)
                            bytes.copyBytes(size, b)
                        }
                        prefs.setUnchecked(prefKey, b)
                    }
                    9 -> throw CorruptionError("Value not set.", null)
                    else -> throw NoWhenBranchMatchedException()
                }
            }
            // The result is a new MutablePrefs over a LinkedHashMap copy, keeping the proto's key
            // order, built with true instead of the false used for the working map.
            return MutablePrefs(LinkedHashMap(prefs.asMap()), true)
        }

        /** The runtime permissions behind [r] on the current API. */
        @JvmStatic
        fun permissionsFor(r: PermissionKind): List<String> {
            when (r.ordinal) {
                // Below API 33 notifications need no runtime permission, so this branch falls
                // through to the empty list. For example on API 32, ordinal 0 gives [], and
                // isPermanentlyDenied is false for it.
                0 -> if (Build.VERSION.SDK_INT >= 33) {
                    return listOf("android.permission.POST_NOTIFICATIONS")
                }
                1 -> return listOf("android.permission.RECORD_AUDIO")
                2 -> return listOf("android.permission.BLUETOOTH_CONNECT")
                3 -> return listOf("android.permission.CAMERA")
                4 -> return listOf("android.permission.ACCESS_LOCAL_NETWORK")
            }
            return emptyList()
        }

        @JvmStatic
        suspend fun callApi(method: String, path: String, body: JSONObject?): ApiResponse =
            withContext(Dispatchers.IO, ApiRequest(path, method, body, null))

        /** Wording + icon for each permission request screen. */
        @JvmStatic
        fun promptTextsFor(r: PermissionKind): PermissionPrompt {
            val et = DeviceMaker.current()
            return when (r.ordinal) {
                0 -> PermissionPrompt(R.string.permit_notifications, R.string.permit_notifications_why, R.string.permit_notifications_without, R.string.permit_notifications_hint, R.drawable.ic_permit_bell)
                1 -> PermissionPrompt(R.string.permit_microphone, R.string.permit_microphone_why, R.string.permit_microphone_without, R.string.permit_microphone_hint, R.drawable.ic_permit_mic)
                2 -> PermissionPrompt(R.string.permit_headset, R.string.permit_headset_why, R.string.permit_headset_without, R.string.permit_headset_hint, R.drawable.ic_permit_headset)
                3 -> PermissionPrompt(R.string.permit_camera, R.string.permit_camera_why, R.string.permit_camera_without, R.string.permit_camera_hint, R.drawable.ic_permit_camera)
                4 -> PermissionPrompt(R.string.permit_local_network, R.string.permit_local_network_why, R.string.permit_local_network_without, R.string.permit_local_network_hint, R.drawable.ic_permit_wifi)
                5 -> PermissionPrompt(R.string.permit_full_screen, R.string.permit_full_screen_why, R.string.permit_full_screen_without, R.string.permit_full_screen_hint, R.drawable.ic_permit_ring)
                6 -> PermissionPrompt(R.string.permit_overlay, R.string.permit_overlay_why, R.string.permit_overlay_without, R.string.permit_overlay_hint, R.drawable.ic_permit_layers)
                7 -> PermissionPrompt(R.string.permit_battery, R.string.permit_battery_why, R.string.permit_battery_without, R.string.permit_battery_hint, R.drawable.ic_permit_battery)
                // Xiaomi devices get their own autostart hint; every other maker shares the
                // generic one.
                8 -> PermissionPrompt(
                    R.string.permit_autostart, R.string.permit_autostart_why, R.string.permit_autostart_without,
                    if (et == DeviceMaker.XIAOMI) R.string.permit_autostart_hint_xiaomi else R.string.permit_autostart_hint,
                    R.drawable.ic_permit_power
                )
                9 -> PermissionPrompt(R.string.permit_popups, R.string.permit_popups_why, R.string.permit_popups_without, R.string.permit_popups_hint, R.drawable.ic_permit_lock)
                10 -> PermissionPrompt(
                    R.string.permit_maker_battery, R.string.permit_maker_battery_why, R.string.permit_maker_battery_without,
                    if (et == DeviceMaker.SAMSUNG) R.string.permit_maker_battery_hint_samsung else R.string.permit_maker_battery_hint_xiaomi,
                    R.drawable.ic_permit_battery
                )
                else -> throw NoWhenBranchMatchedException()
            }
        }

        @JvmStatic
        @Throws(IOException::class)
        fun writePreferences(prefs: Any, sink: ByteSink) {
            // A value that is not a MutablePrefs fails the cast with ClassCastException. Each
            // entry type maps to the proto case that readPreferences turns back into the same
            // type.
            val map = (prefs as MutablePrefs).asMap()
            val builder = PreferenceMapProto.newBuilder()
            for ((key, value) in map) {
                val name = key.name
                val protoValue: PreferenceValue
                if (value is Boolean) {
                    val valueBuilder = PreferenceValue.newBuilder()
                    // Protobuf-lite builders call copyOnWrite before changing their instance, so
                    // an earlier built message is not changed.
                    valueBuilder.copyOnWrite()
                    (valueBuilder.instance as PreferenceValue).setBoolean(value)
                    protoValue = valueBuilder.build() as PreferenceValue
                } else if (value is Float) {
                    val valueBuilder = PreferenceValue.newBuilder()
                    valueBuilder.copyOnWrite()
                    (valueBuilder.instance as PreferenceValue).setFloat(value)
                    protoValue = valueBuilder.build() as PreferenceValue
                } else if (value is Double) {
                    val valueBuilder = PreferenceValue.newBuilder()
                    valueBuilder.copyOnWrite()
                    (valueBuilder.instance as PreferenceValue).setDouble(value)
                    protoValue = valueBuilder.build() as PreferenceValue
                } else if (value is Int) {
                    val valueBuilder = PreferenceValue.newBuilder()
                    valueBuilder.copyOnWrite()
                    (valueBuilder.instance as PreferenceValue).setInteger(value)
                    protoValue = valueBuilder.build() as PreferenceValue
                } else if (value is Long) {
                    val valueBuilder = PreferenceValue.newBuilder()
                    valueBuilder.copyOnWrite()
                    (valueBuilder.instance as PreferenceValue).setLong(value)
                    protoValue = valueBuilder.build() as PreferenceValue
                } else if (value is String) {
                    val valueBuilder = PreferenceValue.newBuilder()
                    valueBuilder.copyOnWrite()
                    (valueBuilder.instance as PreferenceValue).setString(value)
                    protoValue = valueBuilder.build() as PreferenceValue
                } else if (value is Set<*>) {
                    val valueBuilder = PreferenceValue.newBuilder()
                    val setBuilder = StringSetProto.newBuilder()
                    @Suppress("UNCHECKED_CAST")
                    val strings = value as Iterable<String>
                    setBuilder.copyOnWrite()
                    (setBuilder.instance as StringSetProto).addAllStrings(strings)
                    valueBuilder.copyOnWrite()
                    (valueBuilder.instance as PreferenceValue).setStringSet(setBuilder.build() as StringSetProto)
                    protoValue = valueBuilder.build() as PreferenceValue
                } else {
                    // Any other value type stops the whole write before anything reaches the sink.
                    if (value !is ByteArray) {
                        throw IllegalStateException("PreferencesSerializer does not support type: " + value.javaClass.name)
                    }
                    val valueBuilder = PreferenceValue.newBuilder()
                    // The byte array is copied into an immutable ByteString, so later changes to
                    // the array do not reach the message.
                    val bytes = ByteStringValue.copyFrom(value, 0, value.size)
                    valueBuilder.copyOnWrite()
                    (valueBuilder.instance as PreferenceValue).setBytes(bytes)
                    protoValue = valueBuilder.build() as PreferenceValue
                }
                // Entries go in under the key's name, so the stored map is keyed by plain strings.
                builder.copyOnWrite()
                (builder.instance as PreferenceMapProto).mutablePreferencesMap().put(name, protoValue)
            }
            val message: ProtoMessage = builder.build() as PreferenceMapProto
            val size = message.serializedSize(null)
            // The output buffer never grows past 4 KiB.
            val bufferSize = if (size > 4096) 4096 else size
            val output = ProtoOutput(sink, bufferSize)
            message.writeTo(output)
            // Bytes still held in the buffer after writeTo are pushed to the sink here, and an
            // empty buffer is skipped.
            if (output.position > 0) {
                output.flushBuffer()
            }
        }
    }
}
