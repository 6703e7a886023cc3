/*
 * Loads an author's info and follows or unfollows authors on behalf of a view, reporting results
 * through ViewInterface callbacks. Each request comes from FinanceModel or UserModel, goes through
 * bind() from LiveneeqPresenter, and is subscribed with a success branch and an error branch.
 * Errors are printed, reported through the matching fail callback, and then followed by a tip
 * message via showTips. isMySelf checks an id against the stored user.
 */
package cn.lanvavik.app.ui.finance.detail

import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.app.common.LiveneeqPresenter
import cn.lanvavik.app.data.dto.Author
import cn.lanvavik.app.data.exception.ApiException
import cn.lanvavik.app.data.model.FinanceModel
import cn.lanvavik.app.data.model.UserModel
import cn.lanvavik.app.util.log

class NewsDetailPresenter(override val view: ViewInterface): LiveneeqPresenter(view) {

    interface ViewInterface : Presenter.BaseViewInterface {

        fun onSucc(result: Author)

        fun onFail()

        fun showTips(msg: String)

        fun onFollowSucc(id: String)

        fun onFollowFail()

        fun onUnFollowSucc(id: String)

        fun onUnFollowFail()

    }

    fun authorInfo(id: String, page: Int) {
        // Besides id and page, the request always passes "new" and 3. On failure, onFail runs
        // before showTips.
        FinanceModel.authorInfo(id, page, "new", 3).bind().subscribe({ result ->
            log(result)
            view.onSucc(result)
        }, { throwable ->
            throwable.printStackTrace()

            view.onFail()
            view.showTips("获取失败,请稍后再试!")
        })
    }

    fun followPerson(id: String) {
        UserModel.subscribeAuthor(id).bind().subscribe({
            view.onFollowSucc(id)
        }, { throwable ->
            throwable.printStackTrace()
            // An ApiException and any other error take the same path here: onFollowFail, then the
            // same tip.
            when(throwable) {
                is ApiException -> {
                    view.onFollowFail()
                    view.showTips("发生未知错误,请稍后再试!")
                }

                else -> {
                    view.onFollowFail()
                    view.showTips("发生未知错误,请稍后再试!")
                }
            }
        })
    }

    fun unfollowUser(id: String) {
        UserModel.unSubscribeAuthor(id).bind().subscribe({ result ->
            view.onUnFollowSucc(id)
        }, { throwable ->
            throwable.printStackTrace()
            // Both error branches call onUnFollowFail and then show the same tip.
            when(throwable) {
                is ApiException -> {
                    view.onUnFollowFail()
                    view.showTips("发生未知错误,请稍后再试!")
                }

                else -> {
                    view.onUnFollowFail()
                    view.showTips("发生未知错误,请稍后再试!")
                }
            }
        })
    }

    fun isMySelf(id: String): Boolean {
        // Elvis binds tighter than ==, so the id is compared with the stored user's id, or with
        // "-1" when there is no user. An empty id always returns false.
        if (id.isNotEmpty() && id == UserModel.getUser()?.id ?: "-1") {
            return true
        }
        return false
    }
}
