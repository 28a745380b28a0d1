// Stand-in for the Chromium support-library boundary interface of the same name (androidx.webkit is not used).
package org.chromium.support_lib_boundary;

import java.util.Set;
import java.util.concurrent.Executor;

public interface WebViewStartUpConfigBoundaryInterface {
    Executor getBackgroundExecutor();

    boolean shouldRunUiThreadStartUpTasks();

    Set<String> getProfileNamesToLoad();
}
