/*
 * Hosts MessageActionsFragment as the only fragment of a LiveneeqSingleFragmentActivity screen.
 */
package cn.lanvavik.app.ui.mine.message

import cn.lanvavik.app.common.LiveneeqSingleFragmentActivity

class MessageActionsActivity : LiveneeqSingleFragmentActivity<MessageActionsFragment>() {
    override val fragmentClass: Class<MessageActionsFragment>
        get() = MessageActionsFragment::class.java
}
