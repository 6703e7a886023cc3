/*
 * Hosts the registration and login screens as two fragments in one container, switched by two tab
 * buttons, and starts WeChat login through AccountPresenter. If a user is already kept, onCreate
 * leaves at once. Otherwise it makes the system bars transparent before the layout is set, then
 * moves the back button and bottom bar clear of those bars. It then adds both fragments with
 * register showing and wires the clicks. It also subscribes to a login event that closes the
 * screen, and scrolls the root view while the keyboard is open. The presenter reports back through
 * ViewInterface to show or hide one shared progress dialog, and activity results are passed to it
 * so the WeChat auth flow can finish.
 */
package cn.lanvavik.app.ui.mine.account

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout

import cn.nekocode.kotgo.component.rx.bus
import cn.lanvavik.app.R
import cn.lanvavik.app.common.LiveneeqActivity
import cn.lanvavik.app.data.model.UserModel
import cn.lanvavik.app.event.IMMessageEvent
import cn.lanvavik.app.event.UserEvent
import cn.lanvavik.app.ui.gotoMain
import cn.lanvavik.app.ui.mine.account.login.LoginFragment
import cn.lanvavik.app.ui.mine.account.register.RegisterFragment
import cn.lanvavik.app.widget.keyboard.KeyboardVisibilityEvent

import java.lang.ref.WeakReference

import kotlinx.android.synthetic.main.activity_start.*

