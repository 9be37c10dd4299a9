/*
 * Runs each indexed frame through the anti-fraud service, maps the result's stage to an animation
 * state and uploads the frame. A frame that passes at the Down stage is also cached, encrypted
 * with the flow key when one is set, and passed to finish. The result is then still emitted
 * downstream with the copied bitmap.
 */
package com.solsato.lib.ocr.step_flow

import android.graphics.Bitmap
import android.util.Base64
import com.solsato.common.AuthMeCrypt
import com.solsato.enginelib.engine.IDCardAntiFraudResult
import com.solsato.enginelib.engine.IDCardAntiFraudStage
import com.solsato.enginelib.engine.IDCardAntiFraudStatus
import com.solsato.lib.ocr.OCRImageCache
import com.solsato.lib.ocr.OCRImageCacheType
import com.solsato.lib.ocr.data.api.response.UploadImageType
import com.solsato.lib.ocr.flow.EngineServiceResult
import com.solsato.lib.ocr.template.EngineRunResult
import com.solsato.lib.utils.toBase64
import kotlin.collections.IndexedValue
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

class ThicknessRunCollector(
    private val collector: FlowCollector<EngineRunResult>,
    private val thicknessFlow: JPNResidentThicknessFlow
) : FlowCollector<IndexedValue<Bitmap>> {


    override suspend fun emit(value: IndexedValue<Bitmap>) {
        thicknessFlow.imageIndex = value.index
        // An immutable copy goes to the engine and into the emitted result, using ARGB_8888 when
        // the source config is null; the uploads still encode the original bitmap.
        val bitmap = value.value.copy(value.value.config ?: Bitmap.Config.ARGB_8888, false)

        val result = IDCardAntiFraudResult()
        // With no service the frame is dropped and nothing is emitted.
        thicknessFlow.idCardAntiFraudService?.exec(bitmap, result) ?: return

        val fraudResult = EngineServiceResult.AntiFraud(result)
        var status: String? = null
        val resultStage = fraudResult.result.stage
        Timber.d("@@stage: ${result.stage} status: ${result.status}")

        // Any stage other than Down shows STOP; status becomes Pass only for the Down stage with
        // IDCardFraud_Pass.
        val animationStateValue = when (resultStage) {
            IDCardAntiFraudStage.Down -> {
                if (result.status == IDCardAntiFraudStatus.IDCardFraud_Pass) {
                    status = "Pass"
                }
                AnimationState.TURN_DOWN
            }
            else -> AnimationState.STOP
        }
        thicknessFlow._animationState.value = animationStateValue
        val uploadImageType =
            if (status == "Pass") UploadImageType.AttachImage else UploadImageType.Recognition
        // Every processed frame is uploaded: as AttachImage on pass, otherwise as Recognition.
        thicknessFlow.uploadImage(uploadImageType, value.value.toBase64())
        if (status == "Pass") {
            OCRImageCache.put(OCRImageCacheType.THICKNESS, value.value.toBase64())
            val registeredFlowKey = thicknessFlow.thicknessFlowKey
            val bitmapDataEnc: String
            // With a flow key, the bytes decoded from the Base64 text are encrypted; without one,
            // the plain Base64 is sent.
            if (registeredFlowKey != null) {
                val imageBytes = Base64.decode(value.value.toBase64(), Base64.DEFAULT)
                bitmapDataEnc = AuthMeCrypt().encrypt(registeredFlowKey, imageBytes)
            } else {
                bitmapDataEnc = value.value.toBase64()
            }
            thicknessFlow.finish(false, emptyMap(), bitmapDataEnc)
        }
        collector.emit(EngineRunResult(fraudResult, bitmap))
    }
}
