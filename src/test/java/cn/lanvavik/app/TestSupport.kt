package cn.lanvavik.app

import cn.lanvavik.app.backend.Backend
import cn.lanvavik.app.data.dto.User
import cn.lanvavik.app.data.service.NetworkService
import com.orhanobut.hawk.Hawk
import org.robolectric.shadows.ShadowLooper

/** Runs the main looper until cond holds: the app's requests run on io threads and deliver on the main looper. */
fun waitFor(timeoutMs: Long = 5000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        ShadowLooper.idleMainLooper()
        if (cond()) return
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met within $timeoutMs ms")
        Thread.sleep(20)
    }
}

/** Puts the backend's user in place as the app's logged-in user, as a login would. */
fun loginAs(userId: String): User {
    val user = NetworkService.gson.fromJson(Backend.userJson(Backend.user(userId)!!, null, Backend.tokenFor(userId)), User::class.java)
    Hawk.put("user", user)
    return user
}
