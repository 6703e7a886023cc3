/*
 * Shows a full-screen share popup for one of three kinds of content (a company, a user card or an
 * article) and sends it to WeChat, WeChat Moments, SMS or an in-app chat. Each public constructor
 * first runs the private one, which builds the layout and wires the buttons, then stores its
 * content and sets `type` to a companion constant. Every share path branches on `type` to pick its
 * text, link and image. The chat button only opens the investor search screen with `requestCode`;
 * `shareToTalk` then takes an Intent carrying `id` and `userFrom` extras and posts the share.
 */
package cn.lanvavik.app.ui.share

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import cn.nekocode.kotgo.component.rx.onUI
import cn.lanvavik.app.R
import cn.lanvavik.app.data.DataLayer
import cn.lanvavik.app.data.dto.Company
import cn.lanvavik.app.data.dto.User
import cn.lanvavik.app.data.model.ShareModel
import cn.lanvavik.app.ui.square.investor.search.SearchInvestorActivity

import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage

import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

import timber.log.Timber

class ShareDialog : PopupWindow {

    /**
     * dialog是分享时的loading层，不是分享窗口
     */
    private var dialog : Dialog? = null



    private val activity: Activity
    private var company: Company? = null
    private var user: User? = null
    /**
     * Holds the title, id and logo URL, in that order.
     */
    private var article : Triple<String,String/*id*/,String>? = null
    /**
     * Always one of the companion constants, since every public constructor sets it; each `when`
     * maps any other value to an empty string or to no action.
     */
    private var type: Int = 0
    /**
     * Its three strings appear in the WeChat text as latest price, change amount and change
     * percent.
     */
    private var zd: Triple<String, String, String>? = null
    /**
     * The host is chosen once, when the popup is built; all share links start with this base.
     */
    val shareHost = if (DataLayer.isDev()) "http://dev.share-app.example/webview/share" else "http://www.share-app.example/webview/share"
    /**
     * Passed to the search screen on launch; it can be changed before that button is tapped.
     */
    var requestCode = 150

    /**
     * Only reachable through the public constructors, which fill in the content fields after this
     * setup returns.
     */
    private constructor(activity: Activity) {
        this.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        this.isFocusable = true
        this.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        this.activity = activity

        val inflater = LayoutInflater.from(activity)
        val layout = inflater.inflate(R.layout.window_share, null)

        layout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        this.contentView = layout

        // A tap on the root layout, outside any child that handles its own click, closes the
        // popup.
        layout.setOnClickListener {
            dismiss()
        }

        val cancelBtn = layout.findViewById(R.id.cancelBtn) as TextView
        cancelBtn.onClick { this.dismiss() }

        val shareBtn1 = layout.findViewById(R.id.shareBtn1) as TextView
        shareBtn1.onClick { shareToWeixin(SHARE_MEDIA.WEIXIN) }

        val shareBtn2 = layout.findViewById(R.id.shareBtn2) as TextView
        shareBtn2.onClick { shareToWeixin(SHARE_MEDIA.WEIXIN_CIRCLE) }

        val shareBtn3 = layout.findViewById(R.id.shareBtn3) as TextView
        // The popup stays open here, so `shareToTalk` can close it once the chat share succeeds.
        shareBtn3.onClick { SearchInvestorActivity.startForShare(activity, requestCode) }

        val shareBtn4 = layout.findViewById(R.id.shareBtn4) as TextView
        shareBtn4.onClick { activity.toast("暂时无法分享到智投圈") }

        val shareBtn5 = layout.findViewById(R.id.shareBtn5) as TextView
        shareBtn5.onClick { shareToSMS() }
    }

    constructor(activity: Activity, company: Company, zd: Triple<String, String, String>) : this(activity) {
        this.company = company
        this.type = COMPANY
        this.zd = zd
    }

    constructor(activity: Activity, user: User) : this(activity) {
        this.user = user
        this.type = USER_CARD
    }

    constructor(activity: Activity, articleTitle: String, articleId: String, articleLogo: String) : this(activity) {
        this.article = Triple(articleTitle, articleId, articleLogo)
        this.type = ARTICLE
    }

    /**
     * With no anchor, the y offset is minus the decor view's height (for example -1920 for a
     * 1920-pixel window), so the full-screen popup lines up with the top of the window.
     */
    fun show(view: View? = null) {
        if (view != null) {
            this.showAsDropDown(view)
        } else {
            this.showAsDropDown(activity.window.decorView, 0, -(activity.window.decorView.height))
        }
    }

    /**
     * Opens an SMS composer with no recipient and a body built from the current content; an
     * unknown type sends an empty body.
     */
    fun shareToSMS() {
        val uri = Uri.parse("smsto:")
        val intent = Intent(Intent.ACTION_SENDTO, uri)
        val text = when (type) {
            COMPANY -> "【示例应用】${getCompanyTitle()} 公司信息收录在示例应用>>${getCompanyShareUrl()}"
            USER_CARD -> "【示例应用】${user!!.comPosition} 著名投资人${user!!.realname}名片>>${getUserCardShareUrl()}"
            ARTICLE -> """【示例应用】${article!!.first}>>${getArticleShareUrl()}"""
            else -> ""
        }
        intent.putExtra("sms_body", text)
        activity.startActivity(intent)

    }

