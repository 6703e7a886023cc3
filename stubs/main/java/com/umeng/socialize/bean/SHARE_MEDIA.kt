// Stand-in for the UMeng share SDK's platform enum (not served): the platforms this app names.
package com.umeng.socialize.bean

enum class SHARE_MEDIA { WEIXIN, WEIXIN_CIRCLE }
