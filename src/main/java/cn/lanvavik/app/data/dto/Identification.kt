package cn.lanvavik.app.data.dto

/** An identification request (company or investor) and its review status. */
data class AuthCom(val id: String, val status: Int)

data class AuthInvestor(val id: String, val status: Int)

/** Whether the user receives messages: 1 on, 0 off. */
data class MessageSetting(val value: Int)
