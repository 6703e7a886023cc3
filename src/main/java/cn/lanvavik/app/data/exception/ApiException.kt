package cn.lanvavik.app.data.exception

/**
 * A non-zero code answered by the backend, with its message.
 */
class ApiException(val code: Int, val msg: String?) : RuntimeException("$code $msg") {
    object NetCode {
        const val SMS_PHONE = 1001
        const val REGISTER_EXIST = 1002
        const val SMS_LIMIT = 1003
    }
}
