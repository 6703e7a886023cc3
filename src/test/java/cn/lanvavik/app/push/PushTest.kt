/*
 * Feeds JPush broadcasts straight into JPushReceiver under Robolectric. It then checks the
 * notifications it posts and the intents behind them, the JPushAlias flag the app stores at
 * start-up, and how VideoActivity loads a pushed video. The push helper moves the clock before
 * every delivery so the newest notification can be told apart from earlier ones. Backend.reset
 * runs before each test so every test starts from the same backend.
 */
package cn.lanvavik.app.push

import android.app.*
import android.content.Intent
import android.widget.*
import cn.jpush.android.api.JPushInterface
import cn.lanvavik.app.*
import cn.lanvavik.app.backend.Backend
import cn.lanvavik.app.*
import cn.lanvavik.app.ui.finance.detail.*
import cn.lanvavik.app.ui.main.MainActivity
import cn.lanvavik.app.ui.mine.account.AccountActivity
import cn.lanvavik.app.ui.push.jpush.JPushReceiver
import cn.lanvavik.app.ui.videoplay.*
import com.orhanobut.hawk.Hawk
import org.junit.Assert.*
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PushTest {
    @get:Rule val screens = EndScreens()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun setUp() { Backend.reset() }

    /** Delivers a push a second after the last one; returns its notification's target. */
    private fun push(extra: String): Intent {
        val nm = app.getSystemService(NotificationManager::class.java)
        // Each push moves the clock one second, so the notification just posted has a later `when`
        // than all earlier ones and the maxBy below picks it; with equal times it could return an
        // older notification.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        // Only the extra varies between calls; title and message are fixed, and the message is
        // what the next assertion expects as the notification text.
        JPushReceiver().onReceive(app, Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_TITLE, "标题")
                .putExtra(JPushInterface.EXTRA_MESSAGE, "内容").putExtra(JPushInterface.EXTRA_EXTRA, extra))
        // The `!!` turns a push that posted no notification into a test failure right here.
        val n = shadowOf(nm).allNotifications.maxByOrNull { it.`when` }!!
        assertEquals("内容", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // The returned intent is the one saved inside the notification's PendingIntent, that is,
        // the screen a tap would open.
        return shadowOf(n.contentIntent).savedIntent
    }

    @Test fun `with a user logged in the app asks for the push alias and keeps the failure`() {
        // The key must start absent, so the value read at the end can only come from the start-up
        // run below.
        assertFalse(Hawk.contains("JPushAlias"))
        // The app object already exists before this login, so onCreate is called again by hand to
        // run start-up with a user logged in; idling the main looper runs the work it posted, and
        // the test expects false stored under JPushAlias.
        loginAs(Backend.addUser("13800000001"))
        (app as App).onCreate()
        ShadowLooper.idleMainLooper()
        assertEquals(false, Hawk.get<Boolean>("JPushAlias"))
    }

    @Test fun `pushes open their screens, an opened notification the launcher`() {
        // Type 0 opens MainActivity; type 1 opens news detail with the data object as a NewsVO
        // parcel; type 2 takes the video type from video_type, 1 giving LIVE and 2 COLUMN.
        assertEquals(MainActivity::class.java.name, push("""{"type":0}""").component!!.className)
        val news = push("""{"type":1,"data":{"id":"n1","title":"新闻","user_id":"7","banner":"b.png"}}""")
        assertEquals(NewsDetailActivity::class.java.name, news.component!!.className)
        assertEquals(NewsVO("n1", "新闻", "7", "b.png"), news.getParcelableExtra<NewsVO>("newsVO"))
        assertEquals(VideoVO.Type.LIVE, push("""{"type":2,"data":{"id":"401","video_type":1}}""").getIntExtra("videoType", 0))
        assertEquals(VideoVO.Type.COLUMN, push("""{"type":2,"data":{"id":"403","video_type":2,"video_cat_id":4}}""").getIntExtra("videoType", 0))
        // A second news push without user_id or banner; the set check below expects both news
        // notifications to be present, so the later one does not replace the earlier.
        push("""{"type":1,"data":{"id":"n2","title":"新闻2"}}""")
        val nm = app.getSystemService(NotificationManager::class.java)
        assertEquals(setOf("n1", "n2"), shadowOf(nm).allNotifications.mapNotNull { shadowOf(it.contentIntent).savedIntent.getParcelableExtra<NewsVO>("newsVO")?.id }.toSet())
        // An opened notification starts AccountActivity and passes the raw extra string on
        // unchanged.
        JPushReceiver().onReceive(app, Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_EXTRA, "{}"))
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(AccountActivity::class.java.name, opened.component!!.className)
        assertEquals("{}", opened.getStringExtra(JPushInterface.EXTRA_EXTRA))
    }

    @Test fun `a push whose extra is missing or malformed shows nothing`() {
        // A null extra and the unparseable "{" must each pass without an exception and without
        // posting a notification.
        listOf(null, "{").forEach { JPushReceiver().onReceive(app, Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_EXTRA, it)) }
        assertTrue(shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.isEmpty())
    }

    @Test fun `a video push without video_type opens the company video, which plays with its title`() {
        // With no video_type the push falls back to COMPANY; the test then builds VideoActivity
        // from this very intent to check that it plays.
        val intent = push("""{"type":2,"data":{"id":"402"}}""")
        assertEquals(VideoVO.Type.COMPANY, intent.getIntExtra("videoType", 0))
        assertEquals(VideoActivity::class.java.name, intent.component!!.className)
        val a = Robolectric.buildActivity(VideoActivity::class.java, intent).setup().get()
        val title = a.findViewById<TextView>(R.id.titleText)
        // The title arrives asynchronously from the backend, so the test polls until it is set
        // before comparing it and the video URI built from the backend URL.
        waitFor { title.text.isNotEmpty() }
        assertEquals("绿源农业路演", title.text.toString())
        assertEquals(Backend.url + "/files/roadshow402.mp4", shadowOf(a.findViewById<VideoView>(R.id.videoView)).videoURIString)
    }

    @Test fun `a video that cannot be loaded shows a tip`() {
        // Only a videoId is passed and the backend has no video 999, so loading fails and the test
        // waits for the error toast.
        Robolectric.buildActivity(VideoActivity::class.java, Intent(app, VideoActivity::class.java).putExtra("videoId", "999")).setup()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("视频加载失败,请稍后再试", ShadowToast.getTextOfLatestToast())
    }
}
