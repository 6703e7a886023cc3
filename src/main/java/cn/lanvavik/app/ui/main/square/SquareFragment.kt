/*
 * Shows a scrolling feed of posts with pull-to-refresh, paging and a switch between "new" and
 * "hot" ordering, and turns taps on posts into follow, like, comment, report and navigation
 * actions. Every network action goes through TwitterPresenter, which reports back through the
 * ViewInterface overrides. The fields selectedUser and selectedTwitter are set before a presenter
 * call so the matching success callback knows which row to update. lastId and lastTwitterHotValue
 * hold the paging cursor. isSoftInputVisible tracks whether the inline comment bar and keyboard
 * are open, and toggleInput closes them before any other action runs.
 */
package cn.lanvavik.app.ui.main.square

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import cn.lanvavik.app.R
import cn.lanvavik.app.common.LiveneeqFragment
import cn.lanvavik.app.data.dto.Company
import cn.lanvavik.app.data.dto.Twitter
import cn.lanvavik.app.data.dto.User
import cn.lanvavik.app.data.dto.search.SearchResultType
import cn.lanvavik.app.ui.gotoCompanyWebViewer
import cn.lanvavik.app.ui.gotoConnection
import cn.lanvavik.app.ui.gotoFindInvestor
import cn.lanvavik.app.ui.gotoFriend
import cn.lanvavik.app.ui.gotoHomepage
import cn.lanvavik.app.ui.gotoSquareCompanyList
import cn.lanvavik.app.ui.gotoWebViewer
import cn.lanvavik.app.ui.search.SearchActivity
import cn.lanvavik.app.ui.square.PostActivity
import cn.lanvavik.app.util.LoadingMore
import cn.lanvavik.app.widget.OnItemClickListener
import cn.lanvavik.app.widget.keyboard.toggleSoftInput
import cn.lanvavik.app.widget.popup.OperationPopup
import cn.lanvavik.app.widget.popup.PhotoViewPopup
import cn.lanvavik.app.widget.refresh.SimpleRefreshLayout

import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk15.listeners.onClick
import org.jetbrains.anko.sdk15.listeners.onTouch
import org.jetbrains.anko.toast

class SquareFragment : LiveneeqFragment(), TwitterPresenter.ViewInterface {

    /**
     * The presenter is built with this fragment as its view, so its results arrive through the
     * overrides below, such as refreshTwitters and onLikeSucc.
     */
    val presenter: TwitterPresenter = TwitterPresenter(this)

    override val layoutId: Int = R.layout.fragment_square

    /**
     * This is assigned in setupView, which onViewCreated runs before the first refresh, because
     * refreshTwitters, loadMoreTwitters and onError all call it.
     */
    lateinit var loadingMore: LoadingMore

    /**
     * Holds either "new" or "hot". Only the popup in togglePopupWindow changes it, and it decides
     * which loadMoreTwitters call LoadingMore makes.
     */
    var currentOrderType = "new"

    /**
     * Paging cursor taken from the last post of the latest non-empty page. An empty page leaves
     * both values as they were, so the next load-more asks from the same point.
     */
    var lastId = ""
    var lastTwitterHotValue = ""

    /**
     * Sent as the limit on every refresh and load-more request.
     */
    val pageSize: String = "10"

    /**
     * Built the first time the order header is tapped, then reused for every later tap.
     */
    var popupMenu: PopupWindow? = null

    var accusePopup: OperationPopup? = null

    /**
     * Set only by onCommentClick and cleared only by toggleInput, so calling toggleInput while the
     * bar is closed does not open the keyboard.
     */
    var isSoftInputVisible = false

    var selectedUser: User? = null
    var selectedTwitter: Twitter? = null

