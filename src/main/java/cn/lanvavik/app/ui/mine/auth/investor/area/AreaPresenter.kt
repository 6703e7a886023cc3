/*
 * Loads the investment areas and saves the chosen ones, and turns each result into view callbacks.
 * On failure it calls the failure callback and then showTips, so the view gets both.
 */
package cn.lanvavik.app.ui.mine.auth.investor.area

import cn.lanvavik.app.common.LiveneeqPresenter
import cn.lanvavik.app.data.dto.InvestArea
import cn.lanvavik.app.data.service.NetworkService
import cn.lanvavik.app.data.service.unwrap
import cn.nekocode.kotgo.component.presentation.Presenter

class AreaPresenter(override val view: ViewInterface) : LiveneeqPresenter(view) {

    interface ViewInterface : Presenter.BaseViewInterface {
        fun onSuccess(result: List<InvestArea>)
        fun onFail()
        fun onModifySucc()
        fun onModifyFail()
        fun showTips(msg: String)
    }

    fun listArea() {
        // The unwrapped list goes straight to onSuccess.
        bind(unwrap(NetworkService.usersApi.listArea())).subscribe({ view.onSuccess(it) }, {
            view.onFail()
            view.showTips("获取失败,请稍后再试")
        })
    }

    /** areas: the chosen area ids joined with commas */
    fun modifyArea(areas: String) {
        // Saving carries no data back; success only calls onModifySucc.
        bind(unwrap(NetworkService.usersApi.modifySWS(areas))).subscribe({ view.onModifySucc() }, {
            view.onModifyFail()
            view.showTips("保存失败,请稍后再试")
        })
    }
}
