package cn.lanvavik.app.ui.square.homepage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.lanvavik.app.R
import cn.lanvavik.app.common.LiveneeqActivity
import cn.lanvavik.app.data.dto.InvestArea
import cn.lanvavik.app.data.dto.User
import cn.lanvavik.app.data.model.UserModel
import cn.lanvavik.app.event.UserEvent
import cn.lanvavik.app.ui.data.positionsetter.PositionSetterActivity
import cn.lanvavik.app.ui.gotoMessageSingle
import cn.lanvavik.app.ui.mine.auth.investor.AuthInvestorActivity
import cn.lanvavik.app.ui.mine.auth.investor.area.InvestorAreaActivity
import cn.lanvavik.app.ui.mine.auth.investor.area.InvestorAreaFragment
import cn.lanvavik.app.ui.mine.message.vo.IMUser
import cn.lanvavik.app.ui.share.ShareDialog
import cn.lanvavik.app.ui.share.ShareUtil
import cn.lanvavik.app.util.ImageUtils
import cn.nekocode.kotgo.component.rx.bindLifecycle
import cn.nekocode.kotgo.component.rx.bus
import cn.nekocode.kotgo.component.rx.onUI

import kotlinx.android.synthetic.main.activity_homepage.*

import org.jetbrains.anko.intentFor
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

/**
 * A user's homepage: profile, follow or unfollow, a private message and the user's share card. The logged-in
 * user's own page is the account's page: location, investment areas and investor authentication.
 */
class HomepageActivity : LiveneeqActivity() {
    private val REQUEST_POSITION = 1
    private val REQUEST_SHARE = 2
    var user: User? = null
    var dialog: ShareDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_homepage)
        val userFrom = intent.getStringExtra("userFrom") ?: "User"
        returnButton.text = intent.getStringExtra("from")
        returnButton.onClick { finish() }

        UserModel.userInfo(intent.getStringExtra("userId")!!, userFrom).bindLifecycle(this).onUI()
                .subscribe({ show(it) }, { toast("加载失败") })

        followBtn.onClick {
            val u = user ?: return@onClick
            (if (u.isMeFollow) UserModel.unFollowUser(u.id, userFrom) else UserModel.followUser(u.id, userFrom))
                    .bindLifecycle(this).onUI()
                    .subscribe({ u.isMeFollow = !u.isMeFollow; show(u) }, { toast("发生未知错误,请稍后再试!") })
        }
        messageBtn.onClick {
            user?.let { gotoMessageSingle(this, IMUser(it.id, nameText.text.toString(), it.avatar ?: "", userFrom, it.isIdentified())) }
        }
        shareBtn.onClick { user?.let { dialog = ShareDialog(this, it).apply { requestCode = REQUEST_SHARE }; ShareUtil.showDialog(this, dialog) } }
        locationText.onClick {
            user?.let { startActivityForResult<PositionSetterActivity>(REQUEST_POSITION, "province" to it.province, "city" to it.city, "address" to it.address) }
        }
        areaBtn.onClick {
            val areas = user?.sws.orEmpty().split(",").filter { it.isNotEmpty() }.map { InvestArea(it, "") }
            startActivity(intentFor<InvestorAreaActivity>("request" to InvestorAreaFragment.FLAG_MODIFY_AREA).putParcelableArrayListExtra("areas", ArrayList(areas)))
        }
        investorAuthBtn.onClick { startActivity(intentFor<AuthInvestorActivity>()) }
        bus {
            subscribe(UserEvent::class.java) { e ->
                if (e.code == UserEvent.EventCode.CODE_MODIFY_AREA) user?.sws = (e.data as List<*>).joinToString(",") { (it as InvestArea).id }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK || data == null) return
        if (requestCode == REQUEST_SHARE) return dialog!!.shareToTalk(data)
        user?.apply { province = data.getStringExtra("province"); city = data.getStringExtra("city"); address = data.getStringExtra("address") }?.let { show(it) }
    }

    private fun show(u: User) {
        user = u
        nameText.text = if (u.realname.isBlank()) u.nickname else u.realname
        titleText.text = nameText.text
        ImageUtils.getAvatar(avatarIV, u.avatar)
        avatarIV.setIsAuth(u.isIdentified())
        companyText.text = u.companyName
        positionText.text = u.position
        followBtn.text = if (u.isMeFollow) "取消关注" else "关注"
        mineLayout.visibility = if (u.id == UserModel.user?.id) View.VISIBLE else View.GONE
        locationText.text = "所在地: " + listOf(u.province, u.city, u.address).filter { !it.isNullOrBlank() }.joinToString(" ")
    }
}
