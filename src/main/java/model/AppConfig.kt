/*
 * Server-sent settings for the app, and ImageResult, the outcome of a photo job.
 */
package model

/** The app configuration the server hands out. */
class AppConfig(
    val attribute: Attribute = Attribute(),
    val app: App = App(),
    val hidden: Boolean = false,
    val trials: List<String> = emptyList()
) {
    class Attribute(val open: Boolean = false, val timeout: Long = 0, val vip: Boolean = false)

    class App(
        val email: String = "",
        val customerService: String = "",
        val vipChecked: Boolean = false,
        val secOpen: Boolean = false
    )
}

/**
 * HairPaintPresenter sets a null errorCode on success and an empty imageUrl with a non-null code
 * on failure.
 */
class ImageResult(val imageUrl: String?, val errorCode: String?)
