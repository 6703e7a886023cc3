/*
 * Wraps the watch-list calls in unwrap.
 */
package cn.lanvavik.app.data.model

import cn.lanvavik.app.data.service.NetworkService
import cn.lanvavik.app.data.service.unwrap

/**
 * The user's watch list (自选股).
 */
object OptionalStockModel {
    private val api get() = NetworkService.stockApi

    fun list() = unwrap(api.listOptional())

    /**
     * The array becomes a list so that each id goes out as its own company_ids[] form field.
     */
    fun add(companyIds: Array<String>) = unwrap(api.addOptional(companyIds.toList()))

    fun remove(companyId: String) = unwrap(api.removeOptional(companyId))
}
