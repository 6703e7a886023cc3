package cn.lanvavik.app.data.service

import cn.lanvavik.app.data.exception.ApiException
import rx.Observable

/**
 * Every backend answer: code 0 with its data, or a non-zero code with a message.
 */
data class ResponseWrapper<T>(
        val code: Int,
        val msg: String?,
        val data: T?
)

/**
 * Emits the data of a successful answer; a non-zero code becomes an ApiException.
 */
@Suppress("UNCHECKED_CAST")
fun <T> unwrap(o: Observable<ResponseWrapper<T>>): Observable<T> = o.map {
    if (it.code != 0) throw ApiException(it.code, it.msg)
    it.data as T
}
