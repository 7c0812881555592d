/*
 * Base class for the Robolectric tests. Its constructor touches the lazy server, so the backend is
 * running and app.baseUrl is set before any subclass property, such as a built activity, is
 * initialized.
 */
package testing

import android.os.Looper
import backend.BackendServer
import org.robolectric.Shadows.shadowOf
import java.nio.file.Paths

/** Tests run against the backend stand-in, started once and named by the app.baseUrl setting. */
abstract class AppTest {
    init {
        server
    }

    /** Runs the main looper, 20 ms of its clock at a time, until the condition holds: answers come from other threads. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.nanoTime() + 15_000_000_000L
        while (true) {
            // Advances the looper's clock and runs what falls due; the real sleep below gives
            // background threads time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            if (condition()) return
            check(System.nanoTime() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    companion object {
        val server: BackendServer by lazy {
            BackendServer.start(0, Paths.get("stubs/server/data")).also { System.setProperty("app.baseUrl", it.baseUrl()) }
        }
    }
}
