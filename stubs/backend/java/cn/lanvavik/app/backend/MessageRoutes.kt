// Part of the backend stand-in (see Backend.kt): square notices, chat messages and conversations, the users a user
// follows (users/me-follows) and the answers to identification requests sent in chat (identification/pass-other-apply).
package cn.lanvavik.app.backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

object MessageRoutes : Area {
    class Msg(val id: Int, val from: String, val to: String, val type: Int, val body: JsonElement, val source: Int = 20,
              val createdAt: Long = System.currentTimeMillis() / 1000) {
        var unread = true
    }

    /** A square notice to [owner]: [users] did [action] ("赞了你的帖子") to a post with [content]. */
    class Notice(val id: Int, val owner: String, val users: List<String>, val action: String, val content: String, val source: Int) {
        val createdAt = System.currentTimeMillis() / 1000
        var read = false
    }

    val messages = mutableListOf<Msg>()
    val notices = mutableListOf<Notice>()
    /** The answers given, as "user_id message_id identification_id do_action". */
    val answers = mutableListOf<String>()
    private var lastId = 0

    override fun reset() {
        messages.clear(); notices.clear(); answers.clear(); lastId = 0
    }

    /** A notice to owner, as when others like, comment on or forward the owner's post or follow the owner; returns its id. */
    fun notice(owner: String, users: List<String>, action: String, content: String, source: Int = 3) =
            if (owner in users) "" else synchronized(Backend) { Notice(++lastId, owner, users, action, content, source).also { notices += it }.id.toString() }

    /** Test helper: a chat message as if from sent it (an identification request is msg_type 4); returns its id. */
    fun message(from: String, to: String, type: Int, body: String) =
            synchronized(Backend) { add(from, to, type, JsonParser().parse(body)).id.toString() }

    private fun notFound(): Nothing = throw BackendError(Backend.NOT_FOUND, "not found")

    private fun seed(name: String, id: String?) = Backend.seed(name).asJsonArray.map { it.asJsonObject }
            .firstOrNull { it["id"].asString == id } ?: notFound()

    private fun JsonObject.fill(from: JsonObject, vararg keys: Pair<String, String>) = keys.forEach { (k, s) ->
        addProperty(k, from[s]?.takeUnless { it.isJsonNull }?.asString?.ifEmpty { null })
    }

    /** Stores a message; cards, companies and news are completed from their ids. */
    private fun add(from: String, to: String, type: Int, body: JsonElement): Msg {
        Backend.user(to) ?: notFound()
        if (body is JsonObject) when (type) {
            3 -> Backend.userJson(Backend.user(body["user_id"]?.asString ?: "") ?: notFound(), null).let {
                body.fill(it, "avatar" to "avatar", "realname" to "realname", "nickname" to "nickname",
                        "company_name" to "company_name", "position" to "position")
                if (body["user_from"] == null) body.addProperty("user_from", it["user_from"].asString)
            }
            5 -> body.fill(FinanceRoutes.news.firstOrNull { it["id"].asString == body["id"]?.asString } ?: notFound(), "title" to "title", "banner" to "image", "summary" to "summary")
            6 -> body.fill(seed("companies", body["id"]?.asString), "name" to "name", "code" to "code", "newest" to "price",
                    "pchg" to "zdf", "chg" to "zde", "logo" to "logo")
        }
        return Msg(++lastId, from, to, type, body).also { messages += it }
    }

    private fun json(m: Msg) = JsonObject().apply {
        val f = Backend.user(m.from)
        addProperty("id", m.id.toString())
        addProperty("f_id", m.from)
        addProperty("f_nickname", f?.nickname)
        addProperty("f_user_type", f?.userFrom)
        addProperty("t_id", m.to)
        addProperty("un_read", if (m.unread) 1 else 0)
        addProperty("created_at", m.createdAt)
        addProperty("notification_type", m.source)
        addProperty("msg_type", m.type)
        add("body", m.body)
    }

