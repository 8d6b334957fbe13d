package com.ralbetra.shop.robo

import org.junit.Assume.assumeTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (see README): `mvn -q test -Dlaunch=launcher -Dsteps="tap:id,type:id=text,back,wait:2000"`.
 * Starts the app under Robolectric from its launcher (or -Dlaunch=<Activity class | /arouter/path>; -Dpermissions=allowed
 * for a person who allowed the app's permissions before,
 * -Dpermissions=allow for one who allows them when the app asks; -Ddevice=<folder> keeps the app's data there between starts), runs the steps,
 * and after each prints the top activity with its visible texts and saves a PNG in app/target/screenshots.
 * Not a test: surefire runs it only through the launch profile.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [ShadowKeptDevice::class])
class AppLauncher {

    @Test
    fun launch() {
        val target = System.getProperty("launch")
        assumeTrue("start with -Dlaunch=...", !target.isNullOrBlank())
        val driver = AppDriver(File("target/screenshots"), System.getProperty("permissions") == "allowed", System.getProperty("permissions") == "allow").start(target!!).report("start $target")
        System.getProperty("steps").orEmpty().split(Regex(",(?![^(]*\\))")).map { it.trim() }.filter { it.isNotEmpty() }.forEach { driver.run(it) }
        ShadowKeptDevice.save()
    }
}
