package cn.lanvavik.app.common

import android.app.Activity
import android.app.Fragment
import cn.nekocode.kotgo.component.presentation.Presenter
import cn.nekocode.kotgo.component.rx.bindLifecycle
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

/**
 * Base of the app's presenters. bind delivers a request's results on the main thread and ends
 * them with the view's activity.
 */
open class LiveneeqPresenter(open val view: Presenter.BaseViewInterface) : Presenter(view) {

    fun <T> bind(o: Observable<T>): Observable<T> = o.bind()

    @JvmName("bindExt")
    fun <T> Observable<T>.bind(): Observable<T> {
        val activity = view.let { it as? Activity ?: (it as? Fragment)?.activity }
        val onMain = observeOn(AndroidSchedulers.mainThread())
        return if (activity != null) onMain.bindLifecycle(activity) else onMain
    }
}
