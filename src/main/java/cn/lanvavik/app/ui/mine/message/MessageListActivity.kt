/*
 * Hosts MessageListFragment and builds intents that open this screen, with or without a users id.
 */
package cn.lanvavik.app.ui.mine.message

import android.content.Context
import android.content.Intent
import android.os.Bundle

import cn.lanvavik.app.common.LiveneeqSingleFragmentActivity

class MessageListActivity : LiveneeqSingleFragmentActivity<MessageListFragment>() {

    override val fragmentClass: Class<MessageListFragment> = MessageListFragment::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    companion object {

        /**
         * Key under which createIntent(context, usersId) stores the users id.
         */
        val EXTRA_USERS_ID = "EXTRA_USERS_ID"

        fun createIntent(context: Context, usersId: String): Intent {
            val resultIntent = Intent(context, MessageListActivity::class.java)
            resultIntent.putExtra(EXTRA_USERS_ID, usersId)
            return resultIntent
        }

        /**
         * Opens the screen without setting the EXTRA_USERS_ID extra.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, MessageListActivity::class.java)
        }
    }
}
