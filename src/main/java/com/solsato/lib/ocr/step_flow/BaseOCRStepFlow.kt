/*
 * Runs card OCR for one scan step. The engine comes from the model factory, and start configures
 * it with four model paths, a fixed card region and tuned thresholds. run then samples camera
 * bitmaps and runs the engine on a copy of each. It uploads every frame that succeeds and emits
 * its result with the cropped card image. prepareEngine must come before start, and init before
 * reset. isRunning gates the flow, and isEngineInitialized makes sure the engine is stopped only
 * once.
 */
package com.solsato.lib.ocr.step_flow

import android.graphics.Bitmap
import android.util.Base64

import com.solsato.common.AuthMeCrypt
import com.solsato.common.stats.AuthmeUploadStats
import com.solsato.enginelib.engine.CardOCRDebugInfo
import com.solsato.enginelib.engine.CardOCRDebugInfoSetting
import com.solsato.enginelib.engine.CardOCRModelsPath
import com.solsato.enginelib.engine.CardOCRParams
import com.solsato.enginelib.engine.CardOCRResult
import com.solsato.enginelib.engine.CardOCRService
import com.solsato.enginelib.engine.CardOCRStatus
import com.solsato.enginelib.model.AuthmeImg
import com.solsato.enginelib.model.AuthmeRectFloat
import com.solsato.enginelib.model.AuthmeSize
import com.solsato.enginelib.model.ServiceROI
import com.solsato.enginelib.model.ServiceUIParams
import com.solsato.lib.IMAGE_CAPTURE_SIZE
import com.solsato.lib.model.domain.ModelFactory
import com.solsato.lib.ocr.data.api.response.InitScanParameter
import com.solsato.lib.ocr.data.api.response.UploadImageType
import com.solsato.lib.ocr.flow.EngineServiceResult
import com.solsato.lib.ocr.flow.ImageAnalyzer
import com.solsato.lib.ocr.repository.IOCRRepository
import com.solsato.lib.ocr.template.Card
import com.solsato.lib.ocr.template.EngineRunResult
import com.solsato.lib.utils.toBase64

import java.io.IOException
import java.nio.ByteBuffer
import java.util.LinkedHashMap

import kotlin.time.DurationUnit
import kotlin.time.ExperimentalTime
import kotlin.time.toDuration

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.sample
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.flow.withIndex

import timber.log.Timber

@FlowPreview
abstract class BaseOCRStepFlow(repository: IOCRRepository, private val modelFactory: ModelFactory, private val analyzer: ImageAnalyzer) : StepFlow(repository) {

	/**
	 * Sets the sampling period in run: 1000 / 2 gives one frame every 500 ms.
	 */
	override var fps = 2
	var engineService: CardOCRService? = null
	/**
	 * Holds the newest camera frame. It is written for every frame, including frames that sampling
	 * drops.
	 */
	var currentBitmap: Bitmap? = null
	override val animationState: Flow<AnimationState>? = null

	/**
	 * Set only when the engine's init returns 0. stop and reset stop the engine only when this
	 * flag is set.
	 */
	private var isEngineInitialized = false
	/**
	 * lateinit, so reset fails if init has not stored the parameters first.
	 */
	private lateinit var remoteParams: InitScanParameter

	abstract val cardClass: Card.OCRRequestType
	/**
	 * When this has not run, engineService stays null and start skips all engine setup.
	 */
	override suspend fun prepareEngine() {
		engineService = modelFactory.prepareOCR()
	}

	override suspend fun init(remoteParams: InitScanParameter) {
		this.remoteParams = remoteParams
	}

