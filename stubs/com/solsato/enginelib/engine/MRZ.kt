// Stand-in for the native engine's passport MRZ service (com.solsato.enginelib.engine): it succeeds
// on a frame when a card lies in the ROI (see EngineStandIn) and reads no text.
package com.solsato.enginelib.engine

import android.graphics.Bitmap
import com.solsato.enginelib.model.AuthmeImg
import com.solsato.enginelib.model.ServiceROI
import com.solsato.enginelib.model.ServiceUIParams

enum class MRZStatus {
    MRZ_NoCard,
    MRZ_Success
}

class MRZResult(var status: MRZStatus = MRZStatus.MRZ_NoCard)

class MRZDebugInfoSetting(var outputCardImage: Boolean = false, var cardImage: AuthmeImg? = null)

class MRZService(modelPath: List<String>?) : EngineStandIn(modelPath) {
    fun init(paths: List<String>, uiParams: ServiceUIParams, roi: ServiceROI): Int = open(paths, roi)

    fun getDebugInfo(setting: MRZDebugInfoSetting) {
        if (setting.outputCardImage) setting.cardImage = cropLastFrame()
    }

    fun exec(bitmap: Bitmap, result: MRZResult): Int {
        if (!accept(bitmap)) return -1
        result.status = if (hasCard(bitmap)) MRZStatus.MRZ_Success else MRZStatus.MRZ_NoCard
        record(result.status.name)
        return 0
    }
}
