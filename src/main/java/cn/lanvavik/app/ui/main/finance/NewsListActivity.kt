package cn.lanvavik.app.ui.main.finance

// SKELETON: placeholder so the tree compiles; replaced by the screen's real code.
class NewsListActivity : cn.lanvavik.app.common.LiveneeqActivity()