	override suspend fun start() {
		isRunning = true
		engineService?.run {
			val paths: CardOCRModelsPath = CardOCRModelsPath().apply {
				// Indices 0 to 3 fill the four model slots in order. A null path list leaves every
				// slot as an empty string.
				this.ocr00 = this@run.modelPath?.get(0) ?: ""
				this.ocr01 = this@run.modelPath?.get(1) ?: ""
				this.ocr01fb = this@run.modelPath?.get(2) ?: ""
				this.ocr03 = this@run.modelPath?.get(3) ?: ""
			}
			val uiParams = ServiceUIParams().apply {
				this.mirror = false
				size = AuthmeSize(IMAGE_CAPTURE_SIZE.width, IMAGE_CAPTURE_SIZE.height)
				this.rect = AuthmeRectFloat(0f, 0f, 1f, 1f)
			}
			val cardRoi = ServiceROI().apply {
				pointNumber = 4

				// Card region: 0.05 ~ 0.95 horizontally (90% width), 0.36 ~ 0.64 vertically.
				points[0].x = 0.05f
				// The corners run clockwise from the top left, in coordinates normalised to the
				// frame.
				points[0].y = 0.36f

				points[1].x = 0.95f
				points[1].y = 0.36f

				points[2].x = 0.95f
				points[2].y = 0.64f

				points[3].x = 0.05f
				points[3].y = 0.64f
			}

			Timber.d("[ROI Debug - ${cardType.name}] Init cardRoi: (${cardRoi.points[0].x}, ${cardRoi.points[0].y}) -> (${cardRoi.points[1].x}, ${cardRoi.points[1].y}) -> (${cardRoi.points[2].x}, ${cardRoi.points[2].y}) -> (${cardRoi.points[3].x}, ${cardRoi.points[3].y})")
			// For example, (0.95 - 0.05) * 100 logs 90%.
			Timber.d("[ROI Debug - ${cardType.name}] Width range: ${cardRoi.points[0].x} ~ ${cardRoi.points[1].x} = ${(cardRoi.points[1].x - cardRoi.points[0].x) * 100}% of screen")

			// A nonzero return throws, so the flag stays false and stop leaves the engine alone.
			val ret = init(paths, uiParams, cardRoi, cardClass.name)

			if (ret != 0) throw IOException("Start OCR service failed: $ret")
			else isEngineInitialized = true
			val debugSetting = CardOCRDebugInfoSetting()
			val debugInfo = CardOCRDebugInfo()
			// The current parameters are read first, so writing them back changes only the
			// thresholds set below.
			getParam(debugInfo.params)
			debugSetting.outputParams = true
			getDebugInfo(debugSetting, debugInfo)
			val updatedParams = debugInfo.params.apply {
				idCardColorTh = 0f
				imageBlurTh = 750f
				imageReflectiveMaskTh = 0.025f
				imageReflectiveTriggerTh = 0.05f
				cardMatchTh = 0.3f
				cardClassificationTh = 0.62655f
			}
			setParam(updatedParams)
		}
	}

	override suspend fun resume() {
		isRunning = true
	}

	override suspend fun pause() {
		isRunning = false
	}

	/**
	 * When the engine was never initialised or is already stopped, this returns whatever
	 * jsonReport already held.
	 */
	override suspend fun stop(): String? {
		isRunning = false

		if (isEngineInitialized) {
			engineService?.stop()
			jsonReport = engineService?.jsonReport
			isEngineInitialized = false
		}

		return jsonReport
	}

	override suspend fun reset() {
		super.reset()

		if (isEngineInitialized) {
			engineService?.run { stop() }
			isEngineInitialized = false
		}

		// Only the stored parameters are applied again. The engine stays stopped until start runs
		// again.
		init(remoteParams)
	}

	override suspend fun finish(fraud: Boolean?, details: Map<String, String>, bitmapBase64: String?) {
		super.finish(fraud, details, bitmapBase64)
	}

