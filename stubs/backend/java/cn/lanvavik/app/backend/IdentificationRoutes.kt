// Part of the backend stand-in (see Backend.kt): the identification endpoints.
package cn.lanvavik.app.backend

object IdentificationRoutes : Area {
    override fun register(b: Backend) {}

    override fun reset() {}
}
