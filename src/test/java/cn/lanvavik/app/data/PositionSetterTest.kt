package cn.lanvavik.app.data

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import cn.lanvavik.app.R
import cn.lanvavik.app.backend.Backend
import cn.lanvavik.app.loginAs
import cn.lanvavik.app.ui.data.positionsetter.PositionSetterActivity
import cn.lanvavik.app.waitFor
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PositionSetterTest {
    @Before fun setUp() { Backend.reset() }

    @Test fun `the location is prefilled, saved to the profile and returned`() {
        val id = Backend.addUser("13800000001")
        loginAs(id)
        val intent = Intent(RuntimeEnvironment.getApplication(), PositionSetterActivity::class.java)
                .putExtra("province", "广东").putExtra("city", "广州").putExtra("address", "天河路1号")
        val a = Robolectric.buildActivity(PositionSetterActivity::class.java, intent).setup().get()
        val city = a.findViewById<EditText>(R.id.cityET)
        assertEquals("广州", city.text.toString())
        city.setText("深圳")
        a.findViewById<View>(R.id.saveBtn).performClick()
        waitFor { a.isFinishing }
        assertEquals(mapOf("province" to "广东", "city" to "深圳", "address" to "天河路1号"), Backend.user(id)!!.profile)
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertEquals("深圳", shadowOf(a).resultIntent.getStringExtra("city"))
    }
}
