package com.syritia.mypixslabapp

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.PopupMenu
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowSurfaceView
import java.io.File
import java.io.FileOutputStream

/**
 * Plays Android's part for the tests and the start program: starts activities on a back stack,
 * follows each activity that finishes itself to the one it started, and gives every SurfaceView
 * a surface to draw on.
 */
object AppHost {
    val controllers = ArrayList<ActivityController<out Activity>>()
    val surfaces = LinkedHashMap<SurfaceView, HostSurface>()

    fun startApp(): Activity =
        start(Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity::class.java))

    /** Launches [intent], then each activity started by one that finished itself. */
    fun start(intent: Intent): Activity {
        var activity = launch(intent)
        while (activity.isFinishing) {
            val next = shadowOf(activity).nextStartedActivity ?: break
            val finished = activity
            activity = launch(next)
            if (controllers.any { it.get() === finished }) close(finished)
        }
        return activity
    }

    /** Starts the activity that [from] started last. */
    fun follow(from: Activity): Activity = start(shadowOf(from).nextStartedActivity)

    fun launch(intent: Intent): Activity {
        controllers.lastOrNull()?.pause()
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val controller = Robolectric.buildActivity(type, intent).create()
        // One that finishes in onCreate goes straight to onDestroy, and the one below comes back.
        if (controller.get().isFinishing) {
            controller.destroy()
            controllers.lastOrNull()?.resume()
            idle()
            return controller.get()
        }
        controller.start().postCreate(null).resume().visible().topActivityResumed(true)
        controllers.lastOrNull()?.stop()
        controllers.add(controller)
        idle()
        createSurfaces(controller.get().window.decorView)
        idle()
        return controller.get()
    }

    /** The device turns: Android makes the top activity anew from its saved state. */
    fun rotate(): Activity {
        val controller = controllers.last()
        surfaces.keys.removeAll { it.context === controller.get() }
        controller.recreate()
        idle()
        createSurfaces(controller.get().window.decorView)
        idle()
        return controller.get()
    }

    /** The user leaves the top activity with Back: it finishes and the one below comes back. */
    fun back(): Activity {
        val top = controllers.last().get()
        top.finish()
        close(top)
        val below = controllers.last()
        below.restart().start().resume()
        idle()
        return below.get()
    }

    /** Takes an activity through pause, stop and destroy, as Android does once it is left. */
    fun close(activity: Activity) {
        val controller = controllers.first { it.get() === activity }
        controller.pause().stop().destroy()
        controllers.remove(controller)
        surfaces.keys.removeAll { it.context === activity }
        idle()
    }

    /** Closes every activity still open, as when the app's process ends. */
    fun closeAll() {
        for (controller in controllers.reversed()) close(controller.get())
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done] holds, for work that other threads hand to it. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            idle()
            Thread.sleep(10)
        }
    }

    /** The view [id] in the newest window that has one: popups and dialogs included. */
    fun <T : View> findInWindows(id: Int): T {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val field = global.getDeclaredField("mViews")
        field.isAccessible = true
        @Suppress("UNCHECKED_CAST")
        val roots = field.get(global.getMethod("getInstance").invoke(null)) as List<View>
        return roots.reversed().firstNotNullOf { it.findViewById<T>(id) }
    }

    /** The popup menu that [button] shows when clicked, as its click listener holds it. */
    fun popupMenuOf(button: View): PopupMenu {
        button.performClick()
        idle()
        val listener = shadowOf(button).onClickListener
        val field = listener.javaClass.declaredFields.first { PopupMenu::class.java.isAssignableFrom(it.type) }
        field.isAccessible = true
        return field.get(listener) as PopupMenu
    }

    /** Picks the item [itemId] of [menu], as a tap on it does. */
    fun pick(menu: PopupMenu, itemId: Int) {
        menu.menu.performIdentifierAction(itemId, 0)
        idle()
    }

    private fun createSurfaces(view: View) {
        if (view is SurfaceView && view.width > 0) {
            val surface = HostSurface(view.width, view.height)
            surfaces[view] = surface
            val holder = Shadow.extract<ShadowSurfaceView>(view).fakeSurfaceHolder
            for (callback in holder.callbacks.toList()) {
                callback.surfaceCreated(surface)
                callback.surfaceChanged(surface, 0, view.width, view.height)
            }
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) createSurfaces(view.getChildAt(i))
    }

    /** Saves what [activity] shows as a PNG, with each surface's last frame in its place. */
    fun screenshot(activity: Activity, file: File): File {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Views that take their content on their first draw show it on the next one.
        root.draw(canvas)
        root.draw(canvas)
        for ((view, surface) in surfaces) {
            if (view.rootView !== root) continue
            val location = IntArray(2)
            view.getLocationInWindow(location)
            synchronized(surface) { canvas.drawBitmap(surface.frame, location[0].toFloat(), location[1].toFloat(), null) }
        }
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}

/**
 * Android's part in Activity.recreate(): the relaunch runs later on the main thread, and only for
 * an activity still between start and stop (on the host's back stack). A request for one that is
 * gone, such as an activity that finished in onCreate, is dropped. Set in robolectric.properties.
 */
@Implements(Activity::class)
class HostActivityShadow : ShadowActivity() {
    @Implementation
    override fun recreate() {
        Handler(Looper.getMainLooper()).post {
            AppHost.controllers.firstOrNull { it.get() === realActivity }?.recreate()
        }
    }
}

/** A surface backed by a bitmap: what a SurfaceView draws with lockCanvas ends up in [frame]. */
class HostSurface(width: Int, height: Int) : SurfaceHolder {
    val frame: Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    override fun lockCanvas(): Canvas = Canvas(frame)
    override fun lockCanvas(dirty: Rect?): Canvas = Canvas(frame)
    override fun unlockCanvasAndPost(canvas: Canvas) {}
    override fun getSurface(): Surface = Surface()
    override fun getSurfaceFrame() = Rect(0, 0, frame.width, frame.height)
    override fun addCallback(callback: SurfaceHolder.Callback) {}
    override fun removeCallback(callback: SurfaceHolder.Callback) {}
    override fun isCreating() = false
    override fun setType(type: Int) {}
    override fun setFixedSize(width: Int, height: Int) {}
    override fun setSizeFromLayout() {}
    override fun setFormat(format: Int) {}
    override fun setKeepScreenOn(screenOn: Boolean) {}
}
