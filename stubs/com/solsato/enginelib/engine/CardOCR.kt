// Stand-in for the native engine's card OCR service (com.solsato.enginelib.engine): it passes a
// frame when a card lies in the ROI (see EngineStandIn) and reads no text.
package com.solsato.enginelib.engine

import android.graphics.Bitmap
import com.solsato.enginelib.model.AuthmeImg
import com.solsato.enginelib.model.ServiceROI
import com.solsato.enginelib.model.ServiceUIParams

class CardOCRModelsPath(
    var ocr00: String = "",
    var ocr01: String = "",
    var ocr01fb: String = "",
    var ocr03: String = ""
)

class CardOCRParams(
    var idCardColorTh: Float = 0f,
    var imageBlurTh: Float = 0f,
    var imageReflectiveMaskTh: Float = 0f,
    var imageReflectiveTriggerTh: Float = 0f,
    var cardMatchTh: Float = 0f,
    var cardClassificationTh: Float = 0f
) {
    fun copyTo(other: CardOCRParams) {
        other.idCardColorTh = idCardColorTh
        other.imageBlurTh = imageBlurTh
        other.imageReflectiveMaskTh = imageReflectiveMaskTh
        other.imageReflectiveTriggerTh = imageReflectiveTriggerTh
        other.cardMatchTh = cardMatchTh
        other.cardClassificationTh = cardClassificationTh
    }
}

class CardOCRDebugInfoSetting(
    var outputParams: Boolean = false,
    var outputCardImage: Boolean = false,
    var cardImage: AuthmeImg? = null
)

class CardOCRDebugInfo(val params: CardOCRParams = CardOCRParams())

enum class CardOCRStatus {
    CardOCR_NoCard,
    CardOCR_Pass
}

class CardOCRResult(var status: CardOCRStatus = CardOCRStatus.CardOCR_NoCard)

class CardOCRService(modelPath: List<String>?) : EngineStandIn(modelPath) {
    private val params = CardOCRParams()

    /**
     * The buffer that getDebugInfo fills with the card crop.
     */
    val debugImgCard = AuthmeImg()

    fun init(paths: CardOCRModelsPath, uiParams: ServiceUIParams, cardRoi: ServiceROI, cardClass: String): Int {
        return open(listOf(paths.ocr00, paths.ocr01, paths.ocr01fb, paths.ocr03), cardRoi)
    }

    fun getParam(out: CardOCRParams) = params.copyTo(out)

    fun setParam(value: CardOCRParams) = value.copyTo(params)

    fun getDebugInfo(setting: CardOCRDebugInfoSetting, info: CardOCRDebugInfo) {
        if (setting.outputParams) params.copyTo(info.params)
        if (setting.outputCardImage) {
            val crop = cropLastFrame()
            setting.cardImage?.apply {
                width = crop?.width ?: 0
                height = crop?.height ?: 0
                data = crop?.data
            }
        }
    }

    /**
     * 0 once init has passed, with the status in result; -1 before.
     */
    fun exec(bitmap: Bitmap, result: CardOCRResult): Int {
        if (!accept(bitmap)) return -1
        result.status = if (hasCard(bitmap)) CardOCRStatus.CardOCR_Pass else CardOCRStatus.CardOCR_NoCard
        record(result.status.name)
        return 0
    }
}
