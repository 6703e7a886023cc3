package cn.lanvavik.app.ui.finance.author

// SKELETON: placeholder so the tree compiles; replaced by the screen's real code.
class AuthorCompaniesActivity : cn.lanvavik.app.common.LiveneeqActivity()
