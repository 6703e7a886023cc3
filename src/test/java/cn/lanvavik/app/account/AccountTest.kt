/*
 * Robolectric tests of the account screen against the Backend. They cover launch and password
 * login, SMS registration with its validation tips, tab switching, and scrolling when the keyboard
 * opens. They also cover a kept login and the WeChat path, answered by building WXEntryActivity.
 * The helpers tap views, type into EditTexts, click and wait for the resulting toast, and wait for
 * the next started activity.
 */
package cn.lanvavik.app.account

import android.content.Intent
import android.view.View
import android.widget.*
import cn.lanvavik.app.*
import cn.lanvavik.app.backend.Backend
import cn.lanvavik.app.data.model.UserModel
import cn.lanvavik.app.data.service.NetworkService
import cn.lanvavik.app.ui.main.MainActivity
import cn.lanvavik.app.ui.mine.account.AccountActivity
import cn.lanvavik.app.wxapi.WXEntryActivity
import com.orhanobut.hawk.Hawk
import org.junit.Assert.*
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    @get:Rule val screens = EndScreens()
    private val app get() = RuntimeEnvironment.getApplication()

    // Fresh Backend users and request log for each test, so ids and recorded requests do not carry
    // over.
    @Before fun setUp() { Backend.reset() }

    // setup() drives create, start and resume. With a null intent, Robolectric builds a default
    // one.
    private fun start(intent: Intent? = null) = Robolectric.buildActivity(AccountActivity::class.java, intent).setup().get()

    private fun AccountActivity.tap(id: Int) = findViewById<View>(id).performClick()

    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    // Toasts are reset first, so the wait is for a toast from this click and not one left by an
    // earlier step. The wait is needed because request answers arrive on the main looper.
    private fun View.tip(id: Int): String {
        ShadowToast.reset()
        findViewById<View>(id).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    // Idling lets the tab's fragment transaction commit before the login fragment's view is filled
    // with the fixed phone and the given password.
    private fun AccountActivity.login(pwd: String): View {
        tap(R.id.loginBtn)
        ShadowLooper.idleMainLooper()
        return loginFragment!!.view.apply { type(R.id.phoneET, "13800000001"); type(R.id.passwordET, pwd) }
    }

    private fun started(a: AccountActivity): String {
        // peek leaves the intent queued, so a later nextStartedActivity can still take it.
        waitFor { shadowOf(a).peekNextStartedActivity() != null }
        return shadowOf(a).peekNextStartedActivity().component!!.className
    }

    @Test fun `the launcher shows its controls, a wrong password a tip, and a user logs in to the main tabs`() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(AccountActivity::class.java.name, launch.component!!.className)
        val a = start(launch)
        // The three entry buttons must be visible and labelled in this order.
        assertEquals(listOf("注册", "登录", "微信登录"), listOf(R.id.registerBtn, R.id.loginBtn, R.id.wechatBtn)
                .map { a.findViewById<TextView>(it).apply { assertTrue(isShown) }.text.toString() })
        val id = Backend.addUser("13800000001", "secret")
        // A wrong password yields the error tip, and no user is stored.
        assertEquals("用户名或密码错误", a.login("wrong").tip(R.id.submitBtn))
        assertNull(UserModel.user)
        a.login("secret").findViewById<View>(R.id.submitBtn).performClick()
        assertEquals(MainActivity::class.java.name, started(a))
        assertEquals(id, UserModel.user!!.id)
        // A successful login also leaves false under this Hawk key.
        assertEquals(false, Hawk.get<Boolean>("JPushAlias"))
        assertTrue(a.isFinishing)
        // The intent taken from the finished login screen builds the main screen, whose four tabs
        // must all be visible.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        assertEquals(listOf("财经", "自选", "数据", "广场"), listOf(R.id.tabFinance, R.id.tabOptional, R.id.tabData, R.id.tabSquare)
                .map { main.findViewById<TextView>(it).apply { assertTrue(isShown) }.text.toString() })
    }

    @Test fun `the full profile update saves the company name, the data report asks by query`() {
        val id = loginAs(Backend.addUser("13800000001")).id
        // Only the sixth argument is non-null, and the Backend must then hold it as the company
        // name.
        NetworkService.usersApi.modifyProfile(null, null, null, null, null, "华信资本", null, null, null, null, null, null, null).toBlocking().first()
        assertEquals("华信资本", Backend.user(id)!!.companyName)
        // Errors become null and the result is ignored; only the method and path of the last
        // recorded request matter.
        NetworkService.usersApi.listReport("user", 0, "new", "20").onErrorReturn { null }.toBlocking().first()
        assertEquals("GET users/data-report", Backend.requests.last())
    }

    @Test fun `a user registers with an SMS code, errors and empty fields say why`() {
        Backend.addUser("13800000002")
        val a = start()
        val f = a.registerFragment!!.view
        // Submit checks for an empty phone first. The code button then checks, in order, the
        // phone's format, whether it is already registered, and only then sends.
        assertEquals("请输入手机号", f.tip(R.id.submitBtn))
        f.type(R.id.phoneET, "12345")
        assertEquals("手机号码不正确", f.tip(R.id.codeBtn))
        f.type(R.id.phoneET, "13800000002")
        assertEquals("手机已注册", f.tip(R.id.codeBtn))
        f.type(R.id.phoneET, "13800000003")
        assertEquals("验证码已发送", f.tip(R.id.codeBtn))
        // With a code sent but none typed, submit names the missing code.
        assertEquals("请输入验证码", f.tip(R.id.submitBtn))
        // Three more sends to the same number: the fourth send overall is refused, so the Backend
        // lets three through.
        assertEquals(listOf("验证码已发送", "验证码已发送", "验证码获取超过限制,请稍后再试"), (1..3).map { f.tip(R.id.codeBtn) })
        // None of the refused attempts reached the register route.
        assertFalse("POST users/register" in Backend.requests)
        // Types the code the Backend issued for this phone.
        f.type(R.id.codeET, Backend.smsCode("13800000003")!!)
        f.type(R.id.passwordET, "pw123456")
        f.findViewById<View>(R.id.submitBtn).performClick()
        assertEquals(MainActivity::class.java.name, started(a))
        assertEquals(Backend.userByPhone("13800000003")!!.id, UserModel.user!!.id)
    }

    @Test fun `tabs switch, the form scrolls up with the keyboard, back closes`() {
        val a = start()
        a.tap(R.id.loginBtn)
        ShadowLooper.idleMainLooper()
        // Only the tapped tab's fragment is shown, and its button is selected.
        assertTrue(a.registerFragment!!.isHidden && !a.loginFragment!!.isHidden && a.findViewById<View>(R.id.loginBtn).isSelected)
        a.tap(R.id.registerBtn)
        ShadowLooper.idleMainLooper()
        assertTrue(!a.registerFragment!!.isHidden && a.loginFragment!!.isHidden && a.findViewById<View>(R.id.registerBtn).isSelected)
        val content = a.findViewById<View>(android.R.id.content)
        val display = shadowOf(ShadowDisplay.getDefaultDisplay())
        // A short display makes the global-layout listener scroll rootView to the activity's own
        // scrollY value.
        display.setHeight(200)
        content.viewTreeObserver.dispatchOnGlobalLayout()
        assertEquals(a.scrollY, a.findViewById<View>(R.id.rootView).scrollY)
        // At full height rootView returns to 0.
        display.setHeight(470)
        content.viewTreeObserver.dispatchOnGlobalLayout()
        assertEquals(0, a.findViewById<View>(R.id.rootView).scrollY)
        a.tap(R.id.backBtn)
        assertTrue(a.isFinishing)
    }

    // WXEntryActivity reads errCode and code from its intent as the answer, and setup() delivers
    // it.
    private fun wechatAnswers(errCode: Int, code: String?) = Robolectric.buildActivity(WXEntryActivity::class.java,
            Intent(app, WXEntryActivity::class.java).putExtra("errCode", errCode).putExtra("code", code)).setup()

    // With a user already in Hawk, the screen finishes at once. The new-messages request runs on
    // an io thread, so it is awaited.
    @Test fun `a kept login starts its messages and goes straight on to the main screen`() {
        loginAs(Backend.addUser("13800000001"))
        val a = start()
        assertTrue(a.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        waitFor { "GET messages/new" in Backend.requests }
    }

    @Test fun `a WeChat login opens the main screen, one code one user`() {
        // Two rounds with the same code. Deleting Hawk's user each time keeps the screen from
        // going straight on, and both rounds must give the same user id.
        val ids = (1..2).map {
            Hawk.delete("user")
            val a = start()
            a.tap(R.id.wechatBtn)
            wechatAnswers(0, "wx-code-1")
            assertEquals(MainActivity::class.java.name, started(a))
            shadowOf(a).nextStartedActivity // taken, so that the next round waits for its own
            UserModel.user!!.id
        }
        assertEquals(ids[0], ids[1])
    }

    @Test fun `a cancelled or denied WeChat answer hides the wait`() {
        val a = start()
        a.tap(R.id.wechatBtn)
        // The wait dialog is showing from the tap until the answer arrives.
        assertTrue(a.dialog!!.isShowing)
        // Code -2 closes the dialog with no toast, while -4 below closes it with the failure tip.
        wechatAnswers(-2, null)
        assertFalse(a.dialog!!.isShowing)
        assertNull(ShadowToast.getTextOfLatestToast())
        a.tap(R.id.wechatBtn)
        wechatAnswers(-4, null)
        assertFalse(a.dialog!!.isShowing)
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast())
        assertNull(UserModel.user)
    }
}
