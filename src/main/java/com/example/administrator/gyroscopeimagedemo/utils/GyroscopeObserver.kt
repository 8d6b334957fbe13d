/*
 * Turns gyroscope angular velocity into per-view rotation angles and sends each registered
 * GyroscopeImageView its normalized tilt. One shared instance from getInstance holds the view
 * list. Views add and remove themselves, while startListening and stopListening register this
 * observer with the SensorManager. Each event after the first uses the time since the previous
 * event to update every view's angleX and angleY, clamps them to plus or minus pi/2, and passes
 * them divided by pi/2, so the view gets values from -1 to 1.
 */
package com.example.administrator.gyroscopeimagedemo.utils

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.example.administrator.gyroscopeimagedemo.ui.view.GyroscopeImageView
import java.util.LinkedList
import kotlin.jvm.JvmStatic

/**
 *
 * Listens for changes in rotation and notifies the registered views.
 */
class GyroscopeObserver<T : GyroscopeImageView> : SensorEventListener {

    /**
     * Turns nanosecond timestamp differences into seconds.
     */
    private val sensitivity = 1 / 1000000000.0f
    private val maxAngle = Math.PI / 2

    val views = LinkedList<T>()

    private var sensorManager: SensorManager? = null

    /**
     * 0 means no baseline; the first event after startListening only records its timestamp.
     */
    var lastTimestamp: Long = 0

    companion object {
        private var instance: GyroscopeObserver<GyroscopeImageView>? = null

        @JvmStatic
        fun getInstance(): GyroscopeObserver<GyroscopeImageView> {
            // Created on first call; the null check is repeated inside the lock so a thread that
            // waited on the lock does not create a second instance.
            if (instance == null)
                synchronized(GyroscopeObserver::class.java) {
                    if (instance == null)
                        instance = GyroscopeObserver()
                }

            return instance!!
        }
    }

    override fun onSensorChanged(event: SensorEvent?) {
        if (event == null || event.sensor == null || event.sensor.type != Sensor.TYPE_GYROSCOPE)
            return

        if (lastTimestamp == 0L) {
            lastTimestamp = event.timestamp
            return
        }

        if (Math.abs(event.values[0]) > (Math.abs(event.values[1]) + Math.abs(event.values[2]))) {
        }

        val nsTimestampDiff = event.timestamp - lastTimestamp
        val power = 2.0f
        // Example: events 20 ms apart give 0.02 s times power 2 = 0.04, so a rate of 1.5 rad/s on
        // axis 1 adds 0.06 to angleY.
        val angleDiff = (sensitivity * nsTimestampDiff) * power
        //angle_y up and down ,angle_x left and right
        views.forEach { view ->
            view.angleY += event.values[1] * angleDiff
            view.angleX += event.values[0] * angleDiff

            if (view.angleY > maxAngle) {
                view.angleY = maxAngle.toFloat()
            } else if (view.angleY < -maxAngle) {
                view.angleY = -maxAngle.toFloat()
            }

            if (view.angleX > maxAngle) {
                view.angleX = maxAngle.toFloat()
            } else if (view.angleX < -maxAngle) {
                view.angleX = -maxAngle.toFloat()
            }
            // The arguments are crossed: the view's tiltX receives angleY / maxAngle and tiltY
            // receives angleX / maxAngle, so rotation about axis 1 pans the image horizontally.
            view.onGyroscopeChanged((view.angleY / maxAngle).toFloat(), (view.angleX / maxAngle).toFloat())
        }


        lastTimestamp = event.timestamp

    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

    }

    fun startListening(context: Context) {
        sensorManager = context.getSystemService(Context.SENSOR_SERVICE)
                as SensorManager?
        val gyroscope = sensorManager?.getDefaultSensor(Sensor.TYPE_GYROSCOPE)
        sensorManager?.registerListener(this,
                gyroscope, SensorManager.SENSOR_DELAY_GAME)
        // Reset so the first event after registering only sets the baseline and the time spent
        // unregistered is not added.
        lastTimestamp = 0L
    }

    /**
     * Stops listening to the gyroscope
     */
    fun stopListening() {
        sensorManager?.unregisterListener(this)
        sensorManager = null
    }

    fun addView(view: T) {
        // The contains check keeps a view from being listed twice, which would update it twice per
        // event.
        if (!views.contains(view))
            views.add(view)
    }

    fun removeView(view: T) {
        if (views.contains(view))
            views.remove(view)
    }

}
