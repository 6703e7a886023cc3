// Part of the backend stand-in (see Backend.kt): the square endpoints (posts, likes, comments, reports, forwards),
// investor search, friend suggestions and the sections with their companies.
package cn.lanvavik.app.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject

object SquareRoutes : Area {
    class Post(val id: Int, val author: String, val content: String, val parent: Post?, val created: Long) {
        val likers = linkedSetOf<String>()
        val comments = mutableListOf<Pair<String, String>>()
        val reports = mutableListOf<String>()
    }

    val posts = mutableListOf<Post>()

    override fun reset() = posts.clear()

    /** Test helper: a post by userId (a forward of parentId if given), liked by likers; returns its id. */
    fun addPost(userId: String, content: String, parentId: String? = null, vararg likers: String): String = synchronized(Backend) {
        val p = Post(posts.size + 1, userId, content, parentId?.let { post(it) }, System.currentTimeMillis() / 1000)
        p.likers += likers
        posts += p
        p.id.toString()
    }

    fun post(id: String) = posts.firstOrNull { it.id.toString() == id } ?: throw BackendError(Backend.NOT_FOUND, "动态不存在")

    private fun forwards(p: Post) = posts.count { it.parent === p }
    private fun hot(p: Post) = p.likers.size + p.comments.size + forwards(p)

    private fun json(p: Post, viewer: Account?): JsonObject = JsonObject().apply {
        val chain = generateSequence(p.parent) { it.parent }.toList()
        addProperty("id", p.id.toString())
        addProperty("user_id", p.author)
        addProperty("twitter_type", if (p.parent == null) "1" else "2")
        addProperty("hot", hot(p).toString())
        addProperty("parent_id", p.parent?.id?.toString() ?: "")
        addProperty("content", p.content)
        addProperty("status", "1")
        addProperty("created_at", p.created.toString())
        addProperty("liked_count", p.likers.size)
        addProperty("comments_count", p.comments.size)
        addProperty("forward_count", forwards(p))
        addProperty("is_me_liked", viewer != null && viewer.id in p.likers)
        add("also_liked_users", users(p.likers.mapNotNull { Backend.user(it) }, viewer))
        add("user", Backend.userJson(Backend.user(p.author)!!, viewer))
        add("parent_twitter", chain.lastOrNull()?.let { json(it, viewer) })
        add("brother_twitters", JsonArray().apply { chain.dropLast(1).forEach { add(json(it, viewer)) } })
    }

    /** A square notice to the post's author that the caller did [action] (notification_type [source]). */
    private fun notice(p: Post, c: Call, action: String, source: Int) = MessageRoutes.notice(p.author, listOf(c.requireUser().id), action, p.content, source)

    private fun users(list: List<Account>, viewer: Account?) = JsonArray().apply { list.forEach { add(Backend.userJson(it, viewer)) } }

    private fun wrap(key: String, list: List<Account>, viewer: Account?) = JsonObject().apply { add(key, users(list, viewer)) }

    override fun register(b: Backend) {
        b.route("GET", "twitters") { c ->
            val hot = c.query("order_type") == "hot"
            val lastId = c.query("last_id")?.toIntOrNull()
            val lastHot = c.query("last_hot")?.toIntOrNull() ?: Int.MAX_VALUE
            val sorted = if (hot) posts.sortedWith(compareBy<Post>({ -hot(it) }, { -it.id })) else posts.sortedBy { -it.id }
            val page = sorted.filter {
                lastId == null || if (hot) hot(it) < lastHot || hot(it) == lastHot && it.id < lastId else it.id < lastId
            }.take(c.query("limit")?.toIntOrNull() ?: 10)
            val newCount = if (c.query("pull_down") == "true") posts.count { lastId == null || it.id > lastId } else 0
            JsonObject().apply {
                addProperty("new_count", newCount.toString())
                add("twitters", JsonArray().apply { page.forEach { add(json(it, c.user)) } })
            }
        }
        b.route("POST", "twitters") { c ->
            val id = addPost(c.requireUser().id, c.need("twitter[content]"), c.field("twitter[parent_id]")?.takeIf { it.isNotEmpty() })
            post(id).parent?.let { notice(it, c, "转发了你的帖子", 1) }
            json(post(id), c.user)
        }
        b.route("POST", "twitters/{id}/like") { c -> post(c.path("id")).let { it.likers += c.requireUser().id; notice(it, c, "赞了你的帖子", 3) }; null }
        b.route("DELETE", "twitters/{id}/unlike") { c -> post(c.path("id")).likers -= c.requireUser().id; null }
        b.route("POST", "twitters/{id}/twitter_comments") { c ->
            val p = post(c.path("id"))
            p.comments += c.requireUser().id to c.need("twitter_comment[content]")
            notice(p, c, "评论了你的帖子", 2)
            json(p, c.user)
        }
        b.route("POST", "twitters/{id}/accuse") { c -> post(c.path("id")).reports += c.requireUser().id; null }
        b.route("GET", "orgs/0/members-for-twitter") { c ->
            val q = c.query("q").orEmpty()
            val per = c.query("per_page")?.toIntOrNull() ?: 20
            val page = c.query("page")?.toIntOrNull() ?: 1
            val found = b.users.filter { u ->
                (u.identified || c.query("all_user") == "true") &&
                        listOf(u.realname, u.nickname, u.companyName.orEmpty()).any { it.contains(q) }
            }
            wrap("users", found.drop((page - 1) * per).take(per), c.user)
        }
        b.route("GET", "contacts/discover-friends") { c ->
            val me = c.requireUser()
            wrap("users", b.users.filter { it !== me && it.id !in me.follows() }, me)
        }
        b.route("GET", "contacts/planar-connection") { c ->
            val me = c.requireUser()
            val ids = me.follows().flatMap { b.user(it)?.follows().orEmpty() }.toSet() - me.id
            users(ids.mapNotNull { b.user(it) }, me)
        }
        b.route("GET", "sections") { JsonObject().apply { add("sections", b.seed("sections")) } }
        b.route("GET", "sections/{id}/companies-for-twitter") { c ->
            val per = c.query("per")?.toIntOrNull() ?: 20
            val page = c.query("page")?.toIntOrNull() ?: 1
            val all = b.seed("companies").asJsonArray.map { it.asJsonObject }.filter {
                it["section_id"].asString == c.path("id") && it["name"].asString.contains(c.query("q").orEmpty())
            }
            JsonObject().apply { add("companies", JsonArray().apply { all.drop((page - 1) * per).take(per).forEach { add(it) } }) }
        }
    }
}
