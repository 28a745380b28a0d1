package unnamed

/** The one server setting: system property `dorrezo.apiBase`, else https://voip.example. */
object AppConfig {
    @JvmField
    var apiBase: String = (System.getProperty("dorrezo.apiBase") ?: "https://voip.example").trimEnd('/')

    /** The app page that the WebView shows. */
    @JvmField
    val defaultUrl = "https://voip.example/app"
}
