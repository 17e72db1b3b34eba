package com.syvefen.retreattimer

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.media.AudioRouting

/** Helpers for routing the bell onto a connected Bluetooth output whenever one
 *  is present. */

/** The first connected Bluetooth audio-output device (A2DP, LE speaker or LE
 *  headset), if any; null on any lookup failure. */
fun bluetoothOutput(ctx: Context): AudioDeviceInfo? {
    val am = ctx.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    return try {
        // The first match in getDevices order wins when several Bluetooth outputs are connected.
        am.getDevices(AudioManager.GET_DEVICES_OUTPUTS).firstOrNull {
            it.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
                it.type == AudioDeviceInfo.TYPE_BLE_SPEAKER ||
                it.type == AudioDeviceInfo.TYPE_BLE_HEADSET
        }
    } catch (_: Throwable) { null }
}

/** Prefer the BT output on this player; returns true if a BT route was set. */
fun AudioRouting.preferBluetoothOutput(ctx: Context): Boolean = try {
    val dev = bluetoothOutput(ctx) ?: return false
    // The player's own result is returned, so false can also mean it refused the device.
    setPreferredDevice(dev)
} catch (_: Throwable) { false }

/** Linear 0..100 slider → a gain/amplitude factor (quadratic taper; the input is
 *  clamped to 0..100, so 100% gives 1.0). */
fun gainScalar(pct: Int): Float {
    val f = pct.coerceIn(0, 100) / 100f
    // 50 gives 0.5 × 0.5 = 0.25; 150 clamps to 1.0.
    return f * f
}
