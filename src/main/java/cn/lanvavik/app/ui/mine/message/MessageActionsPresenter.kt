/*
 * Loads the action list and reports read actions through NetworkService.messageApi. Both requests
 * are subscribed on the IO scheduler and passed through bind. getAllActions delivers the list to
 * the view or maps a failure to an error message, while markRead only logs its outcome.
 */
package cn.lanvavik.app.ui.mine.message

import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.app.common.LiveneeqPresenter
import cn.lanvavik.app.data.dto.Action
import cn.lanvavik.app.data.exception.ApiException
import cn.lanvavik.app.data.service.NetworkService
import cn.lanvavik.app.data.service.unwrap
import cn.lanvavik.app.util.log

import rx.schedulers.Schedulers

import timber.log.Timber

class MessageActionsPresenter(override val view: ViewInterface) : LiveneeqPresenter(view) {

    fun getAllActions() {
        bind(unwrap(NetworkService.messageApi.listAllActions())
                .subscribeOn(Schedulers.io()))
                .subscribe({
                    view.refreshActions(it)
                }, {
                    // Server-side failures arrive as ApiException and are logged with their code
                    // and msg. Every other throwable gets the generic message, and both kinds
                    // reach the view with the original throwable.
                    if (it is ApiException) {
                        Timber.e(" -服务器返回--  " + it.code + "   " + it.msg)
                        view.onError("服务器错误", it)
                    } else {
                        view.onError("未知错误", it)
                    }
                })
    }

    /**
     * Nothing is reported to the view here, so a failed markRead leaves the screen unchanged and
     * is only logged.
     */
    fun markRead(ids: List<String>) {
        bind(NetworkService.messageApi.markRead(ids).subscribeOn(Schedulers.io()))
                .subscribe({
                    log("markReadAll")
                }, {
                    log(it)
                })
    }

    /**
     * Implemented by MessageActionsFragment. The presenter calls only these two methods on it.
     */
    interface ViewInterface : Presenter.BaseViewInterface {
        fun refreshActions(actions: List<Action>)

        fun onError(message: String, throwable: Throwable)
    }
}