    /**
     * A null Intent does nothing. On success the loading dialog, a toast and the popup all go
     * away. On failure only the loading dialog closes and the error is logged, so the user can try
     * again.
     */
    fun shareToTalk(data: Intent?) {

        if (data != null) {
            val id = data.getStringExtra("id")
            val userFrom = data.getStringExtra("userFrom")

            val suc : () -> Unit = {
                dialog?.dismiss()
                activity.toast("分享成功")
                dismiss()
            }
            when (type) {
                COMPANY -> {
                    showLoadingDialog()
                    ShareModel.shareCompanyToTalk(id, userFrom, company!!.id)
                            .onUI()
                            .subscribe({ suc()},{
                                dialog?.dismiss()
                                Timber.e(it.message)
                            })
                }
                USER_CARD -> {
                    showLoadingDialog()
                    ShareModel.shareUserCardToTalk(id, userFrom, user!!.id, user!!.userFrom)
                            .onUI()
                            .subscribe({ suc()},{ dialog?.dismiss();Timber.e(it.message)})
                }
                ARTICLE -> {
                    showLoadingDialog()
                    ShareModel.shareArticleToTalk(id, userFrom, article!!.second)
                            .onUI()
                            .subscribe({ suc()},{ dialog?.dismiss();Timber.e(it.message)})
                }
            }

        }
    }

    /**
     * The first call creates a non-cancelable progress dialog, which Anko shows at once. Later
     * calls show the same instance again rather than making a new one.
     */
    private fun showLoadingDialog(){
        if(dialog == null) {
            dialog = activity.indeterminateProgressDialog("正在分享...") {
                setCancelable(false)
            }
        }else{
            dialog?.show()
        }
    }

    private fun getCompanyShareUrl(): String {
        return company!!.run {
            // A blank or null code is treated as unlisted, e.g. id=7, name=Foo gives
            // "$shareHost/unlisted?id=7&title=Foo&name=Foo"; the name is percent-encoded.
            if (code.isNullOrBlank()) "$shareHost/unlisted?id=$id&title=${Uri.encode(name)}&name=${Uri.encode(name)}"
            else "$shareHost/listed?id=$id&code=$code&title=${Uri.encode(name)}&name=${Uri.encode(name)}"
        }
    }

    /**
     * For example, name Foo with code 600000 gives "Foo | 600000"; a null or blank code gives just
     * "Foo".
     */
    private fun getCompanyTitle(): String {
        return company!!.run { if (code.isNullOrBlank()) name else "$name | $code" }
    }

    /**
     * Uses the article id, the second element of the triple.
     */
    private fun getArticleShareUrl(): String {
        return "$shareHost/new?id=${article!!.second}"
    }

    private fun getUserCardShareUrl(): String {
        return "$shareHost/user?id=${user!!.id}&user_from=${user!!.userFrom}"
    }

    /**
     * Builds the image, link, title and text from `type`, then hands them to the Umeng share
     * action. A company always uses one fixed logo URL. A user's title falls back to the nickname
     * when the real name is null or blank.
     */
    fun shareToWeixin(platform: SHARE_MEDIA) {
        val logoImg = UMImage(activity, when (type) {
            COMPANY -> "http://cdn.share-app.example/logo"
            USER_CARD -> user!!.avatar
            ARTICLE -> article!!.third
            else -> ""
        })

        val targetUrl = when (type) {
            COMPANY -> getCompanyShareUrl()
            USER_CARD -> getUserCardShareUrl()
            ARTICLE -> getArticleShareUrl()
            else -> ""
        }

        val title = when (type) {
            COMPANY -> getCompanyTitle()
            USER_CARD -> if (user!!.realname.isNullOrBlank()) user!!.nickname else user!!.realname
            ARTICLE -> article!!.first
            else -> ""
        }

        val text = when (type) {
            COMPANY -> "最新价: ${zd!!.first}\n涨跌额: ${zd!!.second}\n涨跌幅: ${zd!!.third}"
            USER_CARD -> "${user!!.comPosition} 著名投资人"
            ARTICLE -> article!!.first
            else -> ""
        }

        ShareAction(activity)
                .setPlatform(platform)
                .withTargetUrl(targetUrl)
                .withTitle(title)
                .withText(text)
                .withMedia(logoImg)
                .setCallback(object : UMShareListener {
                    // Only a completed share closes the popup and shows a toast; cancel and error
                    // leave it open with no message.
                    override fun onResult(platform: SHARE_MEDIA?) {
                        dismiss()
                        activity.toast("分享成功")
                    }

                    override fun onCancel(platform: SHARE_MEDIA?) {
                    }

                    override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {
                    }

                })
                .share()
    }

    /**
     * Values for `type`; `COMPANY` equals the field's default of 0.
     */
    companion object {
        const val COMPANY = 0
        const val USER_CARD = 1
        const val ARTICLE =2
    }

}
