/*
 * A Robolectric test that resets the Backend and resolves the launcher activity through the
 * package manager. It builds that activity with setup(), drains the main looper, dumps the visible
 * view tree and renders the decor view into a 1080x1920 PNG. print walks the tree depth first, and
 * it runs before the manual measure and layout.
 */
package cn.lanvavik.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.lanvavik.app.backend.Backend
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * The start: runs the app under Robolectric (the host) against the backend stand-in, launches the
 * launcher activity the manifest names, prints its views (ids and texts) and writes a PNG of its
 * screen to target/start.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        Backend.reset()
        val app = RuntimeEnvironment.getApplication()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // first() throws if no launcher activity is declared for this package.
        val name = app.packageManager.queryIntentActivities(launch, 0).first().activityInfo.name
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(name) as Class<Activity>, launch).setup().get()
        // Runs the tasks posted during creation, so the dump sees their effects.
        ShadowLooper.idleMainLooper()
        val root = activity.window.decorView
        println("== ${activity.javaClass.simpleName}")
        print(root, 0)
        // A fixed phone-sized layout that matches the bitmap below, so the drawn screen fills the
        // PNG exactly.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, and opening the stream throws if the
        // target folder does not exist.
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen written to target/start.png")
    }

    private fun print(v: View, depth: Int) {
        // A view that is not visible is skipped together with its whole subtree.
        if (v.visibility != View.VISIBLE) return
        // An id with no resource name makes getResourceEntryName throw. The error is swallowed,
        // and the view prints no #name.
        val id = if (v.id > 0) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() else null
        val text = (v as? TextView)?.text?.takeIf { it.isNotEmpty() }
        // A view with neither an id nor text prints nothing, but its children are still visited
        // one level deeper.
        if (id != null || text != null) println("  ".repeat(depth) + "${v.javaClass.simpleName}${id?.let { " #$it" } ?: ""}${text?.let { " \"$it\"" } ?: ""}")
        if (v is ViewGroup) for (i in 0 until v.childCount) print(v.getChildAt(i), depth + 1)
    }
}
