/*
 * A screen for entering one text value for an auth form and returning it to the caller through
 * setResult. The "request" argument picks the mode: name, company or job title. Name and job-title
 * modes return the typed string. Company mode also runs a debounced search through
 * InputSearchPresenter and fills a paged list from its callbacks. It returns either the picked
 * InvestCom or one built from the typed text.
 */
package cn.lanvavik.app.ui.mine.auth.input

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import cn.lanvavik.app.R
import cn.lanvavik.app.common.LiveneeqFragment
import cn.lanvavik.app.data.dto.InvestCom
import cn.lanvavik.app.util.BundleCompat
import cn.lanvavik.app.util.LoadingMore
import kotlinx.android.synthetic.main.fragment_auth_input.*
import org.jetbrains.anko.onClick

class AuthInputFragment : LiveneeqFragment(), InputSearchPresenter.ViewInterface {

    override val layoutId = R.layout.fragment_auth_input

    /**
     * The presenter reports its results back through the ViewInterface callbacks further down.
     */
    val presenter = InputSearchPresenter(this)

    /**
     * The adapter is given this same list object, so the callbacks change it in place and then
     * call notifyDataSetChanged.
     */
    val list: MutableList<InvestCom> = arrayListOf<InvestCom>()

    /**
     * Only created in company mode, so the ?. calls do nothing in the other modes.
     */
    var companyAdapter: CompanyListAdapter? = null

    var text = ""
    var request = FLAG_REQUEST_NAME
    var selectCompany: InvestCom? = null
    /**
     * Assigned in setUpEvent, which runs after setUpView. The watcher and presenter callbacks
     * touch it only after that.
     */
    lateinit var loadingMore: LoadingMore

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpView()
        setUpEvent()
    }

    private fun setUpView() {
        returnButton.text = "认证"
        text = BundleCompat.getString(arguments, "text", "")
        // Bundle.getInt gives 0 when the key is absent, so a missing "request" falls back to name
        // mode.
        request = arguments.getInt("request")
        inputET.setText(text)

        returnButton.onClick {
            activity.finish()
        }
        when (request) {
            FLAG_REQUEST_NAME -> {
                titleText.text = "输入姓名"
                inputET.hint = "请输入姓名"
            }
            FLAG_REQUEST_COMPANY -> {
                titleText.text = "输入公司名称"
                inputET.hint = "请输入公司名称或代码"
                companyAdapter = CompanyListAdapter(list)
                recyclerView.visibility = View.VISIBLE
                recyclerView.adapter = companyAdapter
                recyclerView.layoutManager = LinearLayoutManager(activity)
                // Picking a row puts its name in the field, which fires the text watcher, so a
                // search for that name follows after the delay.
                companyAdapter?.onItemClick = {
                    selectCompany = it
                    inputET.setText(selectCompany!!.name)
                }
                inputET.addTextChangedListener(object : TextWatcher {

                    // Set in onTextChanged and cleared in afterTextChanged, which follows it for
                    // the same edit.
                    var isChange = false

                    override fun afterTextChanged(s: Editable) {
                        // A pending callback searches only if the text is still what it was when posted.
                        isChange = false
                        val posted = s.toString()
                        // search only once the text has stayed unchanged for the delay
                        inputET.postDelayed({
                            // Example: typing "a" then "ab" within 800 ms posts two callbacks. The
                            // first finds the text "ab" instead of "a" and does nothing, and only
                            // the second searches.
                            if(!isChange && posted == inputET.text.toString()){
                                if(!s.isBlank()){
                                    // An id of "0" asks for the first page, which onUpdate uses to
                                    // replace the list.
                                    loadData(s.trim().toString(), "0")
                                }else{
                                    // Clearing the field empties the results and stops further
                                    // paging.
                                    list.clear()
                                    loadingMore.hasMore = false
                                    loadingMore.loading = false
                                    companyAdapter?.notifyDataSetChanged()
                                }
                            }
                        },800L)
                    }

                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                        isChange = true
                    }

                })
            }
            FLAG_REQUEST_JOBNAME -> {
                titleText.text = "输入公司职位"
                inputET.hint = "请输入公司职位"
            }
        }
    }

    private fun setUpEvent() {
        actionBtn.onClick {
            // Name and job-title modes return the raw text as a String extra.
            if (request != FLAG_REQUEST_COMPANY) {
                val data = Intent()
                data.putExtra("result", inputET.text.toString())
                activity.setResult(Activity.RESULT_OK, data)
            }

            if (request == FLAG_REQUEST_COMPANY) {
                // With nothing picked from the list, or the text edited after the pick, the typed
                // text becomes the company name for the result.
                if (selectCompany == null || selectCompany!!.name != inputET.text.toString()) {
                    //用户不选择的时候，使用输入框数据
                    selectCompany = InvestCom("", inputET.text.toString(), "暂无", "暂无")
                }
                val data = Intent()
                data.putExtra("result", selectCompany)
                activity.setResult(Activity.RESULT_OK, data)
            }
            activity.finish()
        }

        // Each next page is keyed by the id of the last row shown. Example: 20 rows whose last id
        // is "57" call loadData(text, "57"), and an empty list starts again from "0".
        loadingMore = LoadingMore(recyclerView) {
            if(list.size > 0){
                loadData(inputET.text.trim().toString(), list[list.size-1].id)
            }else{
                loadData(inputET.text.trim().toString(), "0")
            }
        }
    }

    fun loadData(name:String, id:String){
        // An empty name sends no request at all.
        if(name.isNotEmpty()){
            presenter.listCompany(name, id)
        }
    }

    override fun showTips(msg: String) {
    }

    /**
     * A page of fewer than 20 rows is taken as the last one. Example: 12 results set hasMore
     * false, while exactly 20 keep paging on.
     */
    override fun onUpdate(result: List<InvestCom>) {
        list.clear()
        list.addAll(result)
        if(result.size < 20){
            loadingMore.hasMore = false
        }else{
            loadingMore.hasMore = true
        }
        loadingMore.loading = false
        companyAdapter?.notifyDataSetChanged()
    }

    /**
     * Same page-size rule as onUpdate, but rows are appended for paging.
     */
    override fun onLoadmore(result: List<InvestCom>) {
        list.addAll(result)
        if(result.size < 20){
            loadingMore.hasMore = false
        }else{
            loadingMore.hasMore = true
        }
        loadingMore.loading = false
        companyAdapter?.notifyDataSetChanged()
    }

    /**
     * A failure stops paging but keeps the rows already shown.
     */
    override fun onFaile() {
        loadingMore.hasMore = false
        loadingMore.loading = false
        companyAdapter?.notifyDataSetChanged()
    }

    companion object {
        /**
         * Values passed as the "request" argument. 0 is also what a missing argument reads as.
         */
        val FLAG_REQUEST_NAME = 0
        val FLAG_REQUEST_COMPANY = 1
        val FLAG_REQUEST_JOBNAME = 2
    }
}
