// Stand-in for the UMeng share SDK's image (not served): the picture a share would carry.
package com.umeng.socialize.media

import android.content.Context

class UMImage(context: Context, url: String?)