    /**
     * Each callback calls toggleInput first, so an open comment bar and keyboard close before the
     * action runs.
     */
    val adapter: TwitterAdapter = TwitterAdapter(object : TwitterAdapter.ItemListener {
        override fun onFollowClick(user: User?) {
            toggleInput()
            selectedUser = user
            // If the user has no userFrom value, the literal "User" is sent instead.
            presenter.followPerson(user!!.id, "${user.userFrom ?: "User"}")
        }

        override fun onImageClick(view: ImageView, url: String?) {
            toggleInput()
            PhotoViewPopup(view).loadImage(url).show()
        }

        override fun onAccuseClick(twitter: Twitter) {
            toggleInput()
            // A new popup is built on every tap. Position 0 is its only item and reports the post
            // with an empty second argument; any other position only dismisses the popup.
            accusePopup = OperationPopup(activity)
                    .setItems("举报")
                    .setOnItemClickListener(object : OnItemClickListener {
                        override fun onItemClick(position: Int) {
                            when (position) {
                                0 -> presenter.accuseTwitter(twitter.id,"")
                                else -> accusePopup?.dismiss()
                            }
                        }

                    })
            // The popup is anchored to the refresh layout.
            accusePopup?.show(getView().findViewById<SimpleRefreshLayout>(R.id.refreshLayout))
        }

        override fun onItemClick(twitter: Twitter) {
            toggleInput()
            // The viewer key is a prefix, a comma, then the post id, for example "vcfanText,42".
            gotoWebViewer(activity, "广场", "vcfanText,${twitter.id}")
        }

        // Only the hot-or-new action uses the view, as the anchor for the order popup. A type that
        // matches no branch does nothing.
        override fun onHeaderClick(type: Int, order: String, view: View?) {
            toggleInput()
            when {
                type == TwitterAdapter.ACTION_TYPE_COMPANY -> gotoSquareCompanyList(activity)
                type == TwitterAdapter.ACTION_TYPE_INVESTOR -> gotoFindInvestor(activity)
                type == TwitterAdapter.ACTION_TYPE_FRIEND -> gotoFriend(activity)
                type == TwitterAdapter.ACTION_TYPE_RELATION -> gotoConnection(activity)
                type == TwitterAdapter.ACTION_TYPE_HOT_OR_NEW -> togglePopupWindow(view)
            }
        }

        override fun onUserClick(user: User?) {
            toggleInput()
            user?.let {
                gotoHomepage(activity, "广场", it.id, it.userFrom ?: "User")
            }
        }

        override fun onCompanyClick(company: Company?) {
            toggleInput()
            company?.let {
                gotoCompanyWebViewer(activity, "广场", company)
            }
        }

        override fun onCommentClick(twitter: Twitter) {
            toggleInput()
            // selectedTwitter is the comment target; tvSend reads it with !!, so it must be set
            // here before the input bar is shown.
            selectedTwitter = twitter
            // Shows the input bar and hides the host's bottom tabs and the add button. toggleInput
            // puts all three back.
            getView().findViewById<RelativeLayout>(R.id.inputLayout).visibility = View.VISIBLE
            getView().findViewById<EditText>(R.id.etInput).requestFocus()
            toggleSoftInput(getView().findViewById<EditText>(R.id.etInput))
            activity.findViewById<RelativeLayout>(R.id.main_layout_bottom_tabs).visibility = View.GONE
            getView().findViewById<ImageView>(R.id.ivAdd).visibility = View.GONE
            isSoftInputVisible = true
        }

        override fun onForwardClick(twitter: Twitter) {
            toggleInput()
            gotoWebViewer(activity, "广场", "vcfanForward,${twitter.id}")
        }

        override fun onLikeClick(twitter: Twitter) {
            toggleInput()
            // The tapped post is stored in selectedTwitter so the like/unlike callback can change
            // its state in the adapter.
            selectedTwitter = twitter
            // The current liked flag picks the request, and onLikeSucc or onUnLikeSucc flips the
            // flag afterwards.
            if (twitter.isMeLiked)
                presenter.unLikeTwitter(twitter.id)
            else
                presenter.likeTwitter(twitter.id)
        }

    })

    companion object {
        // @JvmField exposes this as a plain static field. It is the request code passed to
        // PostActivity.start.
        @JvmField
        val REQUEST_POST_TWITTER = 112
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        // Views, scroll listener and LoadingMore must exist before the first refresh, because its
        // callback touches them.
        setupSearchView()
        setupView()
        setupEvent()
        presenter.refreshTwitters(currentOrderType, limit = pageSize)
    }

    private fun setupEvent() {
        getView().findViewById<ImageView>(R.id.ivAdd).onClick {
            PostActivity.start(activity, REQUEST_POST_TWITTER)
        }

        getView().findViewById<TextView>(R.id.tvSend).onClick {
            val content = getView().findViewById<EditText>(R.id.etInput).text.toString()
            // The length is checked without trimming, so only a completely empty field is
            // rejected; a message of spaces is sent.
            if (content.length == 0) {
                activity.toast("消息内容不能为空")
                return@onClick
            }
            // selectedTwitter was set by onCommentClick when the bar opened.
            presenter.commentOnTwitter(selectedTwitter!!.id, content, "")
        }
    }

