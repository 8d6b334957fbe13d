package com.ralbetra.shop.robo

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.view.Gravity
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import android.webkit.WebView
import com.google.gson.JsonParser
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.ralbetra.park.foundation.util.BaseManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The host's part for running the app under Robolectric: starts an activity (the launcher, a class or an ARouter
 * path), follows the activities the app starts and finishes, lets the main looper and background work settle, and
 * taps, types and goes back as a person would. Used by AppLauncher (the start command) and by the job tests.
 */
class AppDriver(
    private val screenshots: File? = null,
    private val permissionsAllowed: Boolean = false,
    /** When the app asks for a permission, the person allows it (else refuses). */
    private val allowsWhenAsked: Boolean = false
) {

    private val stack = ArrayList<ActivityController<out Activity>>()
    private var shots = 0
    private var toastsSeen = 0
    /** The intent that started each screen of the stack, by its place in it. */
    private val starts = HashMap<Int, Intent>()

    val top: Activity get() = stack.last().get()

    companion object {
        /** The application of the test that started the app last. */
        private var device: Any? = null

        /** The run on it: a test that did not close its run leaves its screens and services to the next test's. */
        private var running: AppDriver? = null

        /** The end of a test: its run closes, its IM session ends and the user is signed out. */
        fun end(app: AppDriver?) {
            app?.close()
            io.rong.imkit.RongIM.getInstance().logout()
            BaseManager.clearUserData()
            com.ralbetra.park.foundation.data.source.remote.NetWork.setInstance(null)
        }
    }

    /** Starts the manifest's launcher activity, a class name, an ARouter path ("/app/...") or a link ("scheme://..."). */
    fun start(target: String = "launcher"): AppDriver {
        val app = RuntimeEnvironment.getApplication()
        // A device has an id; the host gives this one its own.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "robolectric-device")
        // A new device (each test's application): BaseManager keeps the first test's preferences and its copies of them,
        // so the city and location that an earlier test left go.
        if (device !== app) {
            device = app
            running?.close()
            // nor the receivers of its local broadcasts (a process's own LocalBroadcastManager)
            androidx.localbroadcastmanager.content.LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
            com.ralbetra.park.foundation.util.ActivityCollector.activities?.clear()
            com.ralbetra.park.foundation.util.ActivityCollector.names.clear()
            // nor a call in progress (the call stand-in keeps one session for the JVM)
            io.rong.calllib.RongCallClient::class.java.getDeclaredField("callSession").apply { isAccessible = true }.set(io.rong.calllib.RongCallClient.getInstance(), null)
            // nor an earlier test's IM session (its user signing in elsewhere would kick it out here), unless the app
            // connected it at its start for the user it keeps (-Ddevice)
            if (!BaseManager.hasToken()) io.rong.imkit.RongIM.getInstance().logout()
            for (name in listOf("userCity", "userCityCode", "userLocation", "userLocationCity", "userLocationCityCode", "userLocationCityBean", "userSelectCityBean")) {
                BaseManager.sharePreference.remove(name.replaceFirstChar { it.uppercase() })
                BaseManager::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, "")
            }
        }
        // A person who allowed the app's permissions before (else a first run: the app asks).
        // Image and video files that the person named (-Dmedia=a.jpg,b.mp4) stand in the host's media store.
        System.getProperty("media")?.takeIf { it.isNotBlank() }?.let { Robolectric.setupContentProvider(HostMediaStore::class.java, MediaStore.AUTHORITY) }
        if (permissionsAllowed) {
            shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions)
        }
        when {
            target == "launcher" -> {
                val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
                val info = app.packageManager.queryIntentActivities(intent, 0).first().activityInfo
                open(Intent(intent).setClassName(app, info.name))
            }
            // A link ("scheme://host?..."): the activity whose intent filter takes it, as a browser opens it.
            target.contains("://") -> {
                val intent = Intent(Intent.ACTION_VIEW, android.net.Uri.parse(target)).setPackage(app.packageName)
                open(Intent(intent).setClassName(app, app.packageManager.queryIntentActivities(intent, 0).first().activityInfo.name))
            }
            target.startsWith("/") -> {
                ARouter.getInstance().build(target).navigation(app)
                settle()
            }
            else -> open(Intent().setClassName(app, if (target.contains('.')) target else "${app.packageName}.$target"))
        }
        running = this
        return settle()
    }

    private fun open(started: Intent) {
        // An implicit intent (e.g. a rong:// conversation uri) goes to the activity the manifest resolves it to.
        val app = RuntimeEnvironment.getApplication()
        val intent = if (started.component != null) started else Intent(started).setClassName(app,
            app.packageManager.resolveActivity(started, 0)?.activityInfo?.name ?: error("no activity for $started"))
        @Suppress("UNCHECKED_CAST")
        val alias = runCatching { RuntimeEnvironment.getApplication().packageManager.getActivityInfo(intent.component!!, 0).targetActivity }.getOrNull()
        val cls = Class.forName(alias ?: intent.component!!.className) as Class<Activity>
        stack.lastOrNull()?.let { if (!it.get().isFinishing) it.pause().stop() }
        starts[stack.size] = intent
        stack.add(Robolectric.buildActivity(cls, intent).setup())
    }

    /** Runs what the app posted and what its background work hands back, following started and finished activities. */
    fun settle(millis: Long = 3000): AppDriver {
        val end = System.currentTimeMillis() + millis
        var quiet = 0
        while (System.currentTimeMillis() < end && quiet < 5) {
            answerPermissionRequest()
            val looper = shadowOf(Looper.getMainLooper())
            val busy = !looper.isIdle || looper.nextScheduledTaskTime != Duration.ZERO
            stack.lastOrNull()?.let { createSurfaces() }
            showRunningTask()
            createBoundServices()
            runFor(looper, 200)
            drawFrame()
            var moved = false
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let {
                // The platform's permission prompt is no screen of the app: answerPermissionRequest answered it.
                if (it.action != "android.content.pm.action.REQUEST_PERMISSIONS") { open(it); moved = true }
            }
            stack.lastOrNull()?.let { if (it.get().isFinishing && stack.size > 0) { finishTop(); moved = true } }
            quiet = if (busy || moved) 0 else quiet + 1
            Thread.sleep(50)
        }
        return this
    }

    /**
     * Runs the main looper for [millis] of the device's time, as idleFor does, but the clock moves on while the tasks
     * run, as a device's does: a task that posts itself again at once until its animation's time is up (the pull to
     * refresh's scroller) ends.
     */
    private fun runFor(looper: ShadowLooper, millis: Long) {
        val end = android.os.SystemClock.uptimeMillis() + millis
        var run = 0
        while (true) {
            if (!looper.isIdle && android.os.SystemClock.uptimeMillis() < end) {
                looper.runOneTask()
                if (++run % 10 == 0) ShadowSystemClock.advanceBy(Duration.ofMillis(1))
                continue
            }
            val next = looper.nextScheduledTaskTime.toMillis()
            val now = android.os.SystemClock.uptimeMillis()
            if (next == 0L || next > end || now >= end) {
                if (end > now) ShadowSystemClock.advanceBy(Duration.ofMillis(end - now))
                return
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(maxOf(next - now, 0)))
        }
    }

    /** The window system creates the surface of each shown SurfaceView and tells its holder's callbacks, once each. */
    private val surfaced = java.util.Collections.newSetFromMap(java.util.IdentityHashMap<SurfaceHolder.Callback, Boolean>())

    private fun createSurfaces() {
        for (v in windows().flatMap { all(it) }) {
            if (v !is SurfaceView || !v.isShown) continue
            val holder = shadowOf(v).fakeSurfaceHolder
            holder.callbacks.toList().filter { surfaced.add(it) }.forEach { it.surfaceCreated(holder) }
        }
    }

    private var boundSeen = 0
    private val services = mutableMapOf<String, org.robolectric.android.controller.ServiceController<*>>()

    /** The system's part: a service that the app binds by its class (one with no intent filter) is created at the bind. */
    private fun createBoundServices() {
        val app = RuntimeEnvironment.getApplication()
        val bound = shadowOf(app).boundServiceConnections.size
        if (bound <= boundSeen) return
        boundSeen = bound
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_SERVICES).services.orEmpty()
            .filter { it.name !in services && shadowOf(app.packageManager).getIntentFiltersForService(android.content.ComponentName(app, it.name)).isEmpty() }
            .forEach {
                @Suppress("UNCHECKED_CAST")
                services[it.name] = Robolectric.buildService(Class.forName(it.name) as Class<android.app.Service>).create()
            }
    }

    /** Ends the run: the screens and the services it created are destroyed (so none of them outlives a test). */
    fun close() {
        // each step on its own: a step that fails (Glide's connectivity receiver, kept from an earlier test's application)
        // leaves the next to run, so that no screen outlives the run
        while (stack.isNotEmpty()) stack.removeAt(stack.size - 1).let { c -> runCatching { c.pause() }; runCatching { c.stop() }; runCatching { c.destroy() } }
        services.values.forEach { runCatching { it.destroy() } }
        services.clear()
    }

    /** The system's part: ActivityManager.getRunningTasks names the activity on top. */
    private fun showRunningTask() {
        val top = stack.lastOrNull()?.get() ?: return
        val task = android.app.ActivityManager.RunningTaskInfo()
        task.topActivity = top.componentName
        task.baseActivity = stack.first().get().componentName
        shadowOf(top.getSystemService(android.app.ActivityManager::class.java)).setTasks(listOf(task))
    }

    private var answered: Any? = null

    /** The person's answer to the platform's permission prompt, when the top screen asked. */
    private fun answerPermissionRequest() {
        val request = stack.lastOrNull()?.let { shadowOf(it.get()).lastRequestedPermission } ?: return
        if (request === answered) return
        answered = request
        if (allowsWhenAsked) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
    }

    private var frame: Bitmap? = null

    /** Draws the top screen as the device's display does each frame, so that scrolls run by draw (a pager's page change) go on. */
    private fun drawFrame() {
        val root = stack.lastOrNull()?.get()?.window?.decorView ?: return
        if (root.width == 0 || root.height == 0) return
        val bitmap = frame?.takeIf { it.width == root.width && it.height == root.height }
            ?: Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { frame = it }
        root.draw(Canvas(bitmap))
    }

    private fun finishTop() {
        val controller = stack.removeAt(stack.size - 1)
        controller.pause().stop().destroy()
        stack.lastOrNull()?.let {
            if (it.get().isFinishing) return
            // A screen started for a result hands its result back to the one that started it.
            val done = shadowOf(controller.get())
            runCatching { shadowOf(it.get()).receiveResult(starts[stack.size], done.resultCode, done.resultIntent) }
            it.restart().start().resume()
        }
    }

    fun view(idName: String): View {
        val id = top.resources.getIdentifier(idName, "id", top.packageName)
        require(id != 0) { "no id named $idName" }
        return windows().asReversed().firstNotNullOfOrNull { it.findViewById<View>(id)?.takeIf { v -> v.isShown } }
            ?: top.findViewById(id) ?: error("no view $idName on ${top.javaClass.simpleName}")
    }

    /** Taps the view with the id; a view that takes no click passes the finger to the clickable view inside it. */
    fun tap(idName: String) = apply {
        view(idName).let { v -> (if (!v.isClickable && v is ViewGroup) all(v).firstOrNull { it.isClickable && it.isShown } ?: v else v).performClick() }
        settle()
    }

    /** Types into an edit field, or into the first edit field inside the view (a code input), a key at a time. */
    fun type(idName: String, text: String) = apply {
        val edit = editIn(view(idName))
        edit.setText("")
        text.forEach { edit.append(it.toString()) }
        settle()
    }

    private fun editIn(v: View): EditText = v as? EditText ?: (v as? ViewGroup)?.let { g ->
        (0 until g.childCount).firstNotNullOfOrNull { runCatching { editIn(g.getChildAt(it)) }.getOrNull() }
    } ?: error("${v.javaClass.simpleName} takes no text")

    /** Types the last SMS code that the stand-in server sent to the mobile (the phone that receives it is a device). */
    fun typeSmsCode(idName: String, mobile: String) = type(idName, TestServer.smsCode(mobile))

    /** Presses the keyboard's action key (search, done) in the field with the id. */
    fun imeAction(idName: String) = apply { editIn(view(idName)).let { it.onEditorAction(it.imeOptions and android.view.inputmethod.EditorInfo.IME_MASK_ACTION) }; settle() }

    /** Taps the visible view that shows the text (or its nearest clickable parent), scrolling a list to it. */
    fun tapText(text: String) = apply { press(find(text), long = false); settle() }

    /** Taps the screen at pixel (x, y) of the screenshot, as a finger does (for images that show no text). */
    fun tapAt(x: Float, y: Float) = apply {
        val root = windows().last()
        val t = android.os.SystemClock.uptimeMillis()
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0))
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0))
        settle()
    }

    /** Drags a finger [dy] pixels down (up when negative) from the middle of the view with the id (a wheel, a pull). */
    fun drag(idName: String, dy: Int) = apply {
        val v = view(idName)
        val x = v.width / 2f
        val y = v.height / 2f
        val t = android.os.SystemClock.uptimeMillis()
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0))
        for (i in 1..10) v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0))
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP, x, y + dy, 0))
        settle()
    }

    /** The person reads the toast on screen before going on (ToastUtil drops a toast shown within 1.5 s of the last). */
    fun pauseForToast() = apply { Thread.sleep(1600) }

    /** Presses at pixel (x, y) of the screenshot, holds past the long-press time, drags the finger by (dx, dy) and lifts. */
    fun holdAndDrag(x: Float, y: Float, dx: Float, dy: Float) = apply {
        val root = windows().last()
        val t = android.os.SystemClock.uptimeMillis()
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0))
        settle(800)
        for (i in 1..10) root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_MOVE, x + dx * i / 10f, y + dy * i / 10f, 0))
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x + dx, y + dy, 0))
        settle()
    }

    /** Long-presses the visible view that shows the text, as tapText finds it. */
    fun longPress(text: String) = apply { press(find(text), long = true); settle() }

    /** Taps row [position] (from 1) of the list with the id, or of the top window's first visible list. */
    fun tapItem(position: Int, listId: String? = null) = apply {
        val list = listId?.let { view(it) } ?: windows().asReversed().firstNotNullOfOrNull { root -> all(root).firstOrNull { it.isShown && (it is AdapterView<*> || it is RecyclerView) } }
            ?: error("no list on ${top.javaClass.simpleName}")
        val index = position - 1
        when (list) {
            is AdapterView<*> -> {
                list.setSelection(index)
                settle(500)
                val row = list.getChildAt(index - list.firstVisiblePosition) ?: error("the list has no row $position")
                list.performItemClick(row, index, list.adapter.getItemId(index))
            }
            is RecyclerView -> {
                list.scrollToPosition(index)
                settle(500)
                val row = list.findViewHolderForAdapterPosition(index)?.itemView ?: error("the list has no row $position")
                press(row, long = false)
            }
            else -> error("$listId is no list")
        }
        settle()
    }

    private fun press(v: View, long: Boolean) {
        var child = v
        while (true) {
            val parent = child.parent
            if (parent is AdapterView<*>) {
                val position = parent.getPositionForView(child)
                if (long) parent.onItemLongClickListener?.onItemLongClick(parent, child, position, parent.getItemIdAtPosition(position))
                else parent.performItemClick(child, position, parent.getItemIdAtPosition(position))
                return
            }
            if (if (long) child.isLongClickable else child.isClickable) {
                if (long) child.performLongClick() else child.performClick()
                return
            }
            child = parent as? View ?: break
        }
        if (long) v.performLongClick() else v.performClick()
    }

    /**
     * The view showing the text on the topmost window (exact text first), scrolling the lists down to reach it;
     * "text#n" is the n-th view (from 1) that shows the text.
     */
    private fun find(textAndNth: String): View {
        val text = textAndNth.substringBeforeLast('#').takeIf { textAndNth.substringAfterLast('#').toIntOrNull() != null } ?: textAndNth
        val skip = if (text == textAndNth) 0 else textAndNth.substringAfterLast('#').toInt() - 1
        fun match(onScreen: Boolean): View? {
            val rect = Rect()
            for (root in windows().asReversed()) {
                val shown = all(root).filter { it is TextView && it.isShown && (!onScreen || it.getGlobalVisibleRect(rect)) }
                    .map { it as TextView }
                (shown.filter { it.text.toString().trim() == text }.getOrNull(skip) ?: shown.filter { it.text.contains(text) }.getOrNull(skip))?.let { return it }
            }
            return null
        }
        repeat(20) {
            match(true)?.let { return it }
            val scrollable = windows().asReversed().firstNotNullOfOrNull { root -> all(root).firstOrNull { it.isShown && it.canScrollVertically(1) } }
                ?: return match(false) ?: error("no view shows \"$text\"")
            val dy = scrollable.height * 2 / 3
            when (scrollable) {
                is RecyclerView -> scrollable.scrollBy(0, dy)
                is AbsListView -> scrollable.scrollListBy(dy)
                else -> scrollable.scrollBy(0, dy)
            }
            settle(500)
        }
        return match(false) ?: error("no view shows \"$text\"")
    }

    private fun all(root: View): List<View> {
        val out = ArrayList<View>()
        fun walk(v: View) {
            out.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    /**
     * Calls a method of the object the top screen's WebView was given under [name] (addJavascriptInterface), with
     * the arguments written as a page script writes them (JSON values, strings in '' or ""), as the page would.
     */
    fun js(name: String, method: String, args: String) = apply {
        val web = windows().asReversed().firstNotNullOfOrNull { root -> all(root).firstOrNull { it is WebView } } as WebView? ?: error("no WebView on ${top.javaClass.simpleName}")
        val target = shadowOf(web).getJavascriptInterface(name) ?: error("the WebView has no interface $name")
        val values = JsonParser.parseString("[$args]").asJsonArray.map { if (it.isJsonPrimitive) it.asJsonPrimitive else it }
        val m = target.javaClass.methods.firstOrNull { it.name == method && it.parameterCount == values.size } ?: error("$name has no $method with ${values.size} arguments")
        val params = m.parameterTypes.zip(values).map { (type, v) ->
            when {
                v.isJsonNull -> null
                type == Boolean::class.java -> v.asBoolean
                type == Int::class.java -> v.asInt
                type == Long::class.java -> v.asLong
                type == Double::class.java -> v.asDouble
                v.isJsonPrimitive -> v.asString
                else -> v.toString()
            }
        }
        try { m.invoke(target, *params.toTypedArray()) } catch (e: java.lang.reflect.InvocationTargetException) { throw e.targetException }
        settle()
    }

    fun back() = apply {
        val dialog = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) dialog.onBackPressed() else top.onBackPressed()
        settle()
    }

    /** The windows a person sees, bottom first: the top activity, then the dialogs and popups shown over it. */
    private fun windows(): List<View> {
        val field = WindowManagerGlobal::class.java.getDeclaredField("mViews").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        val roots = (field.get(WindowManagerGlobal.getInstance()) as List<View>).toList()
        val decor = top.window.decorView
        return listOf(decor) + roots.filter { it !== decor && it.isShown && activityOf(it.context) === top }
    }

    private fun activityOf(context: Context): Activity? =
        context as? Activity ?: (context as? ContextWrapper)?.baseContext?.let { activityOf(it) }

    /** The texts a person sees on the screen: the top activity's, then the dialogs' and popups' over it. */
    fun texts(): List<String> = windows().flatMap { root ->
        all(root).filter { it is TextView && it.isShown && it.text.isNotBlank() && it.getGlobalVisibleRect(Rect()) }.map { (it as TextView).text.toString().replace('\n', ' ') }
    }

    /** The toasts shown since the last call. */
    fun toasts(): List<String> {
        val shown = shadowOf(RuntimeEnvironment.getApplication()).shownToasts
        val new = shown.drop(toastsSeen)
        toastsSeen = shown.size
        val text = ShadowToast::class.java.getDeclaredField("text").apply { isAccessible = true }
        return new.map { toast ->
            text.get(shadowOf(toast)) as String? ?: toast.view?.let { v -> all(v).filterIsInstance<TextView>().joinToString(" ") { it.text } }.orEmpty()
        }
    }

    /** Prints the top activity with its visible texts and saves a screenshot. */
    fun report(step: String, failure: String? = null): AppDriver {
        println("== $step -> ${top.javaClass.name}")
        failure?.let { println("   $it") }
        texts().forEach { println("   $it") }
        toasts().forEach { println("   toast: $it") }
        screenshots?.let { dir ->
            dir.mkdirs()
            val file = File(dir, "%02d-%s.png".format(shots++, top.javaClass.simpleName))
            FileOutputStream(file).use { screen().compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("   screenshot: ${file.path}")
        }
        return this
    }

    /** What the display shows: the top screen with its dialogs and popups over it. */
    private fun screen(): Bitmap {
        val root = top.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        for (w in windows().drop(1)) {
            val lp = w.layoutParams as? WindowManager.LayoutParams ?: continue
            val at = Rect()
            Gravity.apply(if (lp.gravity == 0) Gravity.TOP or Gravity.START else lp.gravity, w.width, w.height, Rect(0, 0, root.width, root.height), lp.x, lp.y, at)
            Canvas(bitmap).apply { translate(at.left.toFloat(), at.top.toFloat()) }.let { w.draw(it) }
        }
        return bitmap
    }

    /** The person takes a screenshot: the device saves the display under Pictures/Screenshots and its media store tells the app. */
    fun screenshot() = apply {
        val file = File(File(System.getProperty("java.io.tmpdir"), "Pictures/Screenshots").apply { mkdirs() }, "Screenshot_${System.currentTimeMillis()}.png")
        FileOutputStream(file).use { screen().compress(Bitmap.CompressFormat.PNG, 100, it) }
        if (System.getProperty("media").isNullOrBlank()) Robolectric.setupContentProvider(HostMediaStore::class.java, MediaStore.AUTHORITY)
        System.setProperty("media", listOfNotNull(file.path, System.getProperty("media")?.takeIf { it.isNotBlank() }).joinToString(","))
        RuntimeEnvironment.getApplication().contentResolver.notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null)
        settle()
    }

    /**
     * Steps as the start command takes them: tap:id, text:shown text, long:shown text, at:x;y, hold:x;y=dx;dy, item:[list id=]row,
     * type:id=text, ime:id, sms:id=mobile, js:name.method(args), back, shot, wait:millis. A step that fails says so; the screen is printed all the same.
     */
    fun run(step: String): AppDriver {
        fun arg(prefix: String) = step.removePrefix(prefix).split("=", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
        try {
            when {
                step.startsWith("tap:") -> tap(step.removePrefix("tap:"))
                step.startsWith("text:") -> tapText(step.removePrefix("text:"))
                step.startsWith("long:") -> longPress(step.removePrefix("long:"))
                step.startsWith("at:") -> step.removePrefix("at:").split(";").let { tapAt(it[0].toFloat(), it[1].toFloat()) }
                step.startsWith("item:") -> arg("item:").let { (a, b) -> if (b.isEmpty()) tapItem(a.toInt()) else tapItem(b.toInt(), a) }
                step.startsWith("type:") -> arg("type:").let { (id, text) -> type(id, text) }
                step.startsWith("ime:") -> imeAction(step.removePrefix("ime:"))
                step.startsWith("sms:") -> arg("sms:").let { (id, mobile) -> typeSmsCode(id, mobile) }
                step.startsWith("drag:") -> arg("drag:").let { (id, dy) -> drag(id, dy.toInt()) }
                step.startsWith("hold:") -> arg("hold:").let { (at, by) -> val p = at.split(";"); val d = by.split(";"); holdAndDrag(p[0].toFloat(), p[1].toFloat(), d[0].toFloat(), d[1].toFloat()) }
                step == "back" -> back()
                step == "shot" -> screenshot()
                step.startsWith("js:") -> Regex("js:(\\w+)\\.(\\w+)\\((.*)\\)").matchEntire(step)?.destructured?.let { (n, m, a) -> js(n, m, a) } ?: error("write js:<name>.<method>(<args>)")
                // the app runs that long (settle alone ends early once the main looper is quiet)
                step.startsWith("wait:") -> (System.currentTimeMillis() + step.removePrefix("wait:").toLong()).let { end -> do settle(end - System.currentTimeMillis()) while (System.currentTimeMillis() < end) }
                else -> error("unknown step $step")
            }
        } catch (e: RuntimeException) {
            settle()
            return report(step, "step failed: " + (if (e is IllegalStateException) e.message else "$e at ${e.stackTrace.firstOrNull()}"))
        }
        return report(step)
    }
}
