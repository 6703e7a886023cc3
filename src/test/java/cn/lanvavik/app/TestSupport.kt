package cn.lanvavik.app

import cn.lanvavik.app.backend.Backend
import cn.lanvavik.app.data.dto.User
import cn.lanvavik.app.data.service.NetworkService
import com.orhanobut.hawk.Hawk
import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Looper
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.Assert.assertNotNull
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/**
 * Runs the main looper until cond holds: the app's requests run on io threads and deliver on the main looper.
 * The clock moves 16 ms a step and each step runs a bounded number of tasks, so animations that post themselves
 * again (the pull-to-refresh header's scroller) end as they would on a device.
 */
fun waitFor(timeoutMs: Long = 5000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    val looper = shadowOf(Looper.getMainLooper())
    while (true) {
        var n = 0
        while (!looper.isIdle && n++ < 100) looper.runOneTask()
        if (cond()) return
        ShadowSystemClock.advanceBy(Duration.ofMillis(16))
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

/** Answers the activity's permission request as the platform's dialog does, granting nothing: the activity resumes. */
fun Activity.answerPermissions() {
    assertNotNull(shadowOf(this).lastRequestedPermission)
    InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(this@answerPermissions); callActivityOnResume(this@answerPermissions) }
}

/**
 * Destroys, when a test ends, the screens it built and left, as a device ends them: none of them listens to the
 * bus in a later test, where the backend's ids repeat.
 */
class EndScreens : ExternalResource(), Application.ActivityLifecycleCallbacks {
    private val alive = mutableListOf<Activity>()

    override fun before() = RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(this)
    override fun after() = alive.reversed().forEach { InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(it) }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { alive += activity }
    override fun onActivityDestroyed(activity: Activity) { alive -= activity }
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
