/*
 * Searches companies by name for the auth input screen and sends each page to the view. The value
 * of lastId picks the callback, and any failure calls onFaile.
 */
package cn.lanvavik.app.ui.mine.auth.input

import cn.lanvavik.app.common.LiveneeqPresenter
import cn.lanvavik.app.data.dto.Direction
import cn.lanvavik.app.data.dto.InvestCom
import cn.lanvavik.app.data.service.NetworkService
import cn.lanvavik.app.data.service.unwrap
import cn.nekocode.kotgo.component.presentation.Presenter

class InputSearchPresenter(override val view: ViewInterface) : LiveneeqPresenter(view) {

    interface ViewInterface : Presenter.BaseViewInterface {
        fun showTips(msg: String)
        fun onUpdate(result: List<InvestCom>)
        fun onLoadmore(result: List<InvestCom>)
        fun onFaile()
    }

    /** Companies whose name matches, 20 a page after lastId; "0" asks for the first page. */
    fun listCompany(name: String, lastId: String) {
        bind(unwrap(NetworkService.usersApi.autoCompanyName(name, lastId, Direction.old.name, 20))).subscribe({
            // lastId alone decides: "0" goes to onUpdate, and any other value, even with an empty
            // page, goes to onLoadmore.
            if (lastId == "0") view.onUpdate(it.companies) else view.onLoadmore(it.companies)
        }, {
            view.onFaile()
        })
    }
}