	/**
	 * Reads the data as packed 3-byte pixels, row by row, in B, G, R order, and sets alpha to
	 * opaque. For example, bytes 0x10, 0x20, 0x30 become 0xFF302010. Data shorter than width *
	 * height * 3 makes ByteBuffer.get throw.
	 */
	private fun authmeImgToBitmap3ch(img: AuthmeImg?): Bitmap? {
		if (img == null) return null
		val data = img.data ?: return null
		val buffer = ByteBuffer.wrap(data)
		val bmp = Bitmap.createBitmap(img.width, img.height, Bitmap.Config.ARGB_8888)
		for (y in 0 until img.height) {
			for (x in 0 until img.width) {
				val b = buffer.get().toInt() and 0xFF
				val g = buffer.get().toInt() and 0xFF
				val r = buffer.get().toInt() and 0xFF
				bmp.setPixel(x, y, (0xFF shl 24) or (r shl 16) or (g shl 8) or b)
			}
		}
		return bmp
	}

	/**
	 * Reads all engine parameters, changes only the blur threshold, and writes them back. It does
	 * nothing when there is no engine.
	 */
	fun setBlurTh(th: Float) {
		val params = CardOCRParams()
		engineService?.let {
			it.getParam(params)
			params.imageBlurTh = th
			it.setParam(params)
		}
	}

	/**
	 * takeWhile ends the flow once isRunning is false, so pause and stop finish it rather than
	 * suspend it. withIndex counts sampled frames, not camera frames.
	 */
	@FlowPreview
	@OptIn(ExperimentalTime::class)
	override fun run() = analyzer.bitmapFlow
		.takeWhile { isRunning }
		.onEach { currentBitmap = it }
		.sample((1000 / fps).toDuration(DurationUnit.MILLISECONDS))
		.withIndex()
		.mapNotNull {
			imageIndex = it.index
			currentBitmap?.let { raw ->

				// Copy the frame so the engine works on a stable bitmap
				val cardBitmap = raw.copy(raw.config ?: Bitmap.Config.ARGB_8888, false) ?: return@mapNotNull null

				val result: CardOCRResult = CardOCRResult()
				val t0 = System.nanoTime()
				// With no engine, the frame is skipped and nothing is emitted.
				val ret = engineService?.exec(cardBitmap, result) ?: return@mapNotNull null
				val execMs = (System.nanoTime() - t0) / 1_000_000f
				Timber.d("[OCR Perf] frame#${it.index} exec=%.1fms, status=${result.status}", execMs)
				AuthmeUploadStats.frame("證件OCR", execMs)

				// The frame time has already been recorded, but a failed frame is neither uploaded
				// nor emitted.
				if (ret != 0) {
					Timber.e("OCR engine exec failed: $ret")
					return@mapNotNull null
				}

				val serviceResult = EngineServiceResult.CardOCR(result)

				val extraData = LinkedHashMap<String, Any>()
				// On pass or on the last attempt, stop the engine and attach its (decoded) report
				if (serviceResult.result.status == CardOCRStatus.CardOCR_Pass || isLast) {
					val report = stop()
					val uploadReport = if (AuthMeCrypt.ocrShouldEncrypt)
						String(Base64.decode(report, Base64.DEFAULT))
					else report ?: ""

					extraData["report"] = uploadReport
				}

				// Upload the frame together with its index
				extraData["index"] = imageIndex

				// The copy is uploaded, not the live bitmap, so its pixels match what the engine
				// saw.
				uploadImage(UploadImageType.Recognition, cardBitmap.toBase64(), data = extraData)

				// Return the result with the copy so the UI can see it
				EngineRunResult(serviceResult, cardBitmap, cropImage)
			}
		}
		.flowOn(Dispatchers.IO)

	/**
	 * Comes from the scan type's document type, separately from the region hard-coded in start.
	 */
	override val cardMatchRoi: FloatArray? get() = scanType.docType().cardRoi

	/**
	 * Asks the engine for its card debug image and converts it. Returns null when there is no
	 * engine or no image.
	 */
	val cropImage: Bitmap?
		get() = engineService?.run {
			val debugSetting = CardOCRDebugInfoSetting()
			val debugInfo = CardOCRDebugInfo()
			debugSetting.outputCardImage = true
			debugSetting.cardImage = debugImgCard
			getDebugInfo(debugSetting, debugInfo)
			authmeImgToBitmap3ch(debugSetting.cardImage)
		}
}
