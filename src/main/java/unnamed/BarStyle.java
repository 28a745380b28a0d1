package unnamed;

/**
 * How a system bar is drawn edge to edge: its scrim in light and dark mode, the night mode it
 * follows (2: always dark) and whether its icons are then drawn light.
 */
public final class BarStyle {
    public final int lightScrim;
    public final int darkScrim;
    public final int nightMode;
    public final BarStyleLambda detectDarkMode;

    public BarStyle(int lightScrim, int darkScrim, int nightMode, BarStyleLambda detectDarkMode) {
        this.lightScrim = lightScrim;
        this.darkScrim = darkScrim;
        this.nightMode = nightMode;
        this.detectDarkMode = detectDarkMode;
    }
}
