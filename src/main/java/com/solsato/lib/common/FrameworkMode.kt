package com.solsato.lib.common

import android.os.Parcelable

/**
 * Whether a module talks to the server (Online) or answers on the device (Offline).
 */
interface FrameworkMode : Parcelable {
    interface Offline : FrameworkMode
    interface Online : FrameworkMode
}
