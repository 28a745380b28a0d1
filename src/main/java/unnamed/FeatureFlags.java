/*
 * Names a start-up feature and asks the current bridge whether it supports that feature.
 */
package unnamed;

/** WebView start-up features, each on only when the WebView's glue supports it. */
public final class FeatureFlags {
    public static final FeatureFlags directMode = new FeatureFlags("directMode");
    public static final FeatureFlags callbackMode = new FeatureFlags("callbackMode");
    public final String feature;

    public FeatureFlags(String feature) {
        this.feature = feature;
    }

    public boolean isEnabled() {
        StartUpBridge bridge = Bridges.current;
        // When no bridge is set yet, every feature reads as off.
        return bridge != null && bridge.supports(feature);
    }
}
