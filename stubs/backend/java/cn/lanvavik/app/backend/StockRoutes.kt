// Part of the backend stand-in (see Backend.kt): watch lists, market data, company search and videos.
package cn.lanvavik.app.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse

object StockRoutes : Area {
    /** The watch list of each user id: company ids in the order added. */
    private val optional = hashMapOf<String, MutableList<String>>()

    /** Test hook: the types whose next data/stocks request fails (HTTP 500). */
    val failing = mutableSetOf<String>()

    /** The columns of each stock list type: "label:company key" pairs. */
    private val columns = mapOf(
            "neeq_list" to "名称:name,代码:code,最新价:price,涨跌幅:zdf",
            "financial_ranking" to "名称:name,最新价:price,涨跌额:zde",
            "make_market_notify" to "名称:name,代码:code,涨跌幅:zdf",
            "neeq_putup" to "名称:name,代码:code,全称:full_name",
            "neeq_bonuses" to "名称:name,代码:code,最新价:price",
            "neeq_seo" to "名称:name,代码:code,涨跌额:zde",
            "regional_plates" to "名称:name,全称:full_name",
            "apply_plates" to "名称:name,全称:full_name")

    private fun companies() = Backend.seed("companies").asJsonArray.map { it.asJsonObject }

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
        b.route("GET", "data/home") { Backend.seed("datahome") }
        b.route("GET", "data/stocks") { c ->
            val type = c.need("type")
            val cols = columns[type]?.split(',')?.map { it.split(':') } ?: throw BackendError(Backend.BAD_REQUEST, "no type $type")
            if (failing.remove(type)) return@route MockResponse().setResponseCode(500)
            val list = JsonArray()
            companies().forEach { co ->
                list.add(stockJson(co).apply {
                    add("fields", JsonArray().apply { cols.forEach { (n, k) -> add(JsonObject().apply { addProperty("name", n); addProperty("value", co[k].asString) }) } })
                })
            }
            JsonObject().apply { add("list", list) }
        }
        b.route("GET", "companies/search") { c ->
            val q = c.need("q").lowercase()
            val sections = Backend.seed("sections").asJsonArray
            companies().filter { co -> listOf("name", "code", "pinyin").any { co[it].asString.lowercase().contains(q) } }.map { co ->
                JsonObject().apply {
                    add("company", JsonObject().apply {
                        listOf("id", "name", "full_name", "code").forEach { addProperty(it, co[it].asString) }
                        add("category", sections.first { it.asJsonObject["id"] == co["section_id"] })
                    })
                    addProperty("pinyin", co["pinyin"].asString)
                }
            }
        }
        b.route("GET", "videos/{id}") { c ->
            Backend.seed("videos").asJsonArray.map { it.asJsonObject }
                    .firstOrNull { it["id"].asString == c.path("id") && it["type"].asString == c.need("type") }
                    ?.let { v -> JsonObject().apply { addProperty("id", v["id"].asString); addProperty("title", v["title"].asString); addProperty("url", Backend.url + v["url"].asString) } }
                    ?: throw BackendError(Backend.NOT_FOUND, "no such video")
        }
    }

    override fun reset() {
        optional.clear()
        failing.clear()
    }
}
