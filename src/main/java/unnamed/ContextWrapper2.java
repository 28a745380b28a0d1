/*
 * Wraps a ContextHolder as its base context.
 */
package unnamed;

import android.content.ContextWrapper;

public class ContextWrapper2 extends ContextWrapper {
    public ContextWrapper2(ContextHolder holder) {
        super(holder);
    }
}
