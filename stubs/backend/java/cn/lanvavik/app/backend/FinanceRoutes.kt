// Part of the backend stand-in (see Backend.kt): the finance endpoints (news, authors, their companies, subscriptions);
// each author is an account too.
package cn.lanvavik.app.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject

object FinanceRoutes : Area {
    /** The news, seeded from news.json; a test may add more. */
    val news = mutableListOf<JsonObject>()

    private fun seedList(name: String) = Backend.seed(name).asJsonArray.map { it.asJsonObject }

    /** The items of 1-based page [page], [per] a page, newest first. */
    private fun page(items: List<JsonObject>, page: Int, per: Int) =
            JsonArray().apply { items.sortedByDescending { it["created_at"].asLong }.drop((page - 1) * per).take(per).forEach { add(it) } }

    private fun author(c: Call) = seedList("authors").firstOrNull { it["id"].asString == c.path("id") }
            ?: throw BackendError(Backend.NOT_FOUND, "作者不存在")

    override fun register(b: Backend) {
        b.route("GET", "news") { c ->
            val cat = c.query("category_id")
            page(news.filter { cat == null || it["category_id"].asString == cat }, c.need("page").toInt(), c.need("per").toInt())
        }
        b.route("GET", "authors/{id}") { c ->
            val a = author(c)
            val own = news.filter { it["auth_id"].asString == a["id"].asString }
            a.deepCopy().apply {
                addProperty("all_articles", own.size.toString())
                addProperty("com_count", a["companies"].asJsonArray.size().toString())
                add("articles", page(own, c.need("page").toInt(), c.need("count").toInt()))
                addProperty("is_me_follow", c.user?.follows("author")?.contains(a["id"].asString) == true)
                remove("companies")
            }
        }
        b.route("GET", "authors/{id}/companies") { c ->
            val ids = author(c)["companies"].asJsonArray.map { it.asString }
            val sections = seedList("sections")
            seedList("companies").filter { it["id"].asString in ids }.map { co ->
                JsonObject().apply {
                    listOf("id", "name", "full_name", "code").forEach { add(it, co[it]) }
                    add("category", sections.first { it["id"] == co["section_id"] })
                }
            }
        }
        b.route("POST", "authors/{id}/subscribe") { c ->
            if (!c.requireUser().follows("author").add(author(c)["id"].asString)) throw BackendError(Backend.BAD_REQUEST, "已订阅")
            "ok"
        }
        b.route("DELETE", "authors/{id}/subscribe") { c ->
            if (!c.requireUser().follows("author").remove(author(c)["id"].asString)) throw BackendError(Backend.NOT_FOUND, "未订阅")
            "ok"
        }
    }

    override fun reset() {
        news.clear()
        news += seedList("news")
        // Each author is an account too, so that the author can be messaged.
        for (a in seedList("authors")) Backend.accounts[a["id"].asString] = Account(a["id"].asString, null, null).apply {
            nickname = a["realname"].asString; realname = nickname; avatar = a["avatar"].asString
            position = a["position"].asString; identified = a["is_identified"].asBoolean
        }
    }
}
