// Part of the backend stand-in (see Backend.kt): watch lists, market data, company search and videos.
package cn.lanvavik.app.backend

import com.google.gson.JsonObject

object StockRoutes : Area {
    /** The watch list of each user id: company ids in the order added. */
    private val optional = hashMapOf<String, MutableList<String>>()

    fun company(id: String): JsonObject? = Backend.seed("companies").asJsonArray.map { it.asJsonObject }.firstOrNull { it["id"].asString == id }

    /** A company as a row of a stock list (the app's Stock). */
    fun stockJson(c: JsonObject) = JsonObject().apply {
        addProperty("company_id", c["id"].asString)
        addProperty("name", c["name"].asString)
        addProperty("company_code", c["code"].asString)
        addProperty("price", c["price"].asString)
        addProperty("zdf", c["zdf"].asString)
    }

    override fun register(b: Backend) {
        b.route("GET", "optional-stocks") { c -> optional[c.requireUser().id].orEmpty().mapNotNull { company(it) }.map { stockJson(it) } }
        b.route("POST", "optional-stocks") { c ->
            val list = optional.getOrPut(c.requireUser().id) { mutableListOf() }
            c.fields("company_ids").forEach {
                if (company(it) == null) throw BackendError(Backend.NOT_FOUND, "no company $it")
                if (it !in list) list += it
            }
            "ok"
        }
        b.route("DELETE", "optional-stocks/{id}") { c ->
            if (optional[c.requireUser().id]?.remove(c.path("id")) != true) throw BackendError(Backend.NOT_FOUND, "not in the watch list")
            "ok"
        }
        b.route("GET", "videos/{id}") { c ->
            Backend.seed("videos").asJsonArray.map { it.asJsonObject }
                    .firstOrNull { it["id"].asString == c.path("id") && it["type"].asString == c.need("type") }
                    ?.let { v -> JsonObject().apply { addProperty("id", v["id"].asString); addProperty("title", v["title"].asString); addProperty("url", Backend.url + v["url"].asString) } }
                    ?: throw BackendError(Backend.NOT_FOUND, "no such video")
        }
    }

    override fun reset() = optional.clear()
}
