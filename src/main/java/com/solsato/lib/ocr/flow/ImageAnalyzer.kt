package com.solsato.lib.ocr.flow

import android.graphics.Bitmap
import kotlinx.coroutines.flow.Flow

/**
 * The camera's frames, handed to every step flow that reads images.
 */
class ImageAnalyzer(val bitmapFlow: Flow<Bitmap>)