    private fun setupView() {
        getView().findViewById<RecyclerView>(R.id.rvData).layoutManager = LinearLayoutManager(activity)
        getView().findViewById<RecyclerView>(R.id.rvData).adapter = adapter
        getView().findViewById<RecyclerView>(R.id.rvData).addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                // Any vertical movement while the comment bar is open closes it, even a one-pixel
                // scroll.
                if (isSoftInputVisible && Math.abs(dy) > 0) {
                    toggleInput()
                }

                // Small scrolls leave the add button as it is
                if (-5 < dy && dy < 5)
                    return

                // Negative dy means the list moved back toward the top, which shows the button.
                // For example, dy = -12 shows it, dy = 12 hides it, and dy = 3 returns early
                // above.
                toggleAddButton(dy <= -5)
            }
        })
        // LoadingMore runs this when more rows are needed. "new" order pages by id alone, while
        // "hot" also sends the hot value of the last post.
        loadingMore = LoadingMore(getView().findViewById<RecyclerView>(R.id.rvData)) {
            if (currentOrderType == "new") {
                presenter.loadMoreTwitters(currentOrderType, lastId, limit = pageSize)
            } else {
                presenter.loadMoreTwitters(currentOrderType, lastId, lastTwitterHotValue, pageSize)
            }
        }
        getView().findViewById<SimpleRefreshLayout>(R.id.refreshLayout).setPtrHandler(object : PtrHandler {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                presenter.refreshTwitters(currentOrderType, limit = pageSize)
            }

            // Pull-to-refresh starts only when the list is empty or its first row is fully
            // visible. For example, with row 3 at the top it returns false and the list scrolls
            // instead.
            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                val layoutManager = getView().findViewById<RecyclerView>(R.id.rvData).layoutManager as LinearLayoutManager
                return adapter.list.size <= 0 || layoutManager.findFirstCompletelyVisibleItemPosition() == 0
            }
        })
    }

    fun setupSearchView() {
        val drawableSearch = ContextCompat.getDrawable(activity, R.drawable.ic_data_search_small)
        // ImageSpan draws the drawable at its bounds, so a 14dp square is set before use.
        drawableSearch.setBounds(0, 0, activity.dip(14), activity.dip(14));
        // The first of the two leading spaces is replaced by the icon through the span on [0, 1);
        // the second space separates the icon from the text.
        val span = SpannableString("  搜索您感兴趣的企业或投资人")
        span.setSpan(ImageSpan(drawableSearch, ImageSpan.ALIGN_BOTTOM), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        getView().findViewById<EditText>(R.id.searchView).hint = span
        // ACTION_DOWN opens SearchActivity and consumes the touch, so the field itself never gains
        // focus. Every other action returns false.
        getView().findViewById<EditText>(R.id.searchView).onTouch { _, motionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    SearchActivity.start(activity, SearchResultType.TYPE_FIRST_COMPANY)
                    true
                }
                else -> false
            }
        }
    }

    /**
     * Smooth-scrolls the list back to its first row.
     */
    fun scrollToTop() {
        getView().findViewById<RecyclerView>(R.id.rvData).smoothScrollToPosition(0)
    }

    /**
     * Replaces the whole list, then ends both the pull-to-refresh and the loading state, and
     * re-enables paging for the new list.
     */
    override fun refreshTwitters(twitters: List<Twitter>) {
        adapter.list.clear()
        adapter.list.addAll(twitters)
        adapter.notifyDataSetChanged()
        getView().findViewById<SimpleRefreshLayout>(R.id.refreshLayout).refreshComplete()
        if (twitters.size > 0) {
            // Cursor from the last row, for example a page of 10 sets it from twitters[9].
            lastId = twitters[twitters.size - 1].id
            lastTwitterHotValue = twitters[twitters.size - 1].hot
        }
        loadingMore.setLoading(false)
        loadingMore.setHasMore(true)
    }

    /**
     * Appends a page but leaves hasMore as it is, because the presenter decides that through
     * enableLoadmore.
     */
    override fun loadMoreTwitters(twitters: List<Twitter>) {
        adapter.list.addAll(twitters)
        adapter.notifyDataSetChanged()
        if (twitters.size > 0) {
            lastId = twitters[twitters.size - 1].id
            lastTwitterHotValue = twitters[twitters.size - 1].hot
        }
        loadingMore.setLoading(false)
    }

    override fun enableLoadmore(isEnable: Boolean) {
        loadingMore.setHasMore(isEnable)
    }

    /**
     * Ends both the pull-to-refresh and the paging state, so a failed request does not leave a
     * spinner showing.
     */
    override fun onError(msg: String) {
        activity.toast(msg)
        loadingMore.setLoading(false)
        getView().findViewById<SimpleRefreshLayout>(R.id.refreshLayout).refreshComplete()
    }

    override fun onFollowSucc(id: String) {
        // Copies the id from the reply into the user stored by onFollowClick before the adapter
        // redraws that row.
        selectedUser?.id = id
        selectedUser?.isMeFollow = true
        adapter.itemFollowChangeState(selectedUser)
        activity.toast("关注成功")
    }

    override fun onFollowFail() {
    }

    override fun onLikeSucc(id: String) {
        // Updates the post stored by onLikeClick. onUnLikeSucc does the same with the flag
        // cleared.
        selectedTwitter?.id = id
        selectedTwitter?.isMeLiked = true
        adapter.itemLikeChangeState(selectedTwitter)
        activity.toast("点赞成功")
    }

    override fun onUnLikeSucc(id: String) {
        selectedTwitter?.id = id
        selectedTwitter?.isMeLiked = false
        adapter.itemLikeChangeState(selectedTwitter)
        activity.toast("已取消点赞")
    }

    override fun commentSucc(id: String) {
        // The post was stored by onCommentClick. The input is cleared and toggleInput closes the
        // bar, which is open at this point.
        selectedTwitter?.id = id
        adapter.itemCommentChangeState(selectedTwitter)
        activity.toast("评论成功")
        getView().findViewById<EditText>(R.id.etInput).text.clear()
        toggleInput()
    }

    override fun accuseSucc() {
        activity.toast("举报成功")
    }

    /**
     * Does nothing while the bar is closed. Each view is restored only if it is still in the state
     * that onCommentClick left it in.
     */
    internal fun toggleInput() {
        if (isSoftInputVisible) {
            toggleSoftInput(getView().findViewById<EditText>(R.id.etInput))
            isSoftInputVisible = false
            if (getView().findViewById<RelativeLayout>(R.id.inputLayout).visibility == View.VISIBLE)
                getView().findViewById<RelativeLayout>(R.id.inputLayout).visibility = View.GONE
            if (activity.findViewById<RelativeLayout>(R.id.main_layout_bottom_tabs).visibility == View.GONE)
                activity.findViewById<RelativeLayout>(R.id.main_layout_bottom_tabs).visibility = View.VISIBLE
            if (getView().findViewById<ImageView>(R.id.ivAdd).visibility == View.GONE)
                getView().findViewById<ImageView>(R.id.ivAdd).visibility = View.VISIBLE
        }
    }

    /**
     * Records the intended state, so repeated scroll events in the same direction do not restart
     * the animation.
     */
    private var isAddButtonVisible = true

    private fun toggleAddButton(show: Boolean) {
        if (!show) {
            if (isAddButtonVisible) {
                isAddButtonVisible = false
                // Hide path: the margin is 19dp while the animation runs. At the end it becomes
                // minus twice the button height, for example -96 for a 48px button, so the button
                // stays off screen after the animation stops.
                val anim = android.view.animation.AnimationUtils.loadAnimation(activity, R.anim.bottom_tabs_down)
                anim.setAnimationListener(object : android.view.animation.Animation.AnimationListener {
                    override fun onAnimationStart(animation: android.view.animation.Animation?) {
                        (getView().findViewById<ImageView>(R.id.ivAdd)?.layoutParams as ViewGroup.MarginLayoutParams?)?.let {
                            it.bottomMargin = activity.dip(19)
                        }
                        getView().findViewById<ImageView>(R.id.ivAdd)?.requestLayout()
                    }

                    override fun onAnimationEnd(animation: android.view.animation.Animation?) {
                        (getView().findViewById<ImageView>(R.id.ivAdd)?.layoutParams as ViewGroup.MarginLayoutParams?)?.let {
                            it.bottomMargin = -2 * (getView().findViewById<ImageView>(R.id.ivAdd)?.height ?: activity.dip(19))
                        }
                        getView().findViewById<ImageView>(R.id.ivAdd)?.requestLayout()
                    }

                    override fun onAnimationRepeat(animation: android.view.animation.Animation?) {

                    }

                })
                // Cancels any animation still running before the new one starts.
                getView().findViewById<ImageView>(R.id.ivAdd)?.clearAnimation()
                getView().findViewById<ImageView>(R.id.ivAdd)?.startAnimation(anim)
            }
        } else {
            if (!isAddButtonVisible) {
                isAddButtonVisible = true
                // Show path: the margin is set to 19dp at both start and end, undoing the negative
                // margin left by the hide path.
                val anim = android.view.animation.AnimationUtils.loadAnimation(activity, R.anim.bottom_tabs_up)
                anim.setAnimationListener(object : android.view.animation.Animation.AnimationListener {
                    override fun onAnimationStart(animation: android.view.animation.Animation?) {
                        (getView().findViewById<ImageView>(R.id.ivAdd)?.layoutParams as ViewGroup.MarginLayoutParams?)?.let {
                            it.bottomMargin = activity.dip(19)
                        }
                        getView().findViewById<ImageView>(R.id.ivAdd)?.requestLayout()
                    }

                    override fun onAnimationEnd(animation: android.view.animation.Animation?) {
                        (getView().findViewById<ImageView>(R.id.ivAdd)?.layoutParams as ViewGroup.MarginLayoutParams?)?.let {
                            it.bottomMargin = activity.dip(19)
                        }
                        getView().findViewById<ImageView>(R.id.ivAdd)?.requestLayout()
                    }

                    override fun onAnimationRepeat(animation: android.view.animation.Animation?) {

                    }

                })
                getView().findViewById<ImageView>(R.id.ivAdd)?.clearAnimation()
                getView().findViewById<ImageView>(R.id.ivAdd)?.startAnimation(anim)
            }
        }
    }

    internal fun togglePopupWindow(view: View?) {
        // A popup that already exists is shown again as it is, keeping the highlight from the last
        // choice.
        if (popupMenu != null) {
            popupMenu?.showAsDropDown(view)
            return
        }
        val menuView = LayoutInflater.from(activity).inflate(R.layout.view_square_spinner, null)
        menuView.findViewById<TextView>(R.id.tvHot).onClick {
            // Only an actual change of order recolours the items, triggers autoRefresh on the
            // refresh layout (whose handler from setupView reloads with the new order) and updates
            // the adapter. Choosing the current order only dismisses the popup.
            if (currentOrderType != "hot") {
                currentOrderType = "hot"
                menuView.findViewById<TextView>(R.id.tvHot).setTextColor(resources.getColor(R.color.blue))
                menuView.findViewById<TextView>(R.id.tvNew).setTextColor(resources.getColor(R.color.gray_edit_hint))
                getView().findViewById<SimpleRefreshLayout>(R.id.refreshLayout).autoRefresh()
                adapter.orderTypeChangeState(currentOrderType)
            }
            popupMenu?.dismiss()
        }
        menuView.findViewById<TextView>(R.id.tvNew).onClick {
            if (currentOrderType != "new") {
                currentOrderType = "new"
                menuView.findViewById<TextView>(R.id.tvNew).setTextColor(resources.getColor(R.color.blue))
                menuView.findViewById<TextView>(R.id.tvHot).setTextColor(resources.getColor(R.color.gray_edit_hint))
                getView().findViewById<SimpleRefreshLayout>(R.id.refreshLayout).autoRefresh()
                adapter.orderTypeChangeState(currentOrderType)
            }
            popupMenu?.dismiss()
        }
        // Focusable with a transparent background drawable, so the popup can be dismissed by
        // touching outside it.
        popupMenu = PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupMenu?.apply {
            contentView = menuView
            isFocusable = true
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            showAsDropDown(view)
        }
        // A touch down on the menu root outside the two item views dismisses the popup. Other
        // events go to the view's own handler.
        menuView.onTouch { view, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    popupMenu?.dismiss()
                    return@onTouch true
                }
                else -> return@onTouch view.onTouchEvent(event)
            }
        }
    }

    /**
     * The intent is not read: the list jumps to the top and a refresh starts, so a new post
     * appears first.
     */
    fun onActivityResult(data: Intent) {
        getView().findViewById<RecyclerView>(R.id.rvData).scrollToPosition(0)
        getView().findViewById<SimpleRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

}
