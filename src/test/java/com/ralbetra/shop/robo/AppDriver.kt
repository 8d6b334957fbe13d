package com.ralbetra.shop.robo

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The host's part for running the app under Robolectric: starts an activity (the launcher, a class or an ARouter
 * path), follows the activities the app starts and finishes, lets the main looper and background work settle, and
 * taps, types and goes back as a person would. Used by AppLauncher (the start command) and by the job tests.
 */
class AppDriver(private val screenshots: File? = null, private val permissionsAllowed: Boolean = false) {

    private val stack = ArrayList<ActivityController<out Activity>>()
    private var shots = 0

    val top: Activity get() = stack.last().get()

    /** Starts the manifest's launcher activity, a class name, or an ARouter path ("/app/..."). */
    fun start(target: String = "launcher"): AppDriver {
        val app = RuntimeEnvironment.getApplication()
        // A device has an id; the host gives this one its own.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "robolectric-device")
        // A person who allowed the app's permissions before (else a first run: the app asks).
        if (permissionsAllowed) {
            shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions)
        }
        when {
            target == "launcher" -> {
                val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
                val info = app.packageManager.queryIntentActivities(intent, 0).first().activityInfo
                open(Intent(intent).setClassName(app, info.name))
            }
            target.startsWith("/") -> {
                ARouter.getInstance().build(target).navigation(app)
                settle()
            }
            else -> open(Intent().setClassName(app, if (target.contains('.')) target else "${app.packageName}.$target"))
        }
        return settle()
    }

    private fun open(intent: Intent) {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        stack.lastOrNull()?.let { if (!it.get().isFinishing) it.pause().stop() }
        stack.add(Robolectric.buildActivity(cls, intent).setup())
    }

    /** Runs what the app posted and what its background work hands back, following started and finished activities. */
    fun settle(millis: Long = 3000): AppDriver {
        val end = System.currentTimeMillis() + millis
        var quiet = 0
        while (System.currentTimeMillis() < end && quiet < 5) {
            val looper = shadowOf(Looper.getMainLooper())
            val busy = !looper.isIdle || looper.nextScheduledTaskTime != Duration.ZERO
            looper.idleFor(Duration.ofMillis(200))
            var moved = false
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let { open(it); moved = true }
            stack.lastOrNull()?.let { if (it.get().isFinishing && stack.size > 0) { finishTop(); moved = true } }
            quiet = if (busy || moved) 0 else quiet + 1
            Thread.sleep(50)
        }
        return this
    }

    private fun finishTop() {
        val controller = stack.removeAt(stack.size - 1)
        controller.pause().stop().destroy()
        stack.lastOrNull()?.let { if (!it.get().isFinishing) it.restart().start().resume() }
    }

    fun view(idName: String): View {
        val id = top.resources.getIdentifier(idName, "id", top.packageName)
        require(id != 0) { "no id named $idName" }
        return dialogRoot()?.findViewById(id) ?: top.findViewById(id) ?: error("no view $idName on ${top.javaClass.simpleName}")
    }

    fun tap(idName: String) = apply { view(idName).performClick(); settle() }

    fun type(idName: String, text: String) = apply { (view(idName) as EditText).setText(text); settle() }

    fun back() = apply {
        val dialog = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) dialog.onBackPressed() else top.onBackPressed()
        settle()
    }

    private fun dialogRoot(): View? = (ShadowDialog.getLatestDialog() as Dialog?)?.takeIf { it.isShowing }?.window?.decorView

    /** The texts a person sees: the top activity's, then a dialog's over it. */
    fun texts(): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString().replace('\n', ' '))
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(top.window.decorView)
        dialogRoot()?.let { walk(it) }
        return out
    }

    /** Prints the top activity with its visible texts and saves a screenshot. */
    fun report(step: String): AppDriver {
        println("== $step -> ${top.javaClass.name}")
        texts().forEach { println("   $it") }
        screenshots?.let { dir ->
            dir.mkdirs()
            val root = top.window.decorView
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            dialogRoot()?.let { d -> Canvas(bitmap).apply { translate(((root.width - d.width) / 2).toFloat(), ((root.height - d.height) / 2).toFloat()) }.let { d.draw(it) } }
            val file = File(dir, "%02d-%s.png".format(shots++, top.javaClass.simpleName))
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("   screenshot: ${file.path}")
        }
        return this
    }

    /** Steps as the start command takes them: tap:id, type:id=text, back, wait:millis. */
    fun run(step: String): AppDriver {
        when {
            step.startsWith("tap:") -> tap(step.removePrefix("tap:"))
            step.startsWith("type:") -> step.removePrefix("type:").split("=", limit = 2).let { type(it[0], it.getOrElse(1) { "" }) }
            step == "back" -> back()
            step.startsWith("wait:") -> settle(step.removePrefix("wait:").toLong())
            else -> error("unknown step $step")
        }
        return report(step)
    }
}
