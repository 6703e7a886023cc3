package cn.lanvavik.app.event

import cn.lanvavik.app.data.dto.Author
import cn.lanvavik.app.data.dto.InvestArea
import cn.nekocode.kotgo.component.rx.RxBus

/**
 * Account events sent on RxBus: a login, a changed author subscription (data is the Author), or
 * changed investment areas (data is the list).
 */
class UserEvent(val code: Int, val data: Any? = null) {
    object EventCode {
        const val CODE_LOGIN = 1
        const val CODE_MODIFY_AUTHOR = 2
        const val CODE_MODIFY_AREA = 3
    }

    companion object {
        fun sendLoginEvent() = RxBus.send(UserEvent(EventCode.CODE_LOGIN))

        fun sendSubscribeAuthorEvent(author: Author) = RxBus.send(UserEvent(EventCode.CODE_MODIFY_AUTHOR, author))

        fun sendAreaEvent(areas: List<InvestArea>) = RxBus.send(UserEvent(EventCode.CODE_MODIFY_AREA, areas))
    }
}
