package com.solsato.lib.ocr.step_flow

import com.solsato.common.AuthMeCrypt
import com.solsato.enginelib.engine.AuthmeEngine
import com.solsato.enginelib.engine.IDCardAntiFraudDebugInfo
import com.solsato.enginelib.engine.IDCardAntiFraudDebugInfoSetting
import com.solsato.enginelib.engine.IDCardAntiFraudModelsPath
import com.solsato.enginelib.engine.IDCardAntiFraudService
import com.solsato.enginelib.engine.IDCardAntiFraudStage
import com.solsato.enginelib.engine.IDCardAntiFraudStageSetting
import com.solsato.enginelib.engine.IDCardAntiFraudStatus
import com.solsato.enginelib.model.AuthmeRectFloat
import com.solsato.enginelib.model.AuthmeSize
import com.solsato.enginelib.model.ServiceROI
import com.solsato.enginelib.model.ServiceUIParams
import com.solsato.lib.IMAGE_CAPTURE_SIZE
import com.solsato.lib.model.domain.ModelFactory
import com.solsato.lib.ocr.data.api.response.InitScanParameter
import com.solsato.lib.ocr.flow.ImageAnalyzer
import com.solsato.lib.ocr.repository.IOCRRepository
import com.solsato.lib.ocr.template.Card
import com.solsato.lib.ocr.template.EngineRunResult
import com.solsato.lib.ocr.template.ScanType
import java.io.IOException
import kotlin.jvm.Volatile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.flow.withIndex
import kotlinx.coroutines.launch
import timber.log.Timber

