/*
 * Wraps a nullable list of Stock entries and lists the kinds of stock list in a nested TYPE enum.
 */
package cn.lanvavik.app.data.dto

import java.util.ArrayList

data class StockList(val list: ArrayList<Stock>?) {
    enum class TYPE {
        neeq_list,
        financial_ranking,
        make_market_notify,
        neeq_putup,
        neeq_bonuses,
        neeq_seo,
        regional_plates,
        apply_plates
    }
}
