// Part of the backend stand-in (see Backend.kt): the stock endpoints.
package cn.lanvavik.app.backend

object StockRoutes : Area {
    override fun register(b: Backend) {}

    override fun reset() {}
}
