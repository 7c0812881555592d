package testing

import android.os.Looper
import backend.BackendServer
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import java.nio.file.Paths

/** Tests run against the backend stand-in, started once and named by the app.baseUrl setting. */
abstract class AppTest {
    @Before
    fun startBackend() {
        server
    }

    /** Runs the main looper until the condition holds: network answers arrive from other threads. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.nanoTime() + 15_000_000_000L
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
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
