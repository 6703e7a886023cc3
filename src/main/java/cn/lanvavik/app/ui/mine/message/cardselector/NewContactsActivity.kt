/*
 * Hosts NewContactsFragment as the single fragment, naming its class through fragmentClass.
 */
package cn.lanvavik.app.ui.mine.message.cardselector

import cn.lanvavik.app.common.LiveneeqSingleFragmentActivity

class NewContactsActivity : LiveneeqSingleFragmentActivity<NewContactsFragment>() {

    override val fragmentClass = NewContactsFragment::class.java
}
