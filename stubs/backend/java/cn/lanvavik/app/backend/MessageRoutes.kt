// Part of the backend stand-in (see Backend.kt): the message endpoints.
package cn.lanvavik.app.backend

object MessageRoutes : Area {
    override fun register(b: Backend) {}

    override fun reset() {}
}
