/*
 * Builds the list of proxies to try for an address once, at construction, and reports that choice
 * to the event listener before and after. It then tracks a cursor into that list and a list of
 * routes set aside as rejected. Selection walks one batch of routes in order. hasNext stays true
 * while untried proxies remain or rejected routes are waiting.
 */
package app.network.route

import app.util.AppUtils
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.NoSuchElementException
import okhttp3.Address
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.Route
import okhttp3.internal.immutableListOf
import okhttp3.internal.toImmutableList
import okhttp3.internal.connection.RouteDatabase

class RouteSelector(
    val address: Address,
    val routeDatabase: RouteDatabase,
    val call: Call,
    val eventListener: EventListener
) {
    var proxies: List<Proxy> = emptyList()
    var nextProxyIndex: Int = 0
    var inetSocketAddresses: List<InetSocketAddress> = emptyList()
    val rejectedRoutes = mutableListOf<Route>()

    init {
        val url = address.url
        val proxy = address.proxy

        eventListener.proxySelectStart(call, url)

        // An explicit proxy on the address always wins. Otherwise, a URL with no host, or a
        // selector that returns null or an empty list, falls back to a single direct connection,
        // so the list is never empty.
        val proxies = if (proxy != null) {
            AppUtils.listOf(proxy)
        } else {
            val uri = url.toUri()
            if (uri.host == null) {
                immutableListOf(Proxy.NO_PROXY)
            } else {
                val selected = address.proxySelector.select(uri)
                if (selected.isNullOrEmpty()) {
                    immutableListOf(Proxy.NO_PROXY)
                } else {
                    selected.toImmutableList()
                }
            }
        }

        this.proxies = proxies
        this.nextProxyIndex = 0

        eventListener.proxySelectEnd(call, url, proxies)
    }

    fun hasNext(): Boolean = hasNextProxy() || rejectedRoutes.isNotEmpty()

    fun hasNextProxy(): Boolean = nextProxyIndex < proxies.size

    class Selection(val routes: List<Route>) {
        var nextRouteIndex = 0

        fun hasNext(): Boolean = nextRouteIndex < routes.size

        fun next(): Route {
            if (!hasNext()) throw NoSuchElementException()
            // The post-increment returns the current route and then advances, so with two routes
            // the calls yield index 0, then 1, and the third call throws.
            return routes[nextRouteIndex++]
        }
    }
}
