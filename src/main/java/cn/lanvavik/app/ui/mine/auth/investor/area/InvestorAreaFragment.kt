/*
 * Lets the user pick investment areas from a list fetched by AreaPresenter, starting from the
 * areas passed in the arguments. Setup reads the mode and the preselected areas, builds the
 * adapter over the shared list, then starts an automatic refresh whose handler asks the presenter
 * for areas. The presenter answers through onSuccess or onFail, which fill the list and end the
 * refresh. The action button either returns the selection to the caller (add mode) or sends it to
 * the presenter (modify mode), whose onModifySucc broadcasts the change and closes the screen.
 */
package cn.lanvavik.app.ui.mine.auth.investor.area

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import cn.lanvavik.app.R
import cn.lanvavik.app.common.LiveneeqFragment
import cn.lanvavik.app.data.dto.InvestArea
import cn.lanvavik.app.event.UserEvent
import cn.lanvavik.app.widget.refresh.SimpleRefreshLayout

import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import kotlin.properties.Delegates

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class InvestorAreaFragment : LiveneeqFragment(), AreaPresenter.ViewInterface {


    companion object {
        /**
         * Mode flags read from the "request" argument: the add flag returns the selection as an
         * activity result, and any other value saves it through the presenter.
         */
        val FLAG_ADD_AREA = 0X7F04
        val FLAG_MODIFY_AREA = 0X7F05
    }

    var requestCode = 0
    var selectList = ArrayList<InvestArea>()

    val list = mutableListOf<InvestArea>()
    /**
     * notNull throws if read before setUpView assigns it, so clicks and presenter callbacks must
     * not arrive before the view is created.
     */
    var adapter by Delegates.notNull<InvestorAreaAdapter>()

    val presenter = AreaPresenter(this)

    override val layoutId = R.layout.fragment_investor_area

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpView()
        setUpEvent()
    }

    private fun setUpView() {
        // A missing "request" argument falls back to add mode.
        requestCode = arguments!!.getInt("request", FLAG_ADD_AREA)

        if (requestCode == FLAG_ADD_AREA) {
            view!!.findViewById<TextView>(R.id.returnButton).text = "认证"
        } else {
            view!!.findViewById<TextView>(R.id.returnButton).text = "账号信息"
        }
        // The "areas" argument is required; the !! throws if it is absent.
        selectList = arguments!!.getParcelableArrayList("areas")!!
        view!!.findViewById<TextView>(R.id.titleText).apply {
            text = "关注领域"
        }
        // The adapter keeps this same list, so onSuccess can refill it in place and only needs to
        // notify.
        adapter = InvestorAreaAdapter(list)
        // The adapter's selection is reset and then seeded with the incoming areas, so those rows
        // start out selected.
        adapter.selectedList.clear()
        adapter.selectedList.addAll(selectList)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).apply {
            adapter = this@InvestorAreaFragment.adapter
            layoutManager = LinearLayoutManager(activity)
        }

        view!!.findViewById<SimpleRefreshLayout>(R.id.refreshLayout).apply {
            setPtrHandler(object : PtrHandler {
                override fun onRefreshBegin(frame: PtrFrameLayout?) {
                    loadData()
                }

                override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                    val layoutManager = this@InvestorAreaFragment.view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager
                    // A pull to refresh is allowed only when the list is empty or the first row is
                    // fully visible, so a downward drag in a scrolled list keeps scrolling the list.
                    return list.isEmpty() || (layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition() == 0
                }
            })
        }
        // The delayed autoRefresh fires onRefreshBegin, so the first load runs through the same
        // path as a manual pull.
        view!!.findViewById<SimpleRefreshLayout>(R.id.refreshLayout).postDelayed({
            view!!.findViewById<SimpleRefreshLayout>(R.id.refreshLayout).autoRefresh()
        }, 200)
    }

    private fun setUpEvent() {
        view!!.findViewById<TextView>(R.id.returnButton).onClick {
            activity!!.finish()
        }
        view!!.findViewById<TextView>(R.id.actionBtn).onClick {
            if (requestCode == FLAG_ADD_AREA) {
                val data = Intent()
                // The selection goes back under the same "areas" key it came in on.
                data.putParcelableArrayListExtra("areas", adapter.selectedList)
                activity!!.setResult(Activity.RESULT_OK, data)
                activity!!.finish()
            } else {
                showWaitDialog()
                presenter.modifyArea(getAreas())
            }
        }

    }

    private fun loadData() {
        presenter.listArea()

    }

    fun getAreas(): String {
        // No selection gives an empty string instead of failing on the trailing-comma trim below.
        if (adapter.selectedList.isEmpty()) return ""
        var areaId = ""

        // Ids 3 and 7 build "3,7,", and the substring drops the final comma to give "3,7".
        adapter.selectedList.forEach {
            areaId += "${it.id},"
        }
        return areaId.substring(0, areaId.length - 1)
    }

    override fun onSuccess(result: List<InvestArea>) {
        list.clear()
        list.addAll(result)
        adapter.notifyDataSetChanged()
        view!!.findViewById<SimpleRefreshLayout>(R.id.refreshLayout).refreshComplete()
    }

    override fun onFail() {
        // The refresh is also ended on failure, so the header does not keep spinning.
        view!!.findViewById<SimpleRefreshLayout>(R.id.refreshLayout).refreshComplete()
    }

    override fun onModifySucc() {
        // The new selection is broadcast before the screen closes.
        UserEvent.sendAreaEvent(adapter.selectedList)
        hiddenWaitDialog()
        activity!!.finish()
    }


    override fun onModifyFail() {
        hiddenWaitDialog()
    }

    override fun showTips(msg: String) {
        activity!!.toast(msg)
    }
}
