/*
 * Edits the list of case texts in cases, which starts from the "cases" argument. addBtn appends
 * the trimmed entry from caseET, a tap on a row removes it, and the list is redrawn after each
 * change. The caller gets the list only through onBackPressed, which sets it as RESULT_OK data and
 * finishes the activity.
 */
package cn.lanvavik.app.ui.mine.auth.investor.case_

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.lanvavik.app.R
import cn.lanvavik.app.common.LiveneeqFragment
import kotlinx.android.synthetic.main.fragment_investor_case.*
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick

/**
 * The investment cases passed in as "cases": a typed case is added, a tapped one removed; back returns
 * them as "cases".
 */
class InvestorCaseFragment : LiveneeqFragment() {

    override val layoutId = R.layout.fragment_investor_case

    /**
     * Shared with CaseAdapter, which reads it for every count and bind.
     */
    var cases = arrayListOf<String>()

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without the argument the list starts empty.
        cases = arguments?.getStringArrayList("cases") ?: cases
        returnButton.text = "认证"
        titleText.text = "投资案例"
        // Leaving by this button also goes through onBackPressed, so the list is delivered.
        returnButton.onClick { onBackPressed() }
        val adapter = CaseAdapter()
        rvDatas.layoutManager = LinearLayoutManager(activity)
        rvDatas.adapter = adapter
        addBtn.onClick {
            val case = caseET.text.trim().toString()
            // Duplicates are kept; only an empty entry is ignored.
            if (case.isNotEmpty()) {
                cases.add(case)
                caseET.setText("")
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * RESULT_OK is set even when nothing changed, so the caller always receives the list.
     */
    fun onBackPressed() {
        activity.setResult(Activity.RESULT_OK, Intent().putStringArrayListExtra("cases", cases))
        activity.finish()
    }

    inner class CaseAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = cases.size

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder =
                object : RecyclerView.ViewHolder(parent!!.context.layoutInflater.inflate(R.layout.item_search_result_company, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            (holder!!.itemView as TextView).text = cases[position]
            holder.itemView.onClick {
                // adapterPosition is read at tap time; after earlier removals the bound position
                // could point at the wrong case.
                cases.removeAt(holder.adapterPosition)
                notifyDataSetChanged()
            }
        }
    }
}
