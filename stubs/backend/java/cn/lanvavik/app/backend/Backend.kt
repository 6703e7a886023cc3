// Stands in for the app's REST backend, which cannot be had: an in-memory server on 127.0.0.1 (MockWebServer)
// answering the endpoints of the app's Retrofit interfaces as {"code":0,"msg":null,"data":…}, with state computed
// from the requests. The core keeps the accounts; each area registers its routes in its own file, listed in `areas`.
package cn.lanvavik.app.backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.io.File
import java.net.InetAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.logging.Level
import java.util.logging.Logger

/** An error answer: a non-zero code and its message. */
class BackendError(val code: Int, msg: String) : RuntimeException(msg)

/** A group of routes with its own state. */
interface Area {
    fun register(b: Backend)

    /** Clears the area's state and seeds it again. */
    fun reset()
}

/** A person known to the backend. */
class Account(val id: String, var phone: String?, var password: String?) {
    var nickname = ""
    var realname = ""
    var avatar: String? = null
    var position: String? = null
    var companyName: String? = null
    var comPosition: String? = null
    var userFrom = "User"
    var `abstract`: String? = null
    var identified = false
    var wechatCode: String? = null

    /** Other profile fields as sent (province, city, address, sws, gender, ...), under their own names. */
    val profile = linkedMapOf<String, String>()
    private val follows = hashMapOf<String, MutableSet<String>>()

    /** The ids this account follows, by follow type ("investor": users; other types as the app sends them). */
    fun follows(type: String = "investor") = follows.getOrPut(type) { linkedSetOf() }
}

/** One request as a handler sees it. */
class Call internal constructor(private val request: RecordedRequest, private val params: Map<String, String>) {
    val body: ByteArray = request.body.readByteArray()
    val token: String? = request.getHeader("token")
    val user: Account? = token?.let { Backend.userByToken(it) }

    /** The form-urlencoded fields, decoded. */
    val form: Map<String, List<String>> by lazy {
        if (request.getHeader("Content-Type")?.startsWith("application/x-www-form-urlencoded") != true) emptyMap()
        else String(body, Charsets.UTF_8).split('&').filter { it.isNotEmpty() }.map { it.split('=', limit = 2) }
                .groupBy({ dec(it[0]) }, { dec(it.getOrElse(1) { "" }) })
    }

    fun path(name: String): String = params.getValue(name)
    fun query(name: String): String? = request.requestUrl.queryParameter(name)
    fun field(name: String): String? = form[name]?.firstOrNull()
    fun fields(name: String): List<String> = form[name] ?: form["$name[]"] ?: emptyList()

    /** A field or query parameter that must be there. */
    fun need(name: String): String = field(name) ?: query(name) ?: throw BackendError(Backend.BAD_REQUEST, "$name missing")

    fun requireUser(): Account = user ?: throw BackendError(Backend.NOT_LOGGED_IN, "not logged in")

    /** The content of the multipart part with this name. */
    fun part(name: String): ByteArray? {
        val boundary = request.getHeader("Content-Type")?.substringAfter("boundary=", "")?.takeIf { it.isNotEmpty() } ?: return null
        val head = Regex("; name=\"${Regex.escape(name)}\"")
        return String(body, Charsets.ISO_8859_1).split("--$boundary").firstOrNull { head.containsMatchIn(it.substringBefore("\r\n\r\n")) }
                ?.substringAfter("\r\n\r\n")?.removeSuffix("\r\n")?.toByteArray(Charsets.ISO_8859_1)
    }

    private fun dec(s: String) = URLDecoder.decode(s, "UTF-8")
}

object Backend {
    const val SMS_PHONE = 1001
    const val REGISTER_EXIST = 1002
    const val SMS_LIMIT = 1003
    const val SMS_CODE = 1004
    const val WRONG_PASSWORD = 1005
    const val BAD_REQUEST = 1400
    const val NOT_LOGGED_IN = 1401
    const val NOT_FOUND = 1404

    /** Every area of the backend. */
    private val areas: List<Area> = listOf(AccountRoutes, SquareRoutes, FinanceRoutes, StockRoutes, MessageRoutes, IdentificationRoutes)

    val gson: Gson = GsonBuilder().serializeNulls().create()
    private class Route(val method: String, val parts: List<String>, val handler: (Call) -> Any?)
    private val routes = mutableListOf<Route>()
    private var server: MockWebServer? = null

    /** The server's address, without a trailing slash. */
    lateinit var url: String
        private set

    internal val accounts = linkedMapOf<String, Account>()
    internal val tokens = hashMapOf<String, String>()
    internal val smsCodes = hashMapOf<String, String>()
    internal val smsCounts = hashMapOf<String, Int>()
    private val log = mutableListOf<String>()
    private var lastId = 0

