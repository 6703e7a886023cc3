package cn.lanvavik.app.auth

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import cn.lanvavik.app.*
import cn.lanvavik.app.backend.*
import cn.lanvavik.app.data.dto.*
import cn.lanvavik.app.ui.mine.auth.company.add.AuthCompanyActivity
import cn.lanvavik.app.ui.mine.auth.input.*
import cn.lanvavik.app.ui.mine.auth.investor.area.*
import cn.lanvavik.app.ui.mine.auth.investor.case_.InvestorCaseActivity
import com.google.gson.JsonObject
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AuthTest {
    @Before fun setUp() { Backend.reset() }

    private fun <T : Activity> start(cls: Class<T>, intent: Intent): T =
            Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get()

    private fun RecyclerView.tap(i: Int) {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        if (i >= 0) findViewHolderForAdapterPosition(i)!!.itemView.performClick()
    }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    private fun Activity.type(text: String, ms: Long = 800) {
        findViewById<EditText>(R.id.inputET).setText(text)
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)
    }

    private fun Activity.done(): Intent {
        click(R.id.actionBtn)
        assertTrue(isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(this).resultCode)
        return shadowOf(this).resultIntent
    }

    private fun tip(a: Activity, id: Int): String {
        ShadowToast.reset()
        a.click(id)
        return ShadowToast.getTextOfLatestToast()
    }

    private fun input(request: Int) = start(AuthInputActivity::class.java, Intent().putExtra("request", request).putExtra("text", ""))

    private val searches get() = Backend.requests.count { it == "POST identification/complete" }

    @Test fun `the name input returns the typed text`() {
        val a = input(0)
        a.type("张三")
        assertEquals("张三", a.done().getStringExtra("result"))
    }

    @Test fun `company search pages by 20 after typing stops and returns the tapped company`() {
        for (i in 1..24) IdentificationRoutes.companies += JsonObject().apply {
            addProperty("id", "${200 + i}"); addProperty("name", "测试公司$i"); addProperty("code", "8300$i"); addProperty("section_id", "1")
        }
        val a = input(1)
        a.type("测", 300)
        a.type("测试")
        val rv = a.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { rv.adapter!!.itemCount == 21 }
        assertEquals(1, searches)
        assertEquals(CompanyListAdapter.TYPE_LOADMORE, rv.adapter!!.getItemViewType(20))
        rv.tap(-1)
        waitFor { rv.adapter!!.itemCount == 24 }
        rv.tap(22)
        assertEquals("测试公司23", a.findViewById<EditText>(R.id.inputET).text.toString())
        assertEquals(InvestCom("223", "测试公司23", "830023", "信息技术"), a.done().getParcelableExtra<InvestCom>("result"))
    }

    @Test fun `a blank field clears the list, an unpicked name returns as a new company`() {
        val a = input(1)
        a.type("华")
        val rv = a.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { rv.adapter!!.itemCount == 2 }
        a.type(" ")
        assertEquals(0, rv.adapter!!.itemCount)
        assertEquals(1, searches)
        a.type("新公司")
        assertEquals(InvestCom("", "新公司", "暂无", "暂无"), a.done().getParcelableExtra<InvestCom>("result"))
    }

    @Test fun `company authentication names a missing field, then sends all and closes`() {
        val id = Backend.addUser("13800000001")
        loginAs(id)
        val a = start(AuthCompanyActivity::class.java, Intent().putExtra("from", AuthCompanyActivity.FROM_DATA_ADD)
                .putExtra("companyId", "102").putExtra("companyName", "绿源农业"))
        assertEquals("请上传名片", tip(a, R.id.actionBtn))
        assertFalse("POST identification/company" in Backend.requests)
        a.click(R.id.cardImage)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        ShadowLooper.idleMainLooper()
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)))
        waitFor { a.card.isNotEmpty() }
        for ((view, text) in listOf(R.id.realnameText to "张三", R.id.positionText to "经理")) {
            a.click(view)
            val req = shadowOf(a).nextStartedActivityForResult.intent
            assertEquals(AuthInputActivity::class.java.name, req.component!!.className)
            shadowOf(a).receiveResult(req, Activity.RESULT_OK, Intent().putExtra("result", text))
        }
        a.click(R.id.actionBtn)
        waitFor { a.isFinishing }
        assertEquals("已提交认证,请等待审核", ShadowToast.getTextOfLatestToast())
        assertEquals(mapOf("card" to "${Backend.url}/files/1.jpg", "realname" to "张三", "company_name" to "绿源农业", "company_id" to "102",
                "position" to "经理", "user_id" to id), IdentificationRoutes.companyAuths.single())
    }

    private fun areas(request: Int, selected: InvestArea): Pair<Activity, RecyclerView> {
        // setup() idles on a still clock, where the last refresh animation would never end
        waitFor { shadowOf(Looper.getMainLooper()).isIdle }
        val a = start(InvestorAreaActivity::class.java, Intent().putExtra("request", request).putParcelableArrayListExtra("areas", arrayListOf(selected)))
        val rv = a.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { rv.adapter!!.itemCount == 5 }
        rv.tap(-1)
        return a to rv
    }

    @Test fun `investor areas start as passed in, toggle, and are returned or saved`() {
        val (a, rv) = areas(InvestorAreaFragment.FLAG_ADD_AREA, InvestArea("2", "医疗健康"))
        assertTrue(rv.findViewHolderForAdapterPosition(1)!!.itemView.isSelected)
        rv.tap(1)
        rv.tap(3)
        assertEquals(listOf(InvestArea("4", "先进制造")), a.done().getParcelableArrayListExtra<InvestArea>("areas"))
        val id = Backend.addUser("13800000001")
        loginAs(id)
        val (b, rv2) = areas(InvestorAreaFragment.FLAG_MODIFY_AREA, InvestArea("1", "信息技术"))
        rv2.tap(2)
        b.click(R.id.actionBtn)
        waitFor { b.isFinishing }
        assertEquals("1,3", Backend.user(id)!!.profile["sws"])
    }

    @Test fun `investor cases are listed, added, removed and returned on back`() {
        val a = start(InvestorCaseActivity::class.java, Intent().putStringArrayListExtra("cases", arrayListOf("华信科技 A轮")))
        a.findViewById<EditText>(R.id.caseET).setText("东方医疗 B轮")
        a.click(R.id.addBtn)
        val rv = a.findViewById<RecyclerView>(R.id.rvDatas)
        assertEquals(2, rv.adapter!!.itemCount)
        rv.tap(0)
        a.onBackPressed()
        assertTrue(a.isFinishing)
        assertEquals(listOf("东方医疗 B轮"), shadowOf(a).resultIntent.getStringArrayListExtra("cases"))
    }
}
