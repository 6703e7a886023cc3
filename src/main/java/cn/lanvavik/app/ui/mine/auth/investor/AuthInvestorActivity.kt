/*
 * Keeps each part of the investor authentication in a var that a callback fills. The card comes
 * from the shared takeCard upload, areas from InvestorAreaActivity and cases from
 * InvestorCaseActivity. Each picker gets the current list, so it starts from what is already
 * chosen. onActivityResult tells the results apart by request code and redraws the summary text.
 * submit checks the fields in order and sends them through usersApi.authInvestor.
 */
package cn.lanvavik.app.ui.mine.auth.investor

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import cn.lanvavik.app.R
import cn.lanvavik.app.common.LiveneeqActivity
import cn.lanvavik.app.common.LiveneeqPresenter
import cn.lanvavik.app.data.dto.InvestArea
import cn.lanvavik.app.data.service.NetworkService
import cn.lanvavik.app.data.service.unwrap
import cn.lanvavik.app.ui.mine.auth.company.add.takeCard
import cn.lanvavik.app.ui.mine.auth.investor.area.InvestorAreaActivity
import cn.lanvavik.app.ui.mine.auth.investor.area.InvestorAreaFragment
import cn.lanvavik.app.ui.mine.auth.investor.case_.InvestorCaseActivity
import cn.nekocode.kotgo.component.presentation.Presenter
import kotlinx.android.synthetic.main.activity_auth_investor.*
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

/**
 * Investor authentication: a business-card photo, the areas of interest (InvestorAreaActivity in add mode), the
 * investment scope and the investment cases (InvestorCaseActivity), submitted together.
 */
class AuthInvestorActivity : LiveneeqActivity(), Presenter.BaseViewInterface {
    /**
     * Request code of the area picker; it must differ from InvestorCaseActivity.FLAG_REQUEST_DATA,
     * which the case picker uses.
     */
    private val REQUEST_AREAS = 1

    val presenter = LiveneeqPresenter(this)
    var card = ""
    var areas = arrayListOf<InvestArea>()
    var cases = arrayListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth_investor)
        titleText.text = "投资人认证"
        returnButton.onClick { finish() }
        presenter.takeCard(this, cardImage) { card = it }
        areaText.onClick {
            // The mode flag travels as the "request" extra, while REQUEST_AREAS is the request
            // code.
            startActivityForResult(intentFor<InvestorAreaActivity>("request" to InvestorAreaFragment.FLAG_ADD_AREA)
                    .putParcelableArrayListExtra("areas", areas), REQUEST_AREAS)
        }
        caseText.onClick { startActivityForResult<InvestorCaseActivity>(InvestorCaseActivity.FLAG_REQUEST_DATA, "cases" to cases) }
        actionBtn.onClick { submit() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK || data == null) return
        if (requestCode == REQUEST_AREAS) {
            // A result without "areas" keeps the current list.
            areas = data.getParcelableArrayListExtra("areas") ?: areas
            // Names joined with "、" are only for display; submit sends the ids.
            areaText.text = areas.joinToString("、") { it.name }
        } else if (requestCode == InvestorCaseActivity.FLAG_REQUEST_DATA) {
            // A result without "cases" keeps the current list.
            cases = data.getStringArrayListExtra("cases") ?: cases
            caseText.text = cases.joinToString("、")
        }
    }

    private fun submit() {
        // The scope is trimmed, so a field of only spaces counts as empty.
        val scope = scopeET.text.toString().trim()
        // Only the first missing item is reported, in the order card, areas, scope, cases.
        val missing = when {
            card.isEmpty() -> "请上传名片"
            areas.isEmpty() -> "请选择关注领域"
            scope.isEmpty() -> "请填写投资范围"
            cases.isEmpty() -> "请添加投资案例"
            else -> null
        }
        if (missing != null) return toast(missing)
        // The area ids joined with commas, as InvestorAreaFragment.getAreas joins them.
        presenter.bind(unwrap(NetworkService.usersApi.authInvestor(card, areas.joinToString(",") { it.id }, scope, cases)))
                .subscribe({
                    toast("已提交认证,请等待审核")
                    finish()
                }, { toast("提交失败,请稍后再试") })
    }
}
