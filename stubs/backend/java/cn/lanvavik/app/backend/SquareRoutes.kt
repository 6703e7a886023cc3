// Part of the backend stand-in (see Backend.kt): the square endpoints.
package cn.lanvavik.app.backend

object SquareRoutes : Area {
    override fun register(b: Backend) {}

    override fun reset() {}
}
