// Stand-in for kotgo's rx helpers (not served): onUI, RxBus, bus { subscribe } and bindLifecycle, on RxJava 1.
package cn.nekocode.kotgo.component.rx

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.subjects.PublishSubject
import java.util.WeakHashMap

private fun logError(t: Throwable) { Log.e("kotgo.rx", "subscriber failed", t) }

/** Delivers the items on the main thread. */
fun <T> Observable<T>.onUI(): Observable<T> = observeOn(AndroidSchedulers.mainThread())

/** Subscribes on the main thread; an error is logged, not thrown. */
fun <T> Observable<T>.onUI(onNext: (T) -> Unit): Subscription = onUI().subscribe({ onNext(it) }, ::logError)

@JvmName("onUIOf") // same JVM signature as the extension above
fun <T> onUI(o: Observable<T>, onNext: (T) -> Unit): Subscription = o.onUI(onNext)

/** App-wide event bus. */
object RxBus {
    private val bus = PublishSubject.create<Any>().toSerialized()

    fun send(event: Any) = bus.onNext(event)

    /** Buffered, so that no event is lost while the subscriber catches up. */
    fun <T> toObservable(cls: Class<T>): Observable<T> = bus.ofType(cls).onBackpressureBuffer()
}

/** The scope of [bus]: each subscription delivers on the main thread and ends with the activity. */
class BusScope(private val activity: Activity) {
    fun <T> subscribe(cls: Class<T>, onNext: (T) -> Unit) {
        RxBus.toObservable(cls).onUI().bindLifecycle(activity).subscribe({ onNext(it) }, ::logError)
    }
}

fun Activity.bus(init: BusScope.() -> Unit) = BusScope(this).init()

/** Ends the stream when [activity] is destroyed (at once if it is already finishing or destroyed). */
fun <T> Observable<T>.bindLifecycle(activity: Activity): Observable<T> = takeUntil(ActivityEnds.of(activity))

private object ActivityEnds : Application.ActivityLifecycleCallbacks {
    private val destroyed = PublishSubject.create<Activity>()
    private val registered = WeakHashMap<Application, Unit>()

    @Synchronized fun of(activity: Activity): Observable<Activity> {
        val app: Application? = activity.application
        if (app != null && registered.put(app, Unit) == null) app.registerActivityLifecycleCallbacks(this)
        return if (activity.isFinishing || activity.isDestroyed) Observable.just(activity)
        else destroyed.filter { it === activity }.take(1)
    }

    override fun onActivityDestroyed(activity: Activity) = destroyed.onNext(activity)
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
