// Part of the backend stand-in (see Backend.kt): the finance endpoints.
package cn.lanvavik.app.backend

object FinanceRoutes : Area {
    override fun register(b: Backend) {}

    override fun reset() {}
}
