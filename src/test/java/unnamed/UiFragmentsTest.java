/*
 * Checks three user-interface pieces. An animator end listener finishes a window-insets animation
 * and notifies the view callbacks below a root. A restart lambda re-runs a composable renderer,
 * chosen by a byte kind, with adjusted change flags. Modifier elements create and update their
 * nodes and compare by their fields. Views run under Robolectric, while the composer and the
 * elements are plain objects.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;

import com.antigraviti.voip_flutter.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UiFragmentsTest {

    @Test
    public void animationEndSetsFractionOneThenCallsEndDownTheTree() {
        FrameLayout root = new FrameLayout(RuntimeEnvironment.getApplication());
        View child = new View(root.getContext());
        root.addView(child);
        List<Float> ended = new ArrayList<>();
        // The callback is stored on the child under the library's tag key, so the listener has to
        // go down from the root to reach it.
        child.setTag(R.id.insets_animation_callback, new WindowInsetsAnimationCompat.Callback(WindowInsetsAnimationCompat.Callback.DISPATCH_MODE_STOP) {
            @Override
            public WindowInsetsCompat onProgress(WindowInsetsCompat insets, List<WindowInsetsAnimationCompat> running) {
                return insets;
            }

            @Override
            public void onEnd(WindowInsetsAnimationCompat animation) {
                ended.add(animation.getFraction());
            }
        });
        // A new animation has not reached fraction 1, so the recorded 1.0 can only come from the
        // listener.
        WindowInsetsAnimationCompat animation = new WindowInsetsAnimationCompat(WindowInsetsCompat.Type.ime(), null, 200);

        // The listener accepts a null animator here.
        new AnimationEndListener(new InsetsAnimationState(animation), root).onAnimationEnd(null);

        assertEquals(List.of(1.0f), ended);
    }

    @Test
    public void recomposeReinvokesTheRendererOfItsKindWithAdjustedFlags() {
        Composer composer = new Composer();
        for (byte kind = 0; kind < 2; kind++) {
            // 0x20 is "changed" in the second slot: it becomes "same" (0x10), plus the forced bit 1
            new RecomposeFunction(null, null, true, null, null, null, 0x20, kind).invoke(composer, 0);
            // Invoking the lambda registers a new restart lambda on the composer, which the test
            // reads back.
            RecomposeFunction again = (RecomposeFunction) composer.restartScope;
            // The kind is carried over, so the same renderer runs on the next recomposition.
            assertEquals(kind, again.kind);
            assertEquals(0x11, again.changed);
        }
    }

    @Test
    public void modifierElementsCreateAndUpdateTheirNodesAndCompareByValue() {
        WeightNode weight = (WeightNode) new SizeFlagElement(2f, true).create();
        assertEquals(2f, weight.weight, 0f);
        assertTrue(weight.fill);
        // update rewrites the existing node in place; it does not create a new one.
        new SizeFlagElement(1f, false).update(weight);
        assertEquals(1f, weight.weight, 0f);
        assertFalse(weight.fill);
        assertEquals(new SizeFlagElement(1f, false), new SizeFlagElement(1f, false));
        assertEquals(new SizeFlagElement(1f, false).hashCode(), new SizeFlagElement(1f, false).hashCode());
        // Equality and hash follow both the weight and the fill flag.
        assertNotEquals(new SizeFlagElement(1f, false), new SizeFlagElement(1f, true));

        NodeSource a = new NodeSource() { };
        NodeSource b = new NodeSource() { };
        SourceNode node = (SourceNode) new NodeFactory(a).create();
        assertSame(a, node.source);
        // update swaps the source on the existing node.
        new NodeFactory(b).update(node);
        assertSame(b, node.source);
        assertEquals(new NodeFactory(a), new NodeFactory(a));
        // Factories are equal only when they hold the same source.
        assertNotEquals(new NodeFactory(a), new NodeFactory(b));
    }
}
