/*
 * Adds up gyroscope readings over time into running rotation totals for the three axes, separately
 * from GyroscopeObserver.
 */
package com.example.administrator.gyroscopeimagedemo.utils

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener

/**
 *
 * Calculates orientation angle based on values returned by GyroscopeSensor
 */
class GyroscopeAngel : SensorEventListener {

    /**
     * 0 means no reading yet; the first gyroscope event only records its timestamp.
     */
    private var lastTimestamp: Long = 0
    private val nsToSeconds = 1 / 1000000000.0f
    private val accumulatedAngles = longArrayOf(0, 0, 0)

    override fun onSensorChanged(event: SensorEvent?) {
        // Events from any other sensor type are ignored.
        if (event == null || event.sensor == null || event.sensor.type != Sensor.TYPE_GYROSCOPE)
        {
            return
        }
        if (lastTimestamp == 0L)
        {
            lastTimestamp = event.timestamp
            return
        }
        // Seconds since the previous event, from nanosecond timestamps.
        val nsTimedDiff = (event.timestamp - lastTimestamp) * nsToSeconds
        // Each axis's rate in radians per second times the elapsed seconds gives that axis's
        // rotation step, which is added to its total.
        accumulatedAngles[0] += (event.values[0] * nsTimedDiff).toLong()
        accumulatedAngles[1] += (event.values[1] * nsTimedDiff).toLong()
        accumulatedAngles[2] += (event.values[2] * nsTimedDiff).toLong()

        val x = Math.toDegrees(accumulatedAngles[0].toDouble())
        val y = Math.toDegrees(accumulatedAngles[1].toDouble())
        val z = Math.toDegrees(accumulatedAngles[2].toDouble())

        // Updated after adding, so the next event measures its interval from this one.
        lastTimestamp = event.timestamp
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

    }
}