    /** Starts the server once, its areas seeded, and points the app at it ("app.api"); returns its address. */
    @Synchronized
    fun start(): String {
        if (server != null) return url
        areas.forEach { it.register(this); it.reset() }
        Logger.getLogger(MockWebServer::class.java.name).level = Level.WARNING
        val s = MockWebServer()
        s.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = answer(request)
        }
        s.start(InetAddress.getByName("127.0.0.1"), 0)
        url = "http://127.0.0.1:${s.port}"
        server = s
        System.setProperty("app.api", "$url/")
        return url
    }

    /** Clears all state and seeds every area again. */
    @Synchronized
    fun reset() {
        start()
        accounts.clear(); tokens.clear(); smsCodes.clear(); smsCounts.clear(); log.clear(); lastId = 0
        areas.forEach { it.reset() }
    }

    /** Serves method + path (segments `{name}` match any one segment); the handler returns the data or a MockResponse. */
    @Synchronized
    fun route(method: String, path: String, handler: (Call) -> Any?) {
        routes += Route(method, path.trim('/').split('/'), handler)
    }

    /** The requests served so far, as "METHOD path". */
    val requests: List<String> get() = synchronized(this) { log.toList() }

    /** A seed file, stubs/backend/data/<name>.json. */
    fun seed(name: String): JsonElement = File("stubs/backend/data/$name.json").reader(Charsets.UTF_8).use { JsonParser().parse(it) }

    @Synchronized fun user(id: String): Account? = accounts[id]
    @Synchronized fun userByToken(token: String): Account? = tokens[token]?.let { accounts[it] }
    @Synchronized fun userByPhone(phone: String): Account? = phone.removePrefix("+86").let { p -> accounts.values.firstOrNull { it.phone == p } }
    val users: List<Account> get() = synchronized(this) { accounts.values.toList() }

    @Synchronized
    fun newAccount(phone: String?, password: String?) = Account((++lastId).toString(), phone?.removePrefix("+86"), password).also { accounts[it.id] = it }

    @Synchronized
    fun issueToken(u: Account): String = UUID.randomUUID().toString().replace("-", "").also { tokens[it] = u.id }

    /** The user as the app's User reads it, the follow flags seen by viewer. */
    fun userJson(u: Account, viewer: Account?, token: String? = null) = JsonObject().apply {
        addProperty("id", u.id)
        addProperty("token", token)
        addProperty("nickname", u.nickname)
        addProperty("realname", u.realname)
        addProperty("avatar", u.avatar)
        addProperty("position", u.position)
        addProperty("company_name", u.companyName)
        addProperty("com_position", u.comPosition)
        addProperty("user_from", u.userFrom)
        addProperty("is_me_follow", viewer != null && u.id in viewer.follows())
        addProperty("is_him_follow_me", viewer != null && viewer.id in u.follows())
        addProperty("abstract", u.abstract)
        addProperty("is_identified", u.identified)
        u.profile.forEach { (k, v) -> addProperty(k, v) }
    }

    /** Test helper: a registered user; returns its id. */
    @Synchronized
    fun addUser(phone: String?, password: String = "secret", nickname: String = "", realname: String = "",
                companyName: String? = null, position: String? = null, identified: Boolean = false): String =
            newAccount(phone, password).also {
                it.nickname = nickname; it.realname = realname; it.companyName = companyName
                it.position = position; it.identified = identified
            }.id

    /** Test helper: a fresh token for the user, as a login gives. */
    @Synchronized fun tokenFor(userId: String): String = issueToken(accounts.getValue(userId))

    /** Test helper: the SMS code last issued for the phone (with or without "+86"). */
    @Synchronized fun smsCode(phone: String): String? = smsCodes[phone.removePrefix("+86")]

    @Synchronized
    private fun answer(r: RecordedRequest): MockResponse {
        val segs = r.requestUrl.pathSegments().let { if (it.size > 1 && it.last().isEmpty()) it.dropLast(1) else it }
        log += "${r.method} ${segs.joinToString("/")}"
        val route = routes.filter { it.method == r.method && it.parts.size == segs.size && it.parts.zip(segs).all { (p, s) -> p.startsWith("{") || p == s } }
                .maxByOrNull { rt -> rt.parts.count { !it.startsWith("{") } } ?: return MockResponse().setResponseCode(404)
        val params = route.parts.zip(segs).filter { it.first.startsWith("{") }.associate { it.first.trim('{', '}') to it.second }
        return try {
            val data = route.handler(Call(r, params))
            if (data is MockResponse) data else json(0, null, data)
        } catch (e: BackendError) {
            json(e.code, e.message, null)
        } catch (e: Exception) {
            e.printStackTrace()
            MockResponse().setResponseCode(500).setBody(e.toString())
        }
    }

    private fun json(code: Int, msg: String?, data: Any?): MockResponse {
        val o = JsonObject()
        o.addProperty("code", code)
        o.addProperty("msg", msg)
        o.add("data", if (data == null || data == Unit) JsonNull.INSTANCE else data as? JsonElement ?: gson.toJsonTree(data))
        return MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(o))
    }
}
