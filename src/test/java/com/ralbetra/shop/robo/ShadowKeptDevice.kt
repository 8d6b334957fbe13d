package com.ralbetra.shop.robo

import com.ralbetra.shop.MyApplication
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowApplication
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import java.io.File

/**
 * The host's part for a device that keeps the app's data between starts (-Ddevice=<folder>): before MyApplication
 * starts, its preference files are put back from the folder; save() puts them there when the run ends.
 * (The application's shadow is a ShadowApplication to the rest of the host.) Chosen by @Config(shadows) where a run keeps its device (AppLauncher); without -Ddevice it does nothing.
 */
@Implements(MyApplication::class, isInAndroidSdk = false)
class ShadowKeptDevice : ShadowApplication() {

    @RealObject
    lateinit var app: MyApplication

    @Implementation
    fun onCreate() {
        folder()?.let { File(it, PREFS).listFiles()?.forEach { file -> file.copyTo(File(prefs(), file.name), true) } }
        reflector(Real::class.java, app).onCreate()
    }

    @ForType(MyApplication::class)
    interface Real {
        @Direct
        fun onCreate()
    }

    companion object {
        private const val PREFS = "shared_prefs"

        private fun folder() = System.getProperty("device")?.takeIf { it.isNotBlank() }?.let { File(it) }

        private fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferencesPath("x").parentFile!!

        /** The app stops: the device keeps its preference files in the folder. */
        fun save() {
            val to = File(folder() ?: return, PREFS)
            to.deleteRecursively()
            prefs().takeIf { it.isDirectory }?.copyRecursively(to)
        }
    }
}
