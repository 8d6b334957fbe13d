/*
 * Callback contract for receiving two-axis gyroscope readings as floats.
 */
package com.example.administrator.gyroscopeimagedemo.impl

interface GyroscopeImpl {

    fun onGyroscopeChanged(x: Float, y: Float)
}
