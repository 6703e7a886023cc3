/*
 * Keeps each field of the authentication in a var that a callback fills. The card is set by the
 * upload in takeCard. companyId, realname and position are set by results from AuthInputActivity,
 * which is opened with its request flag as the request code. submit checks the fields in order and
 * sends them through usersApi.authCompany, bound to the presenter. takeCard is also used by the
 * investor authentication.
 */
package cn.lanvavik.app.ui.mine.auth.company.add

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.ImageView
import cn.lanvavik.app.R
import cn.lanvavik.app.common.LiveneeqActivity
import cn.lanvavik.app.common.LiveneeqPresenter
import cn.lanvavik.app.data.dto.InvestCom
import cn.lanvavik.app.data.model.UserModel
import cn.lanvavik.app.data.service.NetworkService
import cn.lanvavik.app.data.service.unwrap
import cn.lanvavik.app.ui.mine.auth.input.AuthInputActivity
import cn.lanvavik.app.ui.mine.auth.input.AuthInputFragment
import cn.lanvavik.app.util.PhotoTaker
import cn.nekocode.kotgo.component.presentation.Presenter
import kotlinx.android.synthetic.main.activity_auth_company.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

/**
 * Company authentication: the company ("companyId", "companyName") comes from the caller or is picked in the
 * company search; the user adds a business-card photo, the real name and the job title, and submits them.
 */
class AuthCompanyActivity : LiveneeqActivity(), Presenter.BaseViewInterface {
    companion object {
        const val FROM_DATA_ADD = 1
    }

    val presenter = LiveneeqPresenter(this)
    /**
     * Empty until the upload succeeds, and submit refuses to send while it is empty.
     */
    var card = ""
    var realname = ""
    var position = ""
    /**
     * Empty when the caller gave no "companyId"; replaced when a company is picked in the search.
     */
    var companyId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth_company)
        titleText.text = "公司认证"
        // The shown name lives only in companyText, and submit sends this text rather than a
        // stored field.
        companyText.text = intent.getStringExtra("companyName")
        companyId = intent.getStringExtra("companyId") ?: ""
        // The current text is passed, so the input screen gets the present value.
        companyText.onClick { input(AuthInputFragment.FLAG_REQUEST_COMPANY, companyText.text.toString()) }
        returnButton.onClick { finish() }
        // This only sets the tap handler; card changes later, when an upload finishes.
        presenter.takeCard(this, cardImage) { card = it }
        realnameText.onClick { input(AuthInputFragment.FLAG_REQUEST_NAME, realname) }
        positionText.onClick { input(AuthInputFragment.FLAG_REQUEST_JOBNAME, position) }
        actionBtn.onClick { submit() }
    }

    /**
     * The flag is both the request code and the "request" extra, so onActivityResult can tell the
     * fields apart by requestCode.
     */
    private fun input(request: Int, text: String) = startActivityForResult<AuthInputActivity>(request, "request" to request, "text" to text)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result or one without data keeps the previous values.
        if (resultCode != Activity.RESULT_OK || data == null) return
        if (requestCode == AuthInputFragment.FLAG_REQUEST_COMPANY) {
            // The company search returns a parcelable InvestCom and the text inputs return a
            // string, both under "result".
            val company = data.getParcelableExtra<InvestCom>("result") ?: return
            companyId = company.id
            companyText.text = company.name
            return
        }
        val text = data.getStringExtra("result") ?: return
        // Any request code other than FLAG_REQUEST_NAME is taken as the job title, so a new input
        // flag needs its own branch here.
        if (requestCode == AuthInputFragment.FLAG_REQUEST_NAME) realname = text else position = text
        (if (requestCode == AuthInputFragment.FLAG_REQUEST_NAME) realnameText else positionText).text = text
    }

    private fun submit() {
        // Only the first missing field is reported; realname and position count as missing when
        // blank, the card only when empty.
        val missing = when {
            card.isEmpty() -> "请上传名片"
            realname.isBlank() -> "请填写真实姓名"
            position.isBlank() -> "请填写公司职位"
            else -> null
        }
        // toast returns Unit, so this shows the message and leaves submit in one step.
        if (missing != null) return toast(missing)
        val api = NetworkService.usersApi
        // Success finishes the activity, while failure keeps it open with the input intact.
        presenter.bind(unwrap(api.authCompany(card, realname, companyText.text.toString(), companyId, position)))
                .subscribe({
                    toast("已提交认证,请等待审核")
                    finish()
                }, { toast("提交失败,请稍后再试") })
    }
}

/** A tap on [image] takes a business-card photo, which is shown there and uploaded; [uploaded] gets its address. */
fun LiveneeqPresenter.takeCard(act: Activity, image: ImageView, uploaded: (String) -> Unit) = image.onClick {
    PhotoTaker.showSelectDialogBothNormal(act, 1, object : PhotoTaker.TakerCallback {
        override fun onSuccess(bitmap: Bitmap) {
            // The preview is shown before the upload, so after a failed upload the photo stays
            // shown but uploaded is not called.
            image.setImageBitmap(bitmap)
            // A missing url reaches uploaded as "", which leaves card empty, so submit still
            // refuses.
            bind(UserModel.uploadImage(PhotoTaker.bitmap2Bytes(bitmap))).subscribe({ uploaded(it.url ?: "") }, { act.toast("名片上传失败,请重试") })
        }

        // Failing or cancelling the photo changes nothing.
        override fun onFail() {}
    })
}
