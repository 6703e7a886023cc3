/*
 * Sets up the process once at start: keeps the application in App.instance, initialises Hawk
 * storage, plants a debug Timber tree only when none is planted yet, then connects push.
 */
package cn.lanvavik.app

import android.app.Application
import cn.lanvavik.app.ui.push.jpush.JPushHelper
import com.orhanobut.hawk.Hawk
import timber.log.Timber

class App : Application() {
    companion object {
        lateinit var instance: App
            private set
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        Hawk.init(this).build()
        if (Timber.treeCount() == 0) Timber.plant(Timber.DebugTree())
        JPushHelper.connect()
    }
}
