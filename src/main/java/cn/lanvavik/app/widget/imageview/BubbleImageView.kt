package cn.lanvavik.app.widget.imageview

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/**
 * The image of a chat message.
 */
class BubbleImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs)