    override fun register(b: Backend) {
        b.route("GET", "actions") { c ->
            val u = c.requireUser()
            notices.filter { it.owner == u.id }.reversed().map { n ->
                val users = n.users.mapNotNull { b.user(it) }
                JsonObject().apply {
                    add("users", JsonArray().apply { users.forEach { add(b.userJson(it, u)) } })
                    addProperty("action", n.action)
                    addProperty("content", n.content)
                    addProperty("created_at", n.createdAt)
                    addProperty("avatar", users.firstOrNull()?.avatar)
                    add("ids", JsonArray().apply { add(n.id.toString()) })
                }
            }
        }
        b.route("PUT", "actions/read") { c ->
            val u = c.requireUser()
            val ids = c.fields("ids")
            notices.filter { it.owner == u.id && it.id.toString() in ids }.forEach { it.read = true }
            "ok"
        }
        b.route("GET", "messages/contacts") { c ->
            val u = c.requireUser()
            messages.filter { it.from == u.id || it.to == u.id }.groupBy { if (it.from == u.id) it.to else it.from }
                    .entries.sortedByDescending { it.value.last().id }.map { (other, ms) ->
                        val last = ms.last()
                        val o = b.user(other)!!
                        JsonObject().apply {
                            addProperty("f_id", last.from)
                            addProperty("t_id", last.to)
                            addProperty("f_user_type", b.user(last.from)?.userFrom)
                            addProperty("t_user_type", b.user(last.to)?.userFrom)
                            addProperty("nickname", o.nickname)
                            addProperty("avatar", o.avatar)
                            addProperty("un_read_count", ms.count { it.to == u.id && it.unread })
                            addProperty("created_at", last.createdAt)
                            addProperty("msg_type", last.type)
                            add("body", last.body)
                            addProperty("is_identified", o.identified)
                            addProperty("user_id", other) // the contact
                        }
                    }
        }
        b.route("GET", "messages") { c ->
            val u = c.requireUser()
            val pair = setOf(u.id, c.need("user_id"))
            val before = c.query("last_id")?.toIntOrNull() ?: Int.MAX_VALUE
            messages.filter { setOf(it.from, it.to) == pair && it.id < before }.reversed().take(c.query("limit")?.toInt() ?: 20)
                    .onEach { if (it.to == u.id) it.unread = false }.map(::json)
        }
        b.route("POST", "messages") { c ->
            json(add(c.requireUser().id, c.need("to_id"), c.need("msg_type").toInt(), JsonParser().parse(c.need("body"))))
        }
        b.route("GET", "messages/new") { c ->
            val u = c.requireUser()
            val after = c.query("last_id")?.toIntOrNull() ?: 0
            (messages.filter { it.to == u.id && it.unread && it.id > after } + notices.filter { it.owner == u.id && !it.read && it.id > after }
                    .map { Msg(it.id, it.users.first(), u.id, 1, JsonObject().apply { addProperty("text", it.action) }, it.source, it.createdAt) })
                    .sortedBy { it.id }.map(::json)
        }
        b.route("GET", "users/me-follows") { c ->
            val a = b.user(c.need("user_id")) ?: notFound()
            val per = c.query("per")?.toInt() ?: 20
            val page = c.query("page")?.toInt() ?: 1
            mapOf("users" to a.follows(c.query("type") ?: "investor").drop((page - 1) * per).take(per)
                    .mapNotNull { b.user(it) }.map { b.userJson(it, c.user) })
        }
        b.route("POST", "identification/pass-other-apply") { c ->
            val u = c.requireUser()
            val m = messages.firstOrNull { it.id.toString() == c.need("message_id") && it.to == u.id && it.type == 4 } ?: notFound()
            val action = c.need("do_action")
            (m.body as JsonObject).addProperty("status", if (action == "1") 1 else 2)
            answers += "${c.need("user_id")} ${m.id} ${c.need("identification_id")} $action"
            "ok"
        }
    }
}
