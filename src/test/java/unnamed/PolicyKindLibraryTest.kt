/*
 * Tests one multi-purpose class whose integer kind or named constants select a behaviour. The
 * behaviours are equality policies for state values, horizontal and vertical arrangements, window
 * metrics lookup, migration of work records in a database, and reading and writing a preferences
 * store. Each test builds real platform objects through Robolectric, such as an activity, an
 * in-memory SQLite database and a cache file, and checks the class against them.
 */
package unnamed

import android.app.Activity
import android.content.ContextWrapper
import android.database.sqlite.SQLiteDatabase
import android.graphics.Point
import android.graphics.Rect
import android.view.WindowManager
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PolicyKindLibraryTest {
    private val density = object : LayoutDensity {}

    @Test
    fun equalityPoliciesAndNames() {
        val a = listOf(1)
        // Never-equal reports false even for the same instance, so every write counts as a change.
        assertFalse(PolicyKind.NEVER_EQUAL.isEqual(a, a))
        assertFalse(PolicyKind.REFERENTIAL.isEqual(a, listOf(1)))
        assertTrue(PolicyKind.REFERENTIAL.isEqual(a, a))
        assertTrue(PolicyKind.STRUCTURAL_EQUALITY.isEqual(a, listOf(1)))
        assertEquals("NeverEqualPolicy", PolicyKind.NEVER_EQUAL.toString())
        assertEquals("ReferentialEqualityPolicy", PolicyKind.REFERENTIAL.toString())
        assertEquals("StructuralEqualityPolicy", PolicyKind.STRUCTURAL_EQUALITY.toString())
        assertEquals("Arrangement#SpaceEvenly", PolicyKind(26).toString())
    }

    @Test
    fun centerAndSpaceEvenlyMirroredRightToLeftAndUnspecifiedStyle() {
        val out = IntArray(2)
        // Center: 100 minus the 30 taken by the children leaves 70, so the first child starts at
        // 35 and the second at 35 + 10 = 45.
        PolicyKind(25).arrangeHorizontally(density, 100, intArrayOf(10, 20), LayoutDir.Ltr, out)
        assertArrayEquals(intArrayOf(35, 45), out)
        // Right-to-left mirrors each position: 100 - 35 - 10 = 55 for the first child and 100 - 45
        // - 20 = 35 for the second.
        PolicyKind(25).arrangeHorizontally(density, 100, intArrayOf(10, 20), LayoutDir.Rtl, out)
        assertArrayEquals(intArrayOf(55, 35), out)
        // Space evenly splits the 70 spare pixels into three gaps of 23.33. The children start at
        // 23.33 and 23.33 + 10 + 23.33 = 56.67, rounded to 23 and 57.
        PolicyKind(26).arrangeHorizontally(density, 100, intArrayOf(10, 20), LayoutDir.Ltr, out)
        assertArrayEquals(intArrayOf(23, 57), out)
        // Mirrored, this gives 100 - 23.33 - 10 = 66.67 and 100 - 56.67 - 20 = 23.33, rounded to
        // 67 and 23.
        PolicyKind(26).arrangeHorizontally(density, 100, intArrayOf(10, 20), LayoutDir.Rtl, out)
        assertArrayEquals(intArrayOf(67, 23), out)
        // The vertical call takes no direction and gives the same result as left-to-right.
        PolicyKind(26).arrangeVertically(100, density, intArrayOf(10, 20), out)
        assertArrayEquals(intArrayOf(23, 57), out)
        val style: ForegroundStyle = PolicyKind(25)
        assertTrue(style.color() == 16L && style.alpha().isNaN() && style.brush() == null)
    }

    @Test
    fun windowMetricsForActivityAndApplication() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Wrapping the activity in a ContextWrapper still yields the activity's window bounds, so
        // the lookup reaches the activity through the wrapper.
        val metrics = PolicyKind.INSTANCE.computeWindowMetrics(ContextWrapper(activity), DensityCompat)
        assertEquals(activity.windowManager.currentWindowMetrics.bounds, metrics.bounds.rect)
        val app = RuntimeEnvironment.getApplication()
        val size = Point().also { @Suppress("DEPRECATION") app.getSystemService(WindowManager::class.java)!!.defaultDisplay.getRealSize(it) }
        // For the application context, the bounds come from the display's real size and the
        // density from the app resources.
        val appMetrics = PolicyKind.INSTANCE.computeWindowMetrics(app, DensityCompat)
        assertEquals(Rect(0, 0, size.x, size.y), appMetrics.bounds.rect)
        assertEquals(app.resources.displayMetrics.density, appMetrics.density)
        // A ContextWrapper around the application is neither an activity nor the application
        // itself, and the lookup rejects it.
        assertThrows(IllegalArgumentException::class.java) { PolicyKind.INSTANCE.computeWindowMetrics(ContextWrapper(app), DensityCompat) }
    }

    @Test
    fun workSpecMigrations() {
        val db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE WorkSpec (id TEXT, last_enqueue_time INTEGER, interval_duration INTEGER, period_count INTEGER)")
        // The three rows cover the migration cases: periodic and never enqueued, periodic and
        // already enqueued, and one-off.
        db.execSQL("INSERT INTO WorkSpec VALUES ('new', 0, 900000, 0), ('ran', 5, 900000, 0), ('once', 0, 0, 0)")
        val before = System.currentTimeMillis()
        PolicyKind(28).migrateWorkSpecs(SqlDatabase(db))
        fun row(id: String) = db.rawQuery("SELECT last_enqueue_time, period_count FROM WorkSpec WHERE id = ?", arrayOf(id)).use {
            it.moveToFirst()
            it.getLong(0) to it.getInt(1)
        }
        // A periodic record that was never enqueued gets the current time as its enqueue time and
        // keeps a period count of 0.
        assertTrue(row("new").first >= before)
        assertEquals(0, row("new").second)
        // An already enqueued periodic record keeps its time and gets a period count of 1. The
        // one-off record is left unchanged.
        assertEquals(5L to 1, row("ran"))
        assertEquals(0L to 0, row("once"))
        PolicyKind.MIGRATION_BATCH.migrateWorkSpecs(SqlDatabase(db))
        // The batch migration then sets the one-off record's enqueue time to -1.
        assertEquals(-1L to 0, row("once"))
        db.close()
    }

    @Test
    fun preferencesRoundTripAndCorruptInput() {
        val prefs = MutablePrefs(false)
        val values = mapOf("b" to true, "f" to 1.5f, "d" to 2.5, "i" to -3, "l" to (1L shl 40), "s" to "x".repeat(5000), "set" to setOf("p", "q"))
        // The values cover every type the format stores, including a long beyond 32 bits and a
        // 5000-character string.
        values.forEach { (k, v) -> prefs.setUnchecked(PrefKey(k), v) }
        prefs.setUnchecked(PrefKey("bytes"), byteArrayOf(1, 2))
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "prefs.pb")
        ByteArrayOutputStream().also { PolicyKind.writePreferences(prefs, ByteSink(it)); file.writeBytes(it.toByteArray()) }
        val read = PolicyKind.readPreferences(FileInputStream(file)).asMap().mapKeys { it.key.name }
        assertEquals(values.keys + "bytes", read.keys)
        assertEquals(values, read - "bytes")
        assertArrayEquals(byteArrayOf(1, 2), read["bytes"] as ByteArray)
        // Preferences read back from the file are immutable, so checkMutable throws.
        assertThrows(IllegalStateException::class.java) { PolicyKind.readPreferences(FileInputStream(file)).checkMutable() }

        file.writeBytes(byteArrayOf(0x0A, 0x05, 0x0A))
        // A malformed buffer makes the reader throw CorruptionError instead of returning partial
        // preferences.
        assertThrows(CorruptionError::class.java) { PolicyKind.readPreferences(FileInputStream(file)) }
        file.writeBytes(byteArrayOf(0x0A, 0x03, 0x0A, 0x01, 0x6B))
        // A record that parses but has no value set fails with this specific message.
        assertEquals("Value case is null.", assertThrows(CorruptionError::class.java) { PolicyKind.readPreferences(FileInputStream(file)) }.message)
    }
}
