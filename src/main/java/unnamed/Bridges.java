package unnamed;

public final class Bridges {
    /** The glue of the installed WebView; none here (androidx.webkit is not used). */
    public static StartUpBridge current;
}
