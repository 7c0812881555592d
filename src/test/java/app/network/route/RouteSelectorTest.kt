/*
 * Tests RouteSelector's proxy choice and its event reporting, the Selection iterator over resolved
 * routes, and how RouteException gathers repeated connect failures; each selector is built on a
 * fake ProxySelector that answers a fixed list, or null.
 */
package app.network.route

import okhttp3.Address
import okhttp3.Call
import okhttp3.Dns
import okhttp3.EventListener
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Route
import okhttp3.internal.connection.RouteDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import javax.net.SocketFactory

@RunWith(RobolectricTestRunner::class)
class RouteSelectorTest {
    /**
     * Collects proxySelectStart and proxySelectEnd text in order so the tests can check what was
     * reported.
     */
    private val events = mutableListOf<String>()
    private val listener = object : EventListener() {
        override fun proxySelectStart(call: Call, url: HttpUrl) {
            events += "start $url"
        }

        override fun proxySelectEnd(call: Call, url: HttpUrl, proxies: List<Proxy>) {
            events += "end $proxies"
        }
    }
    /**
     * Only passed to the listener; never executed.
     */
    private val call = OkHttpClient().newCall(Request.Builder().url("http://example.test/").build())
    private val proxy = Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("proxy.test", 8080))

    /**
     * proxy is the address's fixed proxy, null for none; selected is what the fake ProxySelector
     * returns for any URI.
     */
    private fun selectorOf(proxy: Proxy?, selected: List<Proxy>?): RouteSelector {
        val proxySelector = object : ProxySelector() {
            override fun select(uri: URI) = selected
            override fun connectFailed(uri: URI, sa: SocketAddress, ioe: IOException) {}
        }
        // Plain http: no SSL factory, hostname verifier or pinner, HTTP/1.1 only.
        val address = Address(
            "example.test", 80, Dns.SYSTEM, SocketFactory.getDefault(), null, null, null,
            okhttp3.Authenticator.NONE, proxy, listOf(Protocol.HTTP_1_1), emptyList(), proxySelector
        )
        return RouteSelector(address, RouteDatabase(), call, listener)
    }

    @Test
    fun proxiesComeFromAddressThenSelectorElseDirect() {
        // A fixed proxy wins over the selector's answer; with none, the selector's list is used,
        // and an empty list falls back to a direct connection.
        assertEquals(listOf(proxy), selectorOf(proxy, listOf(Proxy.NO_PROXY)).proxies)
        assertEquals(listOf(proxy), selectorOf(null, listOf(proxy)).proxies)
        val direct = selectorOf(null, emptyList())
        assertEquals(listOf(Proxy.NO_PROXY), direct.proxies)
        assertTrue(direct.hasNext())
        // Proxy.NO_PROXY prints as DIRECT, so the direct selector's end event is the last logged.
        assertEquals(listOf("start http://example.test/", "end [$proxy]"), events.take(2))
        assertEquals("end [DIRECT]", events.last())
    }

    @Test
    fun emptySelectionThrowsAfterItsRoutes() {
        val selector = selectorOf(null, null)
        // Skipping past every proxy leaves no routes, so hasNext is false.
        selector.nextProxyIndex = selector.proxies.size
        assertFalse(selector.hasNext())
        val route = Route(selector.address, Proxy.NO_PROXY, InetSocketAddress.createUnresolved("example.test", 80))
        val selection = RouteSelector.Selection(listOf(route))
        assertSame(route, selection.next())
        assertFalse(selection.hasNext())
        // Reading past the last route throws NoSuchElementException.
        assertTrue(runCatching { selection.next() }.exceptionOrNull() is NoSuchElementException)
        assertFalse(RouteSelector.Selection(emptyList()).hasNext())
    }

    @Test
    fun routeExceptionKeepsFirstAndLast() {
        val first = IOException("first")
        val e = RouteException(first)
        val (second, third) = IOException("second") to IOException("third")
        e.addConnectException(second)
        e.addConnectException(third)
        assertSame(first, e.firstConnectException)
        assertSame(third, e.lastConnectException)
        // Later failures are attached to the first as suppressed, in order, while
        // lastConnectException tracks the newest.
        assertEquals(listOf(second, third), first.suppressed.toList())
    }
}
