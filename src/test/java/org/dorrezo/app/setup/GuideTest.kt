/*
 * Tests the setup screens by reading their view tree. rows() flattens the scroll view's list into
 * TextViews, and button() finds the first button at or after a row's title. One test checks when
 * MainActivity starts GuideActivity and with which reason. Another checks which rows the guide
 * lists and what tapping them records in the dorrezo preferences. The last checks how
 * SetupActivity shows a granted permission and how its stay-connected switch records the owner's
 * choice. setUp clears the guide's shown flag and MainActivity's last stop time, then calls
 * freshProcess.
 */
package org.dorrezo.app.setup

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView
import com.antigraviti.voip_flutter.R
import java.time.Duration
import org.dorrezo.app.MainActivity
import org.dorrezo.app.push.freshProcess
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import unnamed.DefaultArgs
import unnamed.GuideIntents
import unnamed.GuideReason

@RunWith(RobolectricTestRunner::class)
class GuideTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = app.getSharedPreferences("dorrezo", 0)

    @Before
    fun setUp() {
        GuideActivity.shown = false
        MainActivity.lastStoppedAt = 0L
        freshProcess()
    }

    private fun rows(activity: Activity): List<TextView> {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ScrollView
        val list = content.getChildAt(0) as LinearLayout
        // Button and Switch both extend TextView, so they stay in the list where button() and the
        // switch lookup can find them.
        return (0 until list.childCount).map { list.getChildAt(it) }.filterIsInstance<TextView>()
    }

    private fun texts(activity: Activity) = rows(activity).map { it.text.toString() }

    /** The button of the row titled title. */
    private fun button(activity: Activity, title: Int): Button {
        val views = rows(activity)
        val at = views.indexOfFirst { it.text == app.getString(title) }
        // If no row has the title, indexOfFirst gives -1 and drop(-1) throws
        // IllegalArgumentException.
        return views.drop(at).filterIsInstance<Button>().first()
    }

    @Test
    fun mainActivityOpensTheGuideOnFirstRunAndAgainOnRecheck() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val first = shadowOf(main.get()).nextStartedActivity
        assertEquals(GuideActivity::class.java.name, first.component!!.className)
        // The first run also records setup_version 3.
        assertEquals("FIRST_RUN", first.getStringExtra("reason"))
        assertEquals(3, prefs.getInt("setup_version", 0))

        // The guide was closed; within a minute of the last stop nothing reopens it.
        GuideActivity.shown = false
        // The activity restarts right away, within a minute of its last stop, so no guide is
        // started.
        main.pause().stop().start()
        assertNull(shadowOf(main.get()).nextStartedActivity)
        main.stop()
        // 61 s of looper time passes after the stop, more than the minute, so the next start opens
        // the guide with RECHECK.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        main.start()
        assertEquals("RECHECK", shadowOf(main.get()).nextStartedActivity.getStringExtra("reason"))
    }

    @Test
    fun guideListsWhatIsLeftAndGrantsIt() {
        // A manufacturer is set so the guide adds that maker's autostart row and hint.
        ShadowBuild.setManufacturer("Xiaomi")
        val intent = GuideIntents.createIntent(app, GuideReason.RECHECK, DefaultArgs.DEFAULT)
        val guide = Robolectric.buildActivity(GuideActivity::class.java, intent).setup()
        val activity = guide.get()
        assertTrue(app.getString(R.string.permit_microphone) in texts(activity))
        assertTrue(app.getString(R.string.permit_autostart_hint_xiaomi) in texts(activity))
        assertFalse(app.getString(R.string.permit_local_network) in texts(activity))

        button(activity, R.string.permit_microphone).performClick()
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        // Tapping requests RECORD_AUDIO and records "asked_" plus the permission name.
        assertTrue(prefs.getBoolean("asked_" + Manifest.permission.RECORD_AUDIO, false))
        button(activity, R.string.permit_autostart).performClick()
        // The autostart tap is marked done at once and opens the maker's autostart settings
        // activity named here.
        assertTrue(prefs.getBoolean("maker_done_AUTOSTART", false))
        assertEquals("com.miui.permcenter.autostart.AutoStartManagementActivity",
            shadowOf(activity).nextStartedActivity.component!!.className)

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Pausing and resuming rebuilds the list. The granted microphone row and the done
        // autostart row are then gone.
        guide.pause().resume()
        assertFalse(app.getString(R.string.permit_microphone) in texts(activity))
        assertFalse(app.getString(R.string.permit_autostart) in texts(activity))
    }

    @Test
    fun setupListsGrantedKindsAndTheOwnerTurnsTheLineOff() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val setup = Robolectric.buildActivity(SetupActivity::class.java).setup().get()
        // An already granted permission is shown with a disabled button.
        assertFalse(button(setup, R.string.permit_microphone).isEnabled)
        val stay = rows(setup).filterIsInstance<Switch>().single()
        // Turning the switch on and then off by hand leaves stay_connected false and marks the
        // owner as having turned it off.
        stay.isChecked = true
        stay.isChecked = false
        assertFalse(prefs.getBoolean("stay_connected", true))
        assertTrue(prefs.getBoolean("stay_connected_off_by_owner", false))
    }
}