class AntiFraudFlow(
    private val repository: IOCRRepository,
    private val modelFactory: ModelFactory,
    private val analyzer: ImageAnalyzer
) : StepFlow(repository) {

    override val cardType = Card.OCRRequestType.TWN_IDCard_Front
    override val scanType = ScanType.TWN_IDCard

    /**
     * Set true at the end of start(), even when engineService is null and the engine block is
     * skipped. It stays false if init fails and start() throws.
     */
    private val _engineReady = MutableStateFlow(false)
    val engineReady = _engineReady.asStateFlow()

    // For stage animations (currently in progress)
    private val _animationState = MutableSharedFlow<AnimationState>(
        replay = 1, extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST
    ).apply { tryEmit(AnimationState.STOP) }
    /**
     * Exposed as a plain Flow. Unlike a StateFlow it passes on every write, so a watcher sees a
     * stage that is shown again, with the STOP before it.
     */
    override val animationState: Flow<AnimationState> = _animationState

    // Store the cardRoi for draw the animation on the screen, default is null until the first stage animation is triggered
    private val _cardRoi = MutableStateFlow<FloatArray?>(null)
    val cardRoi: Flow<FloatArray?> = _cardRoi


    // Frame state for visual feedback: UNDETECTED (red) vs DETECTED (green)
    private val _frameState = MutableStateFlow(FrameState.UNDETECTED)
    val frameState = _frameState.asStateFlow()
    /**
     * Written by the buffer job on the main dispatcher and read by the collector on IO, hence
     * volatile. Frames arriving while it is true are dropped before engine exec.
     */
    @Volatile
    var isInStagePassBuffer = false  // Skip re-detections during stage pass buffer period

    /**
     * Replaced by the remote maxFps in start() and reset to 2 in stop().
     */
    override var fps = 2

    var engineService: IDCardAntiFraudService? = null

    private var remoteParams: InitScanParameter? = null

    // When false, we skip processing state changes and animations (setup phase)
    // Set to true when enableAnimationStates() is called
    @Volatile
    internal var shouldEmitAnimationStates = false

    // Track when a stage change occurred
    private var lastStageChangeTime = 0L
    /**
     * Compared against lastStageChangeTime. Setting that to 0 makes the elapsed time huge, so the
     * next Need-Deformation frame clears the cooldown at once.
     */
    private val STAGE_COOLDOWN_MS = 6000L // 6 seconds - blocks re-triggering same stage

    // Two-step detection: track previous stage and count detections
    private var previousStage: IDCardAntiFraudStage? = null
    private var stageDetectionCount = 0
    private var currentStageTriggered = false // Flag to track if current stage animation was already triggered
    private var justPassedStage = false // Flag to track if we just completed a stage pass (immediate next stage trigger)
    private var lastShownStage: IDCardAntiFraudStage? = null // Track what stage animation we last showed

    // Auto-replay timer for same stage
    private val animationReplayScope = CoroutineScope(Dispatchers.Main + Job())
    private var animationReplayJob: Job? = null
    private val ANIMATION_REPLAY_DELAY_MS = 6000L // 6 seconds
    private var currentAnimationStage: IDCardAntiFraudStage? = null

    // Guard to prevent triggering while animation is playing (except on PASS)
    @Volatile
    private var isAnimationPlaying = false

    // Stage pass buffer: freeze at green for 2s after stage passes
    private var stagePassBufferJob: Job? = null
    private val STAGE_PASS_BUFFER_MS = 2000L // 2s buffer after stage pass

    /**
     * Called per frame, and only after enableAnimationStates(). Checks run in order: Done,
     * StagePass, first showing of a stage, then Need-Deformation with cooldown and two-hit
     * counting. Each early branch returns, so one frame starts at most one animation here.
     */
    internal fun processStageChange(
        stage: IDCardAntiFraudStage,
        status: IDCardAntiFraudStatus,
        processingTimeMs: Long
    ) {
        // Robust logging for every frame
        Timber.d("[AntiFraud State] #${imageIndex} stage=$stage status=$status triggered=$currentStageTriggered justPassed=$justPassedStage count=$stageDetectionCount prev=$previousStage lastShown=$lastShownStage (${processingTimeMs}ms)")

        // Stop everything when finished
        if (stage == IDCardAntiFraudStage.Done) {
            Timber.d("[AntiFraud Done] #${imageIndex} DONE stage detected - stopping all animations (${processingTimeMs}ms)")
            stopAnimationReplayTimer()
            _animationState.tryEmit(AnimationState.STOP)
            Timber.d("[AntiFraud Done] Animation state set to STOP")
            return
        }

        // STAGE PASS - start buffer, then trigger next stage
        if (status == IDCardAntiFraudStatus.IDCardFraud_StagePass) {
            Timber.d("[AntiFraud StagePass] #${imageIndex} $stage PASSED ✅ (${processingTimeMs}ms)")
            Timber.d("[AntiFraud StagePass] Starting visual feedback buffer (2s green frame)")

            stopAnimationReplayTimer()

            // Start buffer period with visual green frame feedback (no animation during buffer)
            startStagePassBuffer(stage)

            // Set flags to allow immediate first trigger of next stage after buffer
            justPassedStage = true
            stageDetectionCount = 0 // Reset for new stage
            lastStageChangeTime = 0L // Clear cooldown for immediate trigger
            currentStageTriggered = false // Reset for next stage
            return
        }

        // Check if new stage (first time)
        if (stage != lastShownStage && !currentStageTriggered) {
            // First time showing this stage - TRIGGER IMMEDIATELY
            Timber.d("[AntiFraud] #${imageIndex} $stage TRIGGERED (new stage, ${processingTimeMs}ms)")
            triggerStageAnimation(stage, "newStage")
            currentStageTriggered = true
            lastShownStage = stage
            previousStage = stage
            stageDetectionCount = 0
            lastStageChangeTime = System.currentTimeMillis()
            justPassedStage = false // Clear flag after first trigger
            return
        }

        when (status) {
            // Check for "Need Deformation" status (stage failed or abnormal)
            // Cascading exception handling: trigger next animation immediately if we just completed a stage pass
            IDCardAntiFraudStatus.IDCardFraud_NeedDeformationLeft,
            IDCardAntiFraudStatus.IDCardFraud_NeedDeformationRight,
            IDCardAntiFraudStatus.IDCardFraud_NeedDeformationUp,
            IDCardAntiFraudStatus.IDCardFraud_NeedDeformationDown -> {
                val currentTime = System.currentTimeMillis()
                val timeSinceStageChange = currentTime - lastStageChangeTime

                // Check if we're still in cooldown period (blocks re-triggering same stage)
                if (timeSinceStageChange < STAGE_COOLDOWN_MS) {
                    val remainingSeconds = (STAGE_COOLDOWN_MS - timeSinceStageChange) / 1000.0
                    // Logs only when the elapsed time falls in the first 100 ms of a second, so at
                    // low fps some seconds log nothing.
                    if ((timeSinceStageChange % 1000) < 100) { // Log every ~1 second
                        Timber.d("[AntiFraud Cooldown] #$imageIndex ${stage} BLOCKED (${String.format("%.1f", remainingSeconds)}s remaining, ${processingTimeMs}ms)")
                    }
                    return
                }

                // Check if same stage as before (cumulative detection)
                if (stage == previousStage) {
                    stageDetectionCount++
                    Timber.d("[AntiFraud Cumulative] #$imageIndex $stage count=$stageDetectionCount (same stage, ${processingTimeMs}ms)")

                    // If we've detected this stage 2+ times, trigger animation
                    if (stageDetectionCount >= 2) {
                        Timber.d("[AntiFraud Trigger] #$imageIndex $stage TRIGGERED ✅ (cumulative, ${processingTimeMs}ms)")
                        triggerStageAnimation(stage, "cumulative")
                        currentStageTriggered = true
                        stageDetectionCount = 0 // Reset after triggering
                        lastStageChangeTime = currentTime
                        justPassedStage = false // Clear flag after cumulative trigger
                    }
                } else {
                    // Different stage detected
                    Timber.d("[AntiFraud Cumulative] #$imageIndex $stage (new stage, prev=$previousStage, justPassed=$justPassedStage, ${processingTimeMs}ms)")
                    // A different stage cancels any pending replay of the old one.
                    stopAnimationReplayTimer()

                    // JUST PASSED LOGIC: If we just completed a stage pass, trigger next stage IMMEDIATELY
                    if (justPassedStage) {
                        Timber.d("[AntiFraud Trigger] #$imageIndex $stage TRIGGERED ✅ (immediate after PASS, ${processingTimeMs}ms)")
                        triggerStageAnimation(stage, "justPassedStage")
                        currentStageTriggered = true
                        previousStage = stage
                        stageDetectionCount = 0 // Already triggered, reset to 0
                        lastStageChangeTime = currentTime // Update cooldown timer
                        justPassedStage = false // Clear the flag
                    } else {
                        // CUMULATIVE LOGIC: Normal first detection - count it
                        Timber.d("[AntiFraud Cumulative] #$imageIndex $stage waiting for 2nd detection (${processingTimeMs}ms)")
                        previousStage = stage
                        stageDetectionCount = 1 // First detection
                    }
                }
            }
            else -> {
                // Any other status
                // Stage check is ongoing, but clear justPassedStage flag on stage change
                if (stage != previousStage) {
                    justPassedStage = false
                }
            }
        }
    }

    // Helper function: Get next stage in cycle (Left→Right→Up→Down→Left...)
    private fun getNextStage(current: IDCardAntiFraudStage): IDCardAntiFraudStage {
        // Must follow the stage order given to the engine in start(). Done and any other value map
        // to Left.
        return when (current) {
            IDCardAntiFraudStage.Left -> IDCardAntiFraudStage.Right
            IDCardAntiFraudStage.Right -> IDCardAntiFraudStage.Up
            IDCardAntiFraudStage.Up -> IDCardAntiFraudStage.Down
            IDCardAntiFraudStage.Down -> IDCardAntiFraudStage.Left
            else -> IDCardAntiFraudStage.Left
        }
    }

    // Start 2-second buffer with green visual feedback after stage PASS
    // During buffer: animations stopped and incoming frames skipped
    private fun startStagePassBuffer(passedStage: IDCardAntiFraudStage) {
        // Prevents two delayed next-stage triggers when passes arrive back to back.
        stagePassBufferJob?.cancel()

        Timber.d("[AntiFraud Buffer] ========================================")
        Timber.d("[AntiFraud Buffer] Stage $passedStage passed, starting buffer")

        // Start buffer - activate frame for STAGE_PASS_BUFFER_MS duration
        // Block all stage processing during buffer period
        isInStagePassBuffer = true
        _frameState.value = FrameState.DETECTED

        stagePassBufferJob = animationReplayScope.launch {
            try {
                // Stop any current animations
                _animationState.tryEmit(AnimationState.STOP)


                // Wait for the full buffer period
                delay(STAGE_PASS_BUFFER_MS)

                // BUFFER ENDED - Now trigger NEXT stage immediately
                val nextStage = getNextStage(passedStage)

                // This caller name bypasses the playing guard, so the next stage starts even if
                // onAnimationComplete() has not arrived.
                triggerStageAnimation(nextStage, "stagePassBuffer")
                currentStageTriggered = true
                lastShownStage = nextStage
                _frameState.value = FrameState.UNDETECTED

                // End buffer - resume normal stage processing
                isInStagePassBuffer = false
                justPassedStage = false // Reset after immediate trigger

            } catch (e: Exception) {
                Timber.e(e, "[AntiFraud Buffer] Error: ${e.message}")
            }
        }
    }


    // Trigger animation for a stage
    // Parameter: caller - identifies which path called this; "stagePassBuffer" bypasses the playing guard
    private fun triggerStageAnimation(stage: IDCardAntiFraudStage, caller: String = "unknown") {
        // Guard: prevent double-fire while animation is playing (except on PASS)
        if (isAnimationPlaying && caller != "stagePassBuffer") {
            return
        }

        // Map stage to AnimationState
        val newAnimState = when (stage) {
            IDCardAntiFraudStage.Left -> AnimationState.TURN_LEFT
            IDCardAntiFraudStage.Right -> AnimationState.TURN_RIGHT
            IDCardAntiFraudStage.Up -> AnimationState.TURN_UP
            IDCardAntiFraudStage.Down -> AnimationState.TURN_DOWN
            else -> AnimationState.STOP
        }

        // Mark as playing
        isAnimationPlaying = true

        // Write card match ROI for the animation
        _cardRoi.value = cardMatchRoi

        // Emit "STOP" then the actual animation state, so observers replay even a re-triggered
        // animation (e.g., Left → Left)
        _animationState.tryEmit(AnimationState.STOP)
        _animationState.tryEmit(newAnimState)

        // Read by onAnimationComplete() to choose which stage to replay.
        currentAnimationStage = stage
    }


    // Start 6-second timer to replay animation for SAME stage
    private fun startAnimationReplayTimer(stage: IDCardAntiFraudStage) {
        // Keeps at most one pending replay.
        stopAnimationReplayTimer() // Cancel any existing timer
        Timber.d("[AntiFraud Timer] startAnimationReplayTimer() - stage=$stage, will replay in 6s")

        // The delay counts from onAnimationComplete(), not from when the animation started.
        animationReplayJob = animationReplayScope.launch {
            delay(ANIMATION_REPLAY_DELAY_MS)
            Timber.d("[AntiFraud Timer] REPLAY NOW - stage=$stage (auto-replay after 6s from animation end)")

            // Replay animation for SAME stage
            triggerStageAnimation(stage, "timerReplay")
        }
    }

    // Stop animation replay timer
    private fun stopAnimationReplayTimer() {
        if (animationReplayJob != null) {
            Timber.d("[AntiFraud Timer] stopAnimationReplayTimer() - cancelling timer")
        }
        animationReplayJob?.cancel()
        animationReplayJob = null
    }

    // Enable animation state emission
    // Forces the first stage animation on start
    fun enableAnimationStates() {
        // A repeat call would re-trigger Left and reset stage tracking.
        if (shouldEmitAnimationStates) {
            Timber.d("[AntiFraud] enableAnimationStates() already enabled, skipping")
            return // Guard against double execution
        }
        shouldEmitAnimationStates = true

        // Force the first stage (Left) animation on start
        val firstStage = IDCardAntiFraudStage.Left
        triggerStageAnimation(firstStage, "enableAnimationStates()")
        // Marking Left as shown keeps the new-stage check from firing Left again on the first
        // frames.
        currentStageTriggered = true
        lastShownStage = firstStage
        Timber.d("[AntiFraud] First stage (Left) animation FORCED on start")
    }

    // Called when the animation has finished playing
    fun onAnimationComplete() {
        // Copied once so all checks below see the same value.
        val animationStage = currentAnimationStage
        Timber.d("[AntiFraud Animation] onAnimationComplete() - currentAnimationStage=$animationStage, isRunning=$isRunning")

        // Mark animation as done
        isAnimationPlaying = false
        Timber.d("[AntiFraud Animation] ✅ isAnimationPlaying = false")

        if (!isRunning) {
            Timber.d("[AntiFraud Animation] ⚠️ Flow stopped, not starting replay timer")
            return // Don't replay if flow stopped
        }

        if (animationStage != null && animationStage != IDCardAntiFraudStage.Done) {
            Timber.d("[AntiFraud Animation] Starting 6s replay timer for stage=$animationStage")
            startAnimationReplayTimer(animationStage)
            return
        }

        if (animationStage == IDCardAntiFraudStage.Done) {
            Timber.d("[AntiFraud Animation] ⚠️ Stage is Done, not starting replay timer")
            return
        }

        Timber.w("[AntiFraud Animation] ⚠️ currentAnimationStage is null, cannot start timer")
    }

    override fun run(): Flow<EngineRunResult> {
        // takeWhile checks isRunning per frame. The first frame seen with it false completes this
        // flow, and a new run() is needed to process frames again.
        val source = analyzer.bitmapFlow
            .takeWhile { isRunning }
            .withIndex()
        // Moves frame collection, engine exec and uploads onto Dispatchers.IO.
        return AntiFraudRunFlow(source, this).flowOn(Dispatchers.IO)
    }

    override suspend fun prepareEngine() {
        engineService = modelFactory.prepareAntiFraud()
    }

    override suspend fun init(remoteParams: InitScanParameter) {
        this.remoteParams = remoteParams
    }

    override suspend fun start() {
        isRunning = true
        // Without remote parameters a default Fraud() supplies maxFps.
        val antifraudParameter = remoteParams?.fraud ?: InitScanParameter.Fraud()
        fps = antifraudParameter.maxFps
        // The whole setup is skipped when prepareEngine() produced no service.
        engineService?.let {
            // Model slots are filled by position 0–4 of modelPath; a null modelPath yields empty
            // paths.
            val path = IDCardAntiFraudModelsPath().apply {
                ocr00 = engineService?.modelPath?.get(0) ?: ""
                ocr01 = engineService?.modelPath?.get(1) ?: ""
                ocr01fb = engineService?.modelPath?.get(2) ?: ""
                idcardantifraud00 = engineService?.modelPath?.get(3) ?: ""
                ocr03 = engineService?.modelPath?.get(4) ?: ""
            }
            // Full-frame rect in normalized 0–1 coordinates, unmirrored, at the capture size.
            val uiParams = ServiceUIParams().apply {
                mirror = false
                size = AuthmeSize(width = IMAGE_CAPTURE_SIZE.width, height = IMAGE_CAPTURE_SIZE.height)
                rect = AuthmeRectFloat(0f, 0f, 1f, 1f)
            }
            // getNextStage() assumes this order when picking the stage after a pass.
            val stageSetting = IDCardAntiFraudStageSetting().apply {
                stageNum = 4
                stages = listOf(
                    IDCardAntiFraudStage.Left,
                    IDCardAntiFraudStage.Right,
                    IDCardAntiFraudStage.Up,
                    IDCardAntiFraudStage.Down
                )
            }
            // ROI defines detection area: Judges the card BEFORE user starts moving according to the instructions
            val roi = ServiceROI().apply {
                // Corners run clockwise from top-left in normalized coordinates. They form a band
                // 90% of the width and 28% of the height, centred vertically.
                pointNumber = 4
                points[0].x = 0.05f        // Top-left: 5% left, 36% top
                points[0].y = 0.36f
                points[1].x = 0.95f        // Top-right: 95% left, 36% top
                points[1].y = 0.36f
                points[2].x = 0.95f        // Bottom-right: 95% left, 64% top
                points[2].y = 0.64f
                points[3].x = 0.05f        // Bottom-left: 5% left, 64% top
                points[3].y = 0.64f
            }
            val ret = it.init(path, uiParams, roi, stageSetting)

            // A non-zero code aborts start(). engineReady stays false while isRunning is already
            // true.
            if (ret != 0) {
                throw IOException("Start Fraud service failed: $ret")
            }

            // The report key is set only when pubKey is non-null. The same
            // flag (ocrShouldEncrypt) decides whether the collector Base64-decodes the report.
            pubKey?.let {
                if (AuthMeCrypt.ocrShouldEncrypt) {
                    AuthmeEngine.setReportKey("")
                } else {
                    AuthmeEngine.setReportKey(it)
                }
            }

            val debugSetting = IDCardAntiFraudDebugInfoSetting().apply {
                outputParams = true
            }
            // getParam fills params with the engine's current values, so setParam below changes
            // only timeoutSec.
            val debugInfo = IDCardAntiFraudDebugInfo().apply {
                it.getParam(params)
            }
            it.getDebugInfo(debugSetting, debugInfo)

            // --- DIAGNOSTIC: Log param relevant for stage detection (BEFORE setting timeout) ---
            Timber.d("[AntiFraud Params] ========== BEFORE setParam ==========")
            val p = debugInfo.params
            Timber.d("[AntiFraud Params] timeoutSec: ${p.timeoutSec}")
            Timber.d("[AntiFraud Params] cardType: $cardType")
            // Logging only; a failure reading these fields is swallowed.
            try {
                Timber.d("[AntiFraud Params] imageThicknessTh: ${p.imageThicknessTh}")
                Timber.d("[AntiFraud Params] cardMatchTh: ${p.cardMatchTh}")
                Timber.d("[AntiFraud Params] cardDeformationTh: ${p.cardDeformationTh}")
            } catch (e: Exception) {
                Timber.d("[AntiFraud Params] (some properties not available: ${e.message})")
            }
            Timber.d("[AntiFraud Params] ====================================")
            // ---

            // Apply totalTimeout from fraud param
            debugInfo.params.timeoutSec = remoteParams?.fraud?.totalTimeout ?: 40
            it.setParam(debugInfo.params)

            // --- DIAGNOSTIC: Log param AFTER setting timeout ---
            it.getParam(debugInfo.params)
            Timber.d("[AntiFraud Params] ========== AFTER setParam ==========")
            val p2 = debugInfo.params
            Timber.d("[AntiFraud Params] timeoutSec: ${p2.timeoutSec}")
            Timber.d("[AntiFraud Params] cardType: ${cardType}")
            try {
                Timber.d("[AntiFraud Params] imageThicknessTh: ${p2.imageThicknessTh}")
                Timber.d("[AntiFraud Params] cardMatchTh: ${p2.cardMatchTh}")
                Timber.d("[AntiFraud Params] cardDeformationTh: ${p2.cardDeformationTh}")
            } catch (e: Exception) {
                Timber.d("[AntiFraud Params] (some properties not available: ${e.message})")
            }
            Timber.d("[AntiFraud Params] ====================================")
            // ---
        }
        _engineReady.value = true
        Timber.d("[AntiFraud] engineReady = true")
    }

    override suspend fun resume() {
        isRunning = true
    }

    override suspend fun pause() {
        isRunning = false
    }

    override suspend fun stop(): String {
        isRunning = false
        // Matches the initial fps of 2.
        fps = 2  // Reset FPS to base when stopping
        stopAnimationReplayTimer()
        stagePassBufferJob?.cancel()
        isInStagePassBuffer = false
        // The engine is stopped before jsonReport is read. The stored and returned report is ""
        // when there is no service or no report.
        engineService?.stop()
        jsonReport = engineService?.jsonReport ?: ""
        return jsonReport ?: ""
    }

    /**
     * Returns the four corners flattened as x,y pairs in p1..p4 order.
     */
    override val cardMatchRoi: FloatArray get() {
        engineService?.let {
            val debugSetting = IDCardAntiFraudDebugInfoSetting().apply {
                outputAnalysisRoi = true
                outputCardMatchRoi = true
            }
            val debugInfo = IDCardAntiFraudDebugInfo()
            it.getDebugInfo(debugSetting, debugInfo)
            debugInfo.cardMatchRoi.let { roi ->
                return floatArrayOf(
                    roi.p1.x, roi.p1.y,
                    roi.p2.x, roi.p2.y,
                    roi.p3.x, roi.p3.y,
                    roi.p4.x, roi.p4.y,
                )
            }
        }
        // Fixed quad in the same x,y layout, used when no engine service exists.
        return floatArrayOf(0.1529536f, 0.36980784f, 0.84704643f, 0.3496779f, 0.84704643f, 0.6503221f, 0.1529536f, 0.63019216f)
    }

    override suspend fun finish(fraud: Boolean?, details: Map<String, String>, bitmapBase64: String?) {
        // The arguments are ignored; only the engine is freed.
        engineService?.free()
    }
}
