/*
 * Fetches the author's companies once and attaches an adapter only when the answer arrives. The
 * list therefore stays empty until the request succeeds, and a failure shows only a toast. The
 * adapter is built inline around the fetched list, and each row is the single TextView of the
 * inflated layout.
 */
package cn.lanvavik.app.ui.finance.author

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView
import cn.lanvavik.app.R
import cn.lanvavik.app.common.LiveneeqActivity
import cn.lanvavik.app.data.model.FinanceModel
import cn.lanvavik.app.ui.gotoCompanyWebViewer
import cn.nekocode.kotgo.component.rx.bindLifecycle
import cn.nekocode.kotgo.component.rx.onUI
import kotlinx.android.synthetic.main.fragment_message_actions.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

/** The companies an author (extra "authorId") covers; a tap opens the company's page. */
class AuthorCompaniesActivity : LiveneeqActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_message_actions)
        returnButton.text = intent.getStringExtra("from")
        returnButton.onClick { finish() }
        titleText.text = "相关公司"
        rvDatas.layoutManager = LinearLayoutManager(this)
        // A missing authorId is sent as an empty string, not null.
        FinanceModel.authorCompanies(intent.getStringExtra("authorId") ?: "").onUI().bindLifecycle(this).subscribe({ list ->
            rvDatas.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun getItemCount() = list.size

                override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int) =
                        object : RecyclerView.ViewHolder(layoutInflater.inflate(R.layout.item_search_result_company, parent, false)) {}

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    val c = list[position]
                    (holder.itemView as TextView).text = "${c.name}  ${c.code}".trim()
                    // The current title is passed as the back label, together with the fetched
                    // company object as it is.
                    holder.itemView.onClick { gotoCompanyWebViewer(this@AuthorCompaniesActivity, titleText.text.toString(), c) }
                }
            }
        }, { toast("获取失败,请稍后再试!") })
    }
}
