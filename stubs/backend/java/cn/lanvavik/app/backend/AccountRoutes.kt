// Stands in for the app's backend: the account endpoints of UsersApi (SMS codes, register, login, WeChat login,
// logout, user info, follow, image upload and the files it serves, profile update) on the accounts Backend keeps.
package cn.lanvavik.app.backend

import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import kotlin.random.Random

object AccountRoutes : Area {
    private val files = mutableListOf<ByteArray>()

    override fun reset() = files.clear()

    override fun register(b: Backend) {
        b.route("GET", "users/sms-code/send") { c ->
            val phone = Regex("""\+86(\d{11})""").matchEntire(c.need("phone"))?.groupValues?.get(1)
                    ?: throw BackendError(Backend.SMS_PHONE, "手机号码不正确")
            if (c.query("type") == "register" && b.userByPhone(phone) != null) throw BackendError(Backend.REGISTER_EXIST, "手机已注册")
            val count = (b.smsCounts[phone] ?: 0) + 1
            if (count > 3) throw BackendError(Backend.SMS_LIMIT, "验证码获取超过限制")
            b.smsCounts[phone] = count
            b.smsCodes[phone] = "%06d".format(Random.nextInt(1000000))
            "ok"
        }
        b.route("POST", "users/register") { c ->
            val phone = c.need("user[phone]").removePrefix("+86")
            if (b.userByPhone(phone) != null) throw BackendError(Backend.REGISTER_EXIST, "手机已注册")
            if (c.field("user[sms_code]") != b.smsCodes[phone] || b.smsCodes[phone] == null) throw BackendError(Backend.SMS_CODE, "验证码不正确")
            b.smsCodes.remove(phone)
            val u = b.newAccount(phone, c.need("user[password]")).apply { nickname = phone }
            b.userJson(u, u, b.issueToken(u))
        }
        b.route("POST", "sessions") { c ->
            val u = b.userByPhone(c.need("user[username]"))?.takeIf { it.password == c.field("user[password]") }
                    ?: throw BackendError(Backend.WRONG_PASSWORD, "用户名或密码错误")
            b.userJson(u, u, b.issueToken(u))
        }
        b.route("POST", "users/weixin-login") { c ->
            val code = c.need("code")
            val u = b.users.firstOrNull { it.wechatCode == code } ?: b.newAccount(null, null).apply { wechatCode = code; nickname = "微信用户$id" }
            b.userJson(u, u, b.issueToken(u))
        }
        b.route("DELETE", "sessions") { c ->
            c.requireUser()
            b.tokens.remove(c.token)
            "ok"
        }
        b.route("GET", "users/info/{id}") { c ->
            b.userJson(b.user(c.path("id")) ?: throw BackendError(Backend.NOT_FOUND, "用户不存在"), c.user)
        }
        b.route("POST", "users/follow") { c -> follow(b, c, true) }
        b.route("DELETE", "users/follow") { c -> follow(b, c, false) }
        b.route("POST", "users/uploader") { c ->
            c.requireUser()
            files += c.part("image") ?: throw BackendError(Backend.BAD_REQUEST, "image missing")
            mapOf("url" to "${b.url}/files/${files.size}.jpg")
        }
        b.route("GET", "files/{name}") { c ->
            val bytes = c.path("name").removeSuffix(".jpg").toIntOrNull()?.let { files.getOrNull(it - 1) }
            if (bytes == null) MockResponse().setResponseCode(404)
            else MockResponse().setHeader("Content-Type", "image/jpeg").setBody(Buffer().write(bytes))
        }
        b.route("PUT", "users/update") { c ->
            val u = c.requireUser()
            for ((key, values) in c.form) {
                val value = values.first()
                when (val name = Regex("""user\[(\w+)]""").matchEntire(key)?.groupValues?.get(1) ?: continue) {
                    "nickname" -> u.nickname = value
                    "realname" -> u.realname = value
                    "avatar" -> u.avatar = value
                    "position" -> u.position = value
                    "company_name" -> u.companyName = value
                    "abstract" -> u.abstract = value
                    else -> u.profile[name] = value
                }
            }
            "ok"
        }
    }

    /** type "investor" follows a user, who must exist; other types are kept as sent, for their areas to read. */
    private fun follow(b: Backend, c: Call, on: Boolean): String {
        val me = c.requireUser()
        val id = c.need("id")
        val type = c.need("type")
        if (type == "investor" && b.user(id) == null) throw BackendError(Backend.NOT_FOUND, "用户不存在")
        if (on) me.follows(type) += id else me.follows(type) -= id
        if (on && type == "investor") MessageRoutes.notice(id, listOf(me.id), "关注了你", "", 12)
        return "ok"
    }
}
