/*
 * Wraps FinanceApi calls in unwrap, so each one yields the data of a code-0 answer or fails with
 * ApiException.
 */
package cn.lanvavik.app.data.model

import cn.lanvavik.app.data.service.NetworkService
import cn.lanvavik.app.data.service.unwrap

/**
 * Finance news and authors.
 */
object FinanceModel {
    private val api get() = NetworkService.financeApi

    fun listNews(categoryId: String?, page: Int, per: Int = 20) = unwrap(api.listNews(categoryId, page, per))

    /**
     * By default it passes type "new" and count 3 along with the page.
     */
    fun authorInfo(id: String, page: Int, type: String = "new", count: Int = 3) = unwrap(api.authorInfo(id, page, type, count))

    fun authorCompanies(id: String) = unwrap(api.authorCompanies(id))
}