import org.jetbrains.anko.dip
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class AccountActivity : LiveneeqActivity(), AccountPresenter.ViewInterface {

    /**
     * Created on the first showWaitDialog call and reused after that; it is dismissed on stop, on
     * login success and on login failure.
     */
    var dialog: ProgressDialog? = null

    /**
     * Pixel distance for the keyboard scroll, worked out on first use once the activity has
     * display metrics; at density 2.0 this is 280 px.
     */
    val scrollY: Int by lazy { dip(140) }

    //控件
    var registerFragment: RegisterFragment? = null
    var loginFragment: LoginFragment? = null

    //注册 或者 登录 索引
    var currentIndex: Int = 0

    /**
     * The presenter keeps this activity as its view and calls back into the ViewInterface methods
     * below.
     */
    val presenter = AccountPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A kept login starts its messages and goes straight on to the main screen, as a login does.
        UserModel.user?.let {
            IMMessageEvent.start(it.id)
            gotoMain(this)
            // finish() returns Unit, so returning its call also ends onCreate here, before any
            // window feature or layout is set up.
            return finish()
        }

        setStatusBarTranslate()

        setContentView(R.layout.activity_start)

        setUpView()

        setupFragments()

        setUpEvent()

        setKeyboardListener()
    }


    /**
     * 根据状态栏和导航栏高度调整返回按钮与底部栏位置
     */
    private fun setUpView() {

        // Only from Lollipop on does the content draw under the status bar, so the back button is
        // moved down by that bar's height; a 72 px bar moves it down 72 px.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val backBtn = findViewById<ImageView>(R.id.backBtn)
            val statusBarHeight = getStatusBarHeight()
            backBtn.translationY = 1.0f * statusBarHeight
        }

        // The bottom bar is 60dp tall and pinned to the parent's bottom; its bottom margin of
        // navigationHeight keeps it above a transparent navigation bar.
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dip(60))
        params.setMargins(0, 0, 0, navigationHeight)
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)

        val bottomLayout = findViewById<RelativeLayout>(R.id.bottomLayout)
        bottomLayout.layoutParams = params
    }

    /**
     * 获得状态栏的高度
     */
    fun getStatusBarHeight(): Int {
        var statusBarHeight = 0
        // Looks up the platform dimen by name; if it is not found, the id is 0 and the height
        // stays 0.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(resourceId)
        }

        return statusBarHeight
    }


    /**
     * 状态栏透明化
     */
    private fun setStatusBarTranslate() {
        // Be sure to call this before calling setContentView().
        window.requestFeature(Window.FEATURE_NO_TITLE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The translucent flags are cleared because they would override the transparent colors
            // set below; the layout flags let the content extend under both bars.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            window.navigationBarColor = Color.TRANSPARENT
        }
    }

    /**
     * 添加所有的Fragment
     */
    private fun setupFragments() {
        // Both fragments are added in one transaction with login hidden, so the screen opens on
        // register, matching currentIndex 0 and the selected register tab.
        val fragTransaction = fragmentManager.beginTransaction()
        registerFragment = checkAndAddFragment(fragTransaction, R.id.fragment_container, "registerFragment", RegisterFragment::class.java, intent.extras)
        loginFragment = checkAndAddFragment(fragTransaction, R.id.fragment_container, "loginFragment", LoginFragment::class.java, intent.extras)
        fragTransaction.show(registerFragment).hide(loginFragment).commit()
        currentIndex = 0
        registerBtn.isSelected = true
        loginBtn.isSelected = false
    }


    /**
     * 事件设置
     */
    private fun setUpEvent() {

        //回退按钮
        backBtn.onClick {
            finish()
        }

        //登录注册 按钮
        registerBtn.onClick {
            // Hides login and shows register in one commit, then syncs currentIndex and the tab
            // selection with it.
            if (currentIndex != 0) {
                val fragTransaction = fragmentManager.beginTransaction()
                fragTransaction.hide(loginFragment)
                fragTransaction.show(registerFragment)
                currentIndex = 0
                registerBtn.isSelected = true
                loginBtn.isSelected = false
                fragTransaction.commit()
            }


        }
        loginBtn.onClick {
            if (currentIndex != 1) {
                val fragTransaction = fragmentManager.beginTransaction()
                fragTransaction.hide(registerFragment)
                fragTransaction.show(loginFragment)
                currentIndex = 1
                registerBtn.isSelected = false
                loginBtn.isSelected = true
                fragTransaction.commit()
            }
        }

        //微信登陆
        wechatBtn.onClick {
            // The dialog is shown before auth starts; onLoginFaild or onLoginSucc closes it, and
            // so does onStop.
            showWaitDialog()
            presenter.wechatLogin(this@AccountActivity)
        }

        // Any login event closes this screen, including the one that onLoginSucc sends before it
        // opens the main screen.
        bus {
            subscribe(UserEvent::class.java) {
                if (it.code == UserEvent.EventCode.CODE_LOGIN) {
                    finish()
                }
            }
        }

    }

    /**
     * 监听键盘弹出收回
     */
    fun setKeyboardListener() {
        KeyboardVisibilityEvent.setEventListener(WeakReference<Activity>(this), object : KeyboardVisibilityEvent.KeyboardVisibilityEventListener {
            override fun onVisibilityChanged(isOpen: Boolean) {
                // Opening scrolls by +scrollY and closing by -scrollY, so each open-close pair
                // brings the root view back to where it started.
                if (isOpen) {
                    scrollUp()
                } else {
                    scrollDown()
                }
            }
        })
    }

    fun scrollUp() {
        rootView.scrollBy(0, scrollY)
    }

    fun scrollDown() {
        rootView.scrollBy(0, -scrollY)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passed on so the login API held by the presenter gets the result of the WeChat auth
        // activity.
        presenter.onActivityResult(requestCode, resultCode, data)
    }

    //region 网络等待对话框
    private fun showWaitDialog() {
        if (dialog == null) {
            dialog = ProgressDialog(this)
            dialog?.setMessage("正在加载")
        }
        dialog?.show()

    }

    private fun hiddenWaitDialog() {
        if (dialog != null) {
            dialog?.dismiss()
        }
    }

    //endregion


    override fun onAuthSucc() {
        // Shown again once the auth code arrives, covering the server login that follows;
        // showWaitDialog reuses the existing dialog.
        showWaitDialog()
    }

    override fun onLoginSucc() {
        //发送登录成功事件
        UserEvent.sendLoginEvent()
        hiddenWaitDialog()
        gotoMain(this)
    }

    override fun onLoginFaild() {
        hiddenWaitDialog()
    }

    override fun showTips(msg: String) {
        toast(msg)
    }

    /**
     * Dismissed here so the dialog does not stay up while the activity is not visible.
     */
    override fun onStop() {
        super.onStop()
        hiddenWaitDialog()
    }

    /**
     * Adds 5dp to the navigation bar height only when that dimen exists and the device has neither
     * a permanent menu key nor a back key; otherwise it is just 5dp. For example, a 48dp bar at
     * density 3 gives 144 + 15 = 159 px.
     */
    val navigationHeight: Int
        get() {
            val hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey()
            val hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
            val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
            if (resourceId > 0 && !hasMenuKey && !hasBackKey) {
                return resources.getDimensionPixelSize(resourceId) + dip(5)
            }
            return dip(5)
        }


}
