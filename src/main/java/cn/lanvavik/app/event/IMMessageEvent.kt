package cn.lanvavik.app.event

import cn.lanvavik.app.data.dto.message.IMBody
import cn.lanvavik.app.data.dto.message.Message
import cn.lanvavik.app.data.model.UserModel
import cn.lanvavik.app.data.service.NetworkService
import cn.lanvavik.app.data.service.unwrap
import cn.lanvavik.app.ui.push.UnreadMessages
import cn.lanvavik.app.util.log
import cn.nekocode.kotgo.component.rx.RxBus
import rx.Observable
import rx.Subscription
import java.util.concurrent.TimeUnit

/**
 * A chat message that just arrived for the logged-in user, sent on RxBus.
 */
class IMMessageEvent(val message: Message<IMBody>) {
    companion object {
        private const val POLL_SECONDS = 5L
        private var subscription: Subscription? = null
        private var lastId: String? = null

        /**
         * Starts fetching the new messages of the user who just logged in (the token tells the
         * server who); each one counts as unread for its sender ("" for a square notice) and goes
         * out on RxBus, while that login lasts. A new start replaces the previous one and its counts.
         */
        fun start(userId: String) {
            subscription?.unsubscribe()
            lastId = null
            UnreadMessages.clear()
            val token = UserModel.getUser()?.token
            subscription = Observable.interval(0, POLL_SECONDS, TimeUnit.SECONDS)
                    .takeWhile { UserModel.getUser()?.token == token }
                    .concatMap { unwrap(NetworkService.messageApi.newMessages(lastId)).onErrorResumeNext { e -> log(e); Observable.empty() } }
                    .subscribe { list ->
                        for (m in list.filterNotNull()) {
                            lastId = m.id
                            UnreadMessages.add(if (m.source == Message.SOURCE_IM) m.fromId else "")
                            RxBus.send(IMMessageEvent(m))
                        }
                    }
        }
    }
}
