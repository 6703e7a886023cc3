package cn.lanvavik.app.ui.square.investor.search

import cn.lanvavik.app.common.LiveneeqPresenter
import cn.lanvavik.app.data.dto.User
import cn.lanvavik.app.data.service.NetworkService
import cn.lanvavik.app.data.service.unwrap
import cn.nekocode.kotgo.component.presentation.Presenter

class SearchInvestorPresenter(override val view: ViewInterface) : LiveneeqPresenter(view) {

    interface ViewInterface : Presenter.BaseViewInterface {
        fun showTips(msg: String)
        fun onUpdate(result: List<User>)
        fun onLoadmore(result: List<User>)
        fun onFail()
    }

    /** Page 1 replaces the results, later pages add to them; sharing may pick any user. */
    fun searchInvestor(name: String, page: Int, isForShare: Boolean) {
        bind(unwrap(NetworkService.squareApi.searchInvestor(name, page, all_user = isForShare))).subscribe({
            if (page == 1) view.onUpdate(it.users) else view.onLoadmore(it.users)
        }, {
            view.onFail()
        })
    }
}
