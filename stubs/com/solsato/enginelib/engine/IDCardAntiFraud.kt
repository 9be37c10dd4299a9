// Stand-in for the native engine's ID card anti-fraud service (com.solsato.enginelib.engine): it
// walks its configured stages in order, passing a stage on a frame with a card in the ROI (see
// EngineStandIn) and asking for that stage's move on a frame without one; it checks no real move.
package com.solsato.enginelib.engine

import android.graphics.Bitmap
import com.solsato.enginelib.model.AuthmePointFloat
import com.solsato.enginelib.model.AuthmeQuadFloat
import com.solsato.enginelib.model.ServiceROI
import com.solsato.enginelib.model.ServiceUIParams

class IDCardAntiFraudModelsPath(
    var ocr00: String = "",
    var ocr01: String = "",
    var ocr01fb: String = "",
    var idcardantifraud00: String = "",
    var ocr03: String = ""
)

class IDCardAntiFraudParams(
    var timeoutSec: Int = 0,
    var imageThicknessTh: Float = 0f,
    var cardMatchTh: Float = 0f,
    var cardDeformationTh: Float = 0f
) {
    fun copyTo(other: IDCardAntiFraudParams) {
        other.timeoutSec = timeoutSec
        other.imageThicknessTh = imageThicknessTh
        other.cardMatchTh = cardMatchTh
        other.cardDeformationTh = cardDeformationTh
    }
}

enum class IDCardAntiFraudStage {
    None,
    Left,
    Right,
    Up,
    Down,
    Done
}

enum class IDCardAntiFraudStatus {
    IDCardFraud_None,
    IDCardFraud_Pass,
    IDCardFraud_StagePass,
    IDCardFraud_NeedDeformationLeft,
    IDCardFraud_NeedDeformationRight,
    IDCardFraud_NeedDeformationUp,
    IDCardFraud_NeedDeformationDown;

    /**
     * The word after "IDCardFraud_", e.g. "Pass".
     */
    override fun toString() = name.removePrefix("IDCardFraud_")
}

class IDCardAntiFraudStageSetting(
    var stageNum: Int = 0,
    var stages: List<IDCardAntiFraudStage> = emptyList()
)

class IDCardAntiFraudResult(
    var stage: IDCardAntiFraudStage = IDCardAntiFraudStage.None,
    var status: IDCardAntiFraudStatus = IDCardAntiFraudStatus.IDCardFraud_None
)

class IDCardAntiFraudDebugInfoSetting(
    var outputParams: Boolean = false,
    var outputAnalysisRoi: Boolean = false,
    var outputCardMatchRoi: Boolean = false
)

class IDCardAntiFraudDebugInfo(
    val params: IDCardAntiFraudParams = IDCardAntiFraudParams(),
    var cardMatchRoi: AuthmeQuadFloat = AuthmeQuadFloat()
)

class IDCardAntiFraudService(modelPath: List<String>?) : EngineStandIn(modelPath) {
    private val params = IDCardAntiFraudParams()
    private val options = mutableMapOf<String, String>()
    private var stages = emptyList<IDCardAntiFraudStage>()
    private var stageIndex = 0

    fun init(
        paths: IDCardAntiFraudModelsPath,
        uiParams: ServiceUIParams,
        roi: ServiceROI,
        stageSetting: IDCardAntiFraudStageSetting
    ): Int {
        stages = stageSetting.stages.take(stageSetting.stageNum)
        stageIndex = 0
        return open(listOf(paths.ocr00, paths.ocr01, paths.ocr01fb, paths.idcardantifraud00, paths.ocr03), roi)
    }

    fun getParam(out: IDCardAntiFraudParams) = params.copyTo(out)

    fun setParam(value: IDCardAntiFraudParams) = value.copyTo(params)

    fun setOption(key: String, value: String) {
        options[key] = value
    }

    fun getDebugInfo(setting: IDCardAntiFraudDebugInfoSetting, info: IDCardAntiFraudDebugInfo) {
        if (setting.outputParams) params.copyTo(info.params)
        val points = roi?.points
        if (setting.outputCardMatchRoi && points != null) {
            val p = points.map { AuthmePointFloat(it.x, it.y) }
            info.cardMatchRoi = AuthmeQuadFloat(p[0], p[1], p[2], p[3])
        }
    }

    fun exec(bitmap: Bitmap, result: IDCardAntiFraudResult): Int {
        if (!accept(bitmap)) return -1
        if (stageIndex >= stages.size) {
            result.stage = IDCardAntiFraudStage.Done
            result.status = IDCardAntiFraudStatus.IDCardFraud_Pass
        } else {
            result.stage = stages[stageIndex]
            result.status = when {
                !hasCard(bitmap) -> IDCardAntiFraudStatus.valueOf("IDCardFraud_NeedDeformation${result.stage}")
                ++stageIndex == stages.size -> IDCardAntiFraudStatus.IDCardFraud_Pass
                else -> IDCardAntiFraudStatus.IDCardFraud_StagePass
            }
        }
        record("${result.stage}:${result.status}")
        return 0
    }
}
