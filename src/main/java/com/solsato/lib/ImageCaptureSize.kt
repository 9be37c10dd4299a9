package com.solsato.lib

import android.util.Size

/**
 * The camera frame size that the engines are told in their UI parameters.
 */
val IMAGE_CAPTURE_SIZE = Size(1920, 1080)
