/*
 * Robolectric tests of the authentication screens: the text and company-search input screen,
 * company and investor authentication with a card photo, the own homepage's location and areas,
 * the area picker and the case list. Screens are built directly from intents, often the ones
 * another screen started. The helpers lay out a RecyclerView before tapping a row and advance the
 * looper after typing. They also finish with the action button and read the result, answer a
 * screen started for a result, and pick a card image through the chooser dialog. Submitted forms
 * recorded by the Backend routes are compared as exact maps.
 */
package cn.lanvavik.app.auth

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.lanvavik.app.*
import cn.lanvavik.app.backend.*
import cn.lanvavik.app.data.dto.*
import cn.lanvavik.app.ui.data.positionsetter.PositionSetterActivity
import cn.lanvavik.app.ui.main.MainActivity
import cn.lanvavik.app.ui.mine.auth.company.add.AuthCompanyActivity
import cn.lanvavik.app.ui.mine.auth.investor.AuthInvestorActivity
import cn.lanvavik.app.ui.mine.auth.input.*
import cn.lanvavik.app.ui.mine.auth.investor.area.*
import cn.lanvavik.app.ui.mine.auth.investor.case_.InvestorCaseActivity
import cn.lanvavik.app.ui.square.homepage.HomepageActivity
import cn.lanvavik.app.widget.refresh.SimpleRefreshLayout
import com.google.gson.JsonObject
import org.junit.Assert.*
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AuthTest {
    @get:Rule val screens = EndScreens()
    @Before fun setUp() { Backend.reset() }

    /**
     * setClass points the given intent, which may come from another screen, at cls before
     * building.
     */
    private fun <T : Activity> start(cls: Class<T>, intent: Intent): T =
            Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get()

    /**
     * View holders exist only after a measure and layout, so every tap lays out first. A negative
     * index only lays out, binding the rows that fit.
     */
    private fun RecyclerView.tap(i: Int) {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        if (i >= 0) findViewHolderForAdapterPosition(i)!!.itemView.performClick()
    }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Advances the clock by ms after the text changes, so work delayed by typing runs. The default
     * of 800 ms is long enough for a search to go out.
     */
    private fun Activity.type(text: String, ms: Long = 800) {
        findViewById<EditText>(R.id.inputET).setText(text)
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)
    }

    /**
     * The action button must finish the screen with RESULT_OK. The result intent is returned for
     * the caller to read.
     */
    private fun Activity.done(): Intent {
        click(R.id.actionBtn)
        assertTrue(isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(this).resultCode)
        return shadowOf(this).resultIntent
    }

    private fun tip(a: Activity, id: Int): String {
        ShadowToast.reset()
        a.click(id)
        // There is no wait, so this only reads a tip that the click shows directly.
        return ShadowToast.getTextOfLatestToast()
    }

    /**
     * Request 0 asks for a name and 1 for a company, both starting from empty text.
     */
    private fun input(request: Int) = start(AuthInputActivity::class.java, Intent().putExtra("request", request).putExtra("text", ""))

    /**
     * Counts the company searches sent to the Backend.
     */
    private val searches get() = Backend.requests.count { it == "POST identification/complete" }

    @Test fun `the name input returns the typed text`() {
        val a = input(0)
        a.type("张三")
        assertEquals("张三", a.done().getStringExtra("result"))
    }

    @Test fun `company search pages by 20 after typing stops and returns the tapped company`() {
        // Company i gets id 200+i and code "8300" followed by i, so company 23 has id 223 and code
        // 830023. Section 1 comes back by name.
        for (i in 1..24) IdentificationRoutes.companies += JsonObject().apply {
            addProperty("id", "${200 + i}"); addProperty("name", "测试公司$i"); addProperty("code", "8300$i"); addProperty("section_id", "1")
        }
        val a = input(1)
        // The first text is held for only 300 ms, so only the search for the second text is sent,
        // as the count of 1 below shows.
        a.type("测", 300)
        a.type("测试")
        val rv = a.findViewById<RecyclerView>(R.id.recyclerView)
        // A first page of 20 rows plus one load-more row at position 20.
        waitFor { rv.adapter!!.itemCount == 21 }
        assertEquals(1, searches)
        assertEquals(CompanyListAdapter.TYPE_LOADMORE, rv.adapter!!.getItemViewType(20))
        // Laying out again is enough for the remaining 4 rows to arrive.
        rv.tap(-1)
        waitFor { rv.adapter!!.itemCount == 24 }
        // Row 22 is company 23, and tapping it copies the name into the field.
        rv.tap(22)
        assertEquals("测试公司23", a.findViewById<EditText>(R.id.inputET).text.toString())
        assertEquals(InvestCom("223", "测试公司23", "830023", "信息技术"), a.done().getParcelableExtra<InvestCom>("result"))
    }

    @Test fun `a blank field clears the list, an unpicked name returns as a new company`() {
        val a = input(1)
        a.type("华")
        val rv = a.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { rv.adapter!!.itemCount == 2 }
        // Whitespace-only text empties the list without sending another search.
        a.type(" ")
        assertEquals(0, rv.adapter!!.itemCount)
        assertEquals(1, searches)
        a.type("新公司")
        // A typed name never picked from the list returns with an empty id and 暂无 as code and
        // section.
        assertEquals(InvestCom("", "新公司", "暂无", "暂无"), a.done().getParcelableExtra<InvestCom>("result"))
    }

    /** Takes a business-card photo on the screen; waits until it is uploaded. */
    private fun Activity.pickCard(uploaded: () -> Boolean) {
        click(R.id.cardImage)
        // Item 1 of the chooser dialog starts a get-content pick.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        ShadowLooper.idleMainLooper()
        val pick = shadowOf(this).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // The pick result carries a small bitmap under the data extra.
        shadowOf(this).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)))
        waitFor(cond = uploaded)
    }

    /** Taps the view, which opens a screen for a result; answers it with result and returns the screen's intent. */
    private fun Activity.answer(view: Int, result: Intent): Intent {
        click(view)
        // also hands the result back before the started intent is returned to the caller.
        return shadowOf(this).nextStartedActivityForResult.intent.also { shadowOf(this).receiveResult(it, Activity.RESULT_OK, result) }
    }

    private fun Activity.submitted() {
        click(R.id.actionBtn)
        // Submission goes through the Backend, so finishing is awaited, and the success toast is
        // checked after it.
        waitFor { isFinishing }
        assertEquals("已提交认证,请等待审核", ShadowToast.getTextOfLatestToast())
    }

    @Test fun `company authentication names a missing field, then sends all with a picked company and closes`() {
        val id = Backend.addUser("13800000001")
        loginAs(id)
        // The preset company passed here later seeds the company search.
        val a = start(AuthCompanyActivity::class.java, Intent().putExtra("from", AuthCompanyActivity.FROM_DATA_ADD)
                .putExtra("companyId", "102").putExtra("companyName", "绿源农业"))
        // Without a card, the tip names it and nothing is sent.
        assertEquals("请上传名片", tip(a, R.id.actionBtn))
        assertFalse("POST identification/company" in Backend.requests)
        a.pickCard { a.card.isNotEmpty() }
        for ((view, text) in listOf(R.id.realnameText to "张三", R.id.positionText to "经理")) {
            // Name and position are each filled through the input screen.
            assertEquals(AuthInputActivity::class.java.name, a.answer(view, Intent().putExtra("result", text)).component!!.className)
        }
        val search = a.answer(R.id.companyText, Intent().putExtra("result", InvestCom("101", "华信科技", "830001", "信息技术")))
        // The search opens with the company flag and the preset name as its starting text.
        assertEquals(AuthInputFragment.FLAG_REQUEST_COMPANY to "绿源农业", search.getIntExtra("request", -1) to search.getStringExtra("text"))
        a.submitted()
        // The upload became file 1 on the Backend, and the picked company's id and name replace
        // the preset ones.
        assertEquals(mapOf("card" to "${Backend.url}/files/1.jpg", "realname" to "张三", "company_name" to "华信科技", "company_id" to "101",
                "position" to "经理", "user_id" to id), IdentificationRoutes.companyAuths.single())
    }

    /** Logs in with a saved location and area 1, opens 我的 from the main screen: the user's own homepage. */
    private fun mine(): Pair<String, HomepageActivity> {
        val id = Backend.addUser("13800000001", nickname = "甲")
        // sws holds the comma-joined area ids, here only area 1.
        Backend.user(id)!!.profile.putAll(mapOf("province" to "广东", "city" to "广州", "address" to "天河路1号", "sws" to "1"))
        loginAs(id)
        val main = start(MainActivity::class.java, Intent())
        main.click(R.id.mainMineBtn)
        val h = start(HomepageActivity::class.java, shadowOf(main).nextStartedActivity)
        val location = h.findViewById<TextView>(R.id.locationText)
        // The location line is filled from the Backend, so the test waits for the joined text.
        waitFor { location.isShown && location.text == "所在地: 广东 广州 天河路1号" }
        return id to h
    }

    @Test fun `the own page's location is saved and shown again`() {
        val (id, h) = mine()
        h.click(R.id.locationText)
        val req = shadowOf(h).nextStartedActivityForResult
        val p = start(PositionSetterActivity::class.java, req.intent)
        val city = p.findViewById<EditText>(R.id.cityET)
        // The setter is prefilled from the profile, with the current city.
        assertEquals("广州", city.text.toString())
        city.setText("深圳")
        p.click(R.id.saveBtn)
        waitFor { p.isFinishing }
        // Only the city changes in the saved profile.
        assertEquals(mapOf("province" to "广东", "city" to "深圳", "address" to "天河路1号", "sws" to "1"), Backend.user(id)!!.profile)
        // The setter's result is handed back by hand, and the homepage updates its line from it
        // without another wait.
        shadowOf(h).receiveResult(req.intent, shadowOf(p).resultCode, shadowOf(p).resultIntent)
        assertEquals("所在地: 广东 深圳 天河路1号", h.findViewById<TextView>(R.id.locationText).text)
    }

    private fun areas(intent: Intent): Pair<Activity, RecyclerView> {
        // setup() idles on a still clock, where the last refresh animation would never end
        waitFor { shadowOf(Looper.getMainLooper()).isIdle }
        val a = start(InvestorAreaActivity::class.java, intent)
        val rv = a.findViewById<RecyclerView>(R.id.recyclerView)
        // Five areas load. The tap with a negative index then lays the list out, so view holders
        // exist.
        waitFor { rv.adapter!!.itemCount == 5 }
        rv.tap(-1)
        return a to rv
    }

    @Test fun `investor areas start as passed in, toggle, and are returned`() {
        val (a, rv) = areas(Intent().putExtra("request", InvestorAreaFragment.FLAG_ADD_AREA).putParcelableArrayListExtra("areas", arrayListOf(InvestArea("2", "医疗健康"))))
        // Area 2 was passed in, so row 1 starts selected.
        assertTrue(rv.findViewHolderForAdapterPosition(1)!!.itemView.isSelected)
        // Taps toggle: row 1 turns off and row 3 turns on, leaving only area 4.
        rv.tap(1)
        rv.tap(3)
        assertEquals(listOf(InvestArea("4", "先进制造")), a.done().getParcelableArrayListExtra<InvestArea>("areas"))
    }

    @Test fun `an empty area list can be pulled to load`() {
        waitFor { shadowOf(Looper.getMainLooper()).isIdle }
        val a = start(InvestorAreaActivity::class.java, Intent().putExtra("request", InvestorAreaFragment.FLAG_ADD_AREA).putParcelableArrayListExtra("areas", arrayListOf<InvestArea>()))
        // Nothing is listed right after setup.
        assertEquals(0, a.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        val pull = a.findViewById<SimpleRefreshLayout>(R.id.refreshLayout)
        // A 600 px drag from the top, then release, goes past the refresh offset.
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 600f, MotionEvent.ACTION_UP to 600f)
                .forEach { (action, y) -> pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100f, y, 0)) }
        assertTrue(pull.isRefreshing)
    }

    @Test fun `the own page's areas are modified and saved`() {
        val (id, h) = mine()
        h.click(R.id.areaBtn)
        val (b, rv) = areas(shadowOf(h).nextStartedActivity)
        // Opened from the homepage, the return button carries this label.
        assertEquals("账号信息", b.findViewById<TextView>(R.id.returnButton).text)
        // Area 1 from the profile is preselected.
        assertTrue(rv.findViewHolderForAdapterPosition(0)!!.itemView.isSelected)
        // Adding row 2 (area 3) saves 1,3, and the next open passes both back in.
        rv.tap(2)
        b.click(R.id.actionBtn)
        waitFor { b.isFinishing }
        assertEquals("1,3", Backend.user(id)!!.profile["sws"])
        h.click(R.id.areaBtn)
        assertEquals(listOf("1", "3"), shadowOf(h).nextStartedActivity.getParcelableArrayListExtra<InvestArea>("areas")!!.map { it.id })
    }

    @Test fun `the own page's investor authentication sends the card, areas, scope and cases`() {
        val (id, h) = mine()
        h.click(R.id.investorAuthBtn)
        val a = start(AuthInvestorActivity::class.java, shadowOf(h).nextStartedActivity)
        a.pickCard { a.card.isNotEmpty() }
        val areas = arrayListOf(InvestArea("1", "信息技术"), InvestArea("3", "新能源"))
        // The picker is opened with the add flag and answered with two areas.
        val pick = a.answer(R.id.areaText, Intent().putParcelableArrayListExtra("areas", areas))
        assertEquals(InvestorAreaFragment.FLAG_ADD_AREA, pick.getIntExtra("request", -1))
        // With a card and areas set, the missing investment scope is named first.
        assertEquals("请填写投资范围", tip(a, R.id.actionBtn))
        a.findViewById<EditText>(R.id.scopeET).setText("早期")
        assertEquals(InvestorCaseActivity::class.java.name,
                a.answer(R.id.caseText, Intent().putStringArrayListExtra("cases", arrayListOf("华信科技 A轮", "东方医疗 B轮"))).component!!.className)
        a.submitted()
        // Areas are joined with commas and cases with |.
        assertEquals(mapOf("card" to "${Backend.url}/files/1.jpg", "focus_areas" to "1,3", "investment_scope" to "早期",
                "investment_case" to "华信科技 A轮|东方医疗 B轮", "user_id" to id), IdentificationRoutes.investorAuths.single())
    }

    @Test fun `investor cases are listed, added, removed and returned on back`() {
        val a = start(InvestorCaseActivity::class.java, Intent().putStringArrayListExtra("cases", arrayListOf("华信科技 A轮")))
        a.findViewById<EditText>(R.id.caseET).setText("东方医疗 B轮")
        a.click(R.id.addBtn)
        val rv = a.findViewById<RecyclerView>(R.id.rvDatas)
        // One case was passed in and one added, giving two rows; tapping row 0 removes the first,
        // and back returns the rest.
        assertEquals(2, rv.adapter!!.itemCount)
        rv.tap(0)
        a.onBackPressed()
        assertTrue(a.isFinishing)
        assertEquals(listOf("东方医疗 B轮"), shadowOf(a).resultIntent.getStringArrayListExtra("cases"))
    }
}
