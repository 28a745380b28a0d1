// Stand-in for the Chromium support-library boundary interface of the same name (androidx.webkit is not used).
package org.chromium.support_lib_boundary;

public interface JsReplyProxyBoundaryInterface extends IsomorphicObjectBoundaryInterface {
    void postMessage(String message);
}
