/*
 * Every thread it makes shares one fixed name and inherits its daemon status from the creating
 * thread.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

/** Names the WebView start-up thread. */
public final class NamedThreadFactory implements ThreadFactory {
    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, "DorrezoStartup");
    }
}
