package cn.lanvavik.app.ui.square.homepage

import android.os.Bundle

import cn.lanvavik.app.R
import cn.lanvavik.app.common.LiveneeqActivity
import cn.lanvavik.app.data.dto.User
import cn.lanvavik.app.data.model.UserModel
import cn.lanvavik.app.ui.gotoMessageSingle
import cn.lanvavik.app.ui.mine.message.vo.IMUser
import cn.lanvavik.app.ui.share.ShareDialog
import cn.lanvavik.app.ui.share.ShareUtil
import cn.lanvavik.app.util.ImageUtils
import cn.nekocode.kotgo.component.rx.bindLifecycle
import cn.nekocode.kotgo.component.rx.onUI

import kotlinx.android.synthetic.main.activity_homepage.*

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

/**
 * A user's homepage: profile, follow or unfollow, a private message and the user's share card.
 */
class HomepageActivity : LiveneeqActivity() {
    var user: User? = null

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
        shareBtn.onClick { user?.let { ShareUtil.showDialog(this, ShareDialog(this, it)) } }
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
    }
}
