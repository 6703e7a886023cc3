package cn.lanvavik.app.ui.square.company

// SKELETON: placeholder so the tree compiles; replaced by the screen's real code.
class SquareCompanyListActivity : cn.lanvavik.app.common.LiveneeqActivity()
