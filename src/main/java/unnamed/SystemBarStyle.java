/*
 * Keeps a light and a dark scrim colour. scrim asks detectDarkMode on every call, so the answer
 * follows whichever Resources is passed.
 */
package unnamed;

import android.content.res.Resources;

/** A system bar's scrim for light and dark content; detectDarkMode tells which applies. */
public final class SystemBarStyle {
    public final int lightScrim;
    public final int darkScrim;
    public final int nightMode;
    public final BarStyleLambda detectDarkMode;

    public SystemBarStyle(int lightScrim, int darkScrim, int nightMode, BarStyleLambda detectDarkMode) {
        this.lightScrim = lightScrim;
        this.darkScrim = darkScrim;
        this.nightMode = nightMode;
        this.detectDarkMode = detectDarkMode;
    }

    public boolean isDark(Resources resources) {
        return detectDarkMode.test(resources);
    }

    public int scrim(Resources resources) {
        return isDark(resources) ? darkScrim : lightScrim;
    }
}
