/*
 * Checks animation state types with values of two shapes. One is a two-float offset packed into a
 * Long and converted through a SplashHandler pair of MuteChangeListener functions. The other is a
 * Dp elevation driven by ThresholdAnimation. The first test checks that states without bounds use
 * the shared infinite bound vectors, and that coercion returns the very same object. The second
 * runs elevation changes inside runBlocking and checks which finish at once, which keep running,
 * and that a newer run cancels an older one.
 */
package unnamed

import android.app.Application
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AnimationTest {

    @Test
    fun boundsFollowTheVectorSizeAndLeaveValuesAsTheyAre() {
        // an offset packed as two float bit patterns
        val offsets = SplashHandler(
            MuteChangeListener { val v = it as Long; TwoDimVector(Float.fromBits((v shr 32).toInt()), Float.fromBits(v.toInt())) },
            MuteChangeListener { val v = it as VectorValue; (v.get(0).toRawBits().toLong() shl 32) or (v.get(1).toRawBits().toLong() and 0xFFFFFFFFL) })
        // 5L shl 32 puts raw bits 5 in the first component and 0 in the second.
        val offset = AnimationState(5L shl 32, offsets, null, 4)
        assertSame(CallStateMapper.negativeInfinity2d, offset.lowerBoundVector)
        assertSame(CallStateMapper.positiveInfinity2d, offset.upperBoundVector)
        assertSame(CallStateMapper.positiveInfinity1d, Animatable(Dp(0f)).state.upperBoundVector)
        val value: Any = 7L
        // With infinite bounds the value comes back as the same instance, not a copy.
        assertSame(value, offset.coerceToBounds(value))
    }

    @Test
    fun elevationIsSetOrAnimatedByInteractionAndANewRunCancelsTheOldOne() = runBlocking {
        val elevation = Animatable(Dp(0f))
        fun value() = (elevation.state.animatable.valueState.value as Dp).value
        suspend fun start(target: Float, reentrant: Boolean, interaction: Interaction?): Job =
            launch { ThresholdAnimation(elevation, target, reentrant, ButtonElevation(8f), interaction).invoke(this) }.also { yield() }

        // A non-reentrant press, and an interaction of no known kind, each finish within one yield
        // with the value already at the target.
        assertTrue(start(6f, false, PressInteraction(0L)).isCompleted)
        assertEquals(6f, value())
        assertTrue(start(4f, true, object : Interaction {}).isCompleted)
        assertEquals(4f, value())

        // A reentrant press animates. After a yield it is still running toward 12 and has not
        // reached it.
        val press = start(12f, true, PressInteraction(0L))
        assertTrue(press.isActive)
        assertEquals(true, elevation.state.isRunning.value)
        assertEquals(12f, (elevation.targetValue.value as Dp).value)
        assertTrue(value() < 12f)

        // The drag run cancels the unfinished press job and settles at 2 with nothing running.
        start(2f, true, DragInteraction()).join()
        assertTrue(press.isCancelled)
        assertEquals(2f, value())
        assertEquals(false, elevation.state.isRunning.value)
    }
}
