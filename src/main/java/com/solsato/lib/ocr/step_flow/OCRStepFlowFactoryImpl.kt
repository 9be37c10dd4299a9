/*
 * Maps each OCR step to the flow object that runs it. createStepFlow switches on the step's type
 * and builds a new flow from the three dependencies this factory holds. It then stamps the
 * caller's scan id onto that flow before returning it. Camera-based flows receive the repository,
 * model factory and image analyzer, while NFC flows receive only the repository. Every flow made
 * by one factory shares the same dependency instances, and each call creates a fresh flow.
 */
package com.solsato.lib.ocr.step_flow

import com.solsato.lib.model.domain.ModelFactory
import com.solsato.lib.ocr.flow.ImageAnalyzer
import com.solsato.lib.ocr.flow.OCRStep
import com.solsato.lib.ocr.flow.OCRStepType
import com.solsato.lib.ocr.repository.IOCRRepository

/**
 * Only references to these dependencies are passed on, so any state inside the repository, model
 * factory or analyzer is shared by every flow this instance builds.
 */
class OCRStepFlowFactoryImpl(
    private val repository: IOCRRepository,
    private val modelFactory: ModelFactory,
    private val analyzer: ImageAnalyzer
) : OCRStepFlowFactory {

    /**
     * Only step.type is read from the step. The scan id is not a constructor argument; the
     * trailing also block assigns it after construction, so StepFlow needs a writable scanId, and
     * a flow's constructor cannot see the id.
     */
    override fun createStepFlow(step: OCRStep, scanId: String): StepFlow {
        // The when is an expression with no else branch, so the compiler requires a branch for
        // every OCRStepType value. Adding a step type fails to compile until it is mapped here.
        // Calling twice with the same step gives two independent flows.
        return when (step.type) {
            // Each side of a card is its own step type with its own flow class, so the front and
            // back of one document run as separate flows.
            OCRStepType.TWN_IDCard_Front -> TWNIDCardFrontFlow(
                repository,
                modelFactory,
                analyzer
            )

            OCRStepType.TWN_IDCard_Back -> TWNIDCardBackFlow(
                repository,
                modelFactory,
                analyzer
            )

            OCRStepType.TWN_DriverLicense_Front -> TWNDriverLicenseFrontFlow(
                repository,
                modelFactory,
                analyzer
            )

            OCRStepType.TWN_DriverLicense_Back -> TWNDriverLicenseBackFlow(
                repository,
                modelFactory,
                analyzer
            )

            // TWN_HealthCard_Front maps to TWHealthCardFrontFlow, and this mapping has no
            // back-side step for that card.
            OCRStepType.TWN_HealthCard_Front -> TWHealthCardFrontFlow(
                repository,
                modelFactory,
                analyzer
            )

            // PassportFlow extends BaseMRZStepFlow and rewrites its details before finishing. The
            // SAU and SGP card flows, by contrast, only set their request and scan types.
            OCRStepType.Passport_Front -> PassportFlow(
                repository,
                modelFactory,
                analyzer
            )

            OCRStepType.TWN_ResidentCard_Front -> TWResidentCardFrontFlow(
                repository,
                modelFactory,
                analyzer
            )

            OCRStepType.TWN_ResidentCard_Back -> TWResidentCardBackFlow(
                repository,
                modelFactory,
                analyzer
            )

            // The exit-entry permit has a Front step and a Manual step instead of a back side.
            // Both get the full set of camera dependencies.
            OCRStepType.TWN_ExitEntryPermit_Front -> TWNExitEntryPermitFrontFlow(
                repository,
                modelFactory,
                analyzer
            )

            OCRStepType.TWN_ExitEntryPermit_Manual -> TWNExitEntryPermitManualFlow(
                repository,
                modelFactory,
                analyzer
            )

            // The anti-fraud check is a step of its own with its own flow class. It is built with
            // the same three dependencies as the card-reading flows.
            OCRStepType.TWN_IDCard_AntiFraud -> AntiFraudFlow(
                repository,
                modelFactory,
                analyzer
            )

            // NFC flows are built from the repository alone. The model factory and analyzer never
            // reach them, here or in the three JPN NFC branches below.
            OCRStepType.Passport_NFC -> PassportNFCFlow(repository)
            OCRStepType.JPN_MyNumberCard_NFC -> JPNMyNumberCardNFCFlow(repository)

            // Each JPN document (MyNumberCard, DriverLicense, ResidentCard) has four steps here:
            // NFC, Front, Back and Thickness, each with its own flow class.
            OCRStepType.JPN_MyNumberCard_Front -> JPNMyNumberCardFrontFlow(
                repository,
                modelFactory,
                analyzer,
            )

            OCRStepType.JPN_MyNumberCard_Back -> JPNMyNumberCardBackFlow(
                repository,
                modelFactory,
                analyzer,
            )

            // Thickness steps take the camera dependencies, just like front and back steps.
            OCRStepType.JPN_MyNumberCard_Thickness -> JPNMyNumberCardThicknessFlow(
                repository,
                modelFactory,
                analyzer,
            )

            OCRStepType.JPN_DriverLicense_NFC -> JPNDriverLicenseNFCFlow(repository)

            OCRStepType.JPN_DriverLicense_Front -> JPNDriverLicenseFrontFlow(
                repository,
                modelFactory,
                analyzer,
            )

            OCRStepType.JPN_DriverLicense_Back -> JPNDriverLicenseBackFlow(
                repository,
                modelFactory,
                analyzer,
            )

            OCRStepType.JPN_DriverLicense_Thickness -> JPNDriverLicenseThicknessFlow(
                repository,
                modelFactory,
                analyzer,
            )

            OCRStepType.JPN_ResidentCard_NFC -> JPNResidentNFCFlow(repository)

            OCRStepType.JPN_ResidentCard_Front -> JPNResidentFrontFlow(
                repository,
                modelFactory,
                analyzer,
            )

            OCRStepType.JPN_ResidentCard_Back -> JPNResidentBackFlow(
                repository,
                modelFactory,
                analyzer,
            )

            OCRStepType.JPN_ResidentCard_Thickness -> JPNResidentThicknessFlow(
                repository,
                modelFactory,
                analyzer
            )

            // USA maps only Front steps, for the ID card and the driver license.
            OCRStepType.USA_IDCard_Front -> USAIDCardFrontFlow(
                repository,
                modelFactory,
                analyzer
            )

            OCRStepType.USA_DriverLicense_Front -> USADriverLicenseFrontFlow(
                repository,
                modelFactory,
                analyzer
            )

            // From here on, most countries map ID-card and driver-license steps for both front and
            // back, all built with the same three-argument constructor.
            OCRStepType.IDN_IDCard_Front -> IDNIDCardFrontFlow(
                repository,
                modelFactory,
                analyzer
            )

            OCRStepType.IDN_IDCard_Back -> IDNIDCardBackFlow(
                repository,
                modelFactory,
                analyzer
            )

            OCRStepType.IDN_DriverLicense_Front -> IDNDriverLicenseFrontFlow(
                repository,
                modelFactory,
                analyzer
            )

            OCRStepType.IDN_DriverLicense_Back -> IDNDriverLicenseBackFlow(
                repository,
                modelFactory,
                analyzer
            )

            OCRStepType.IND_IDCard_Front -> INDIDCardFrontFlow(
                repository,
                modelFactory,
                analyzer
            )

            OCRStepType.IND_IDCard_Back -> INDIDCardBackFlow(
                repository,
                modelFactory,
                analyzer
            )

            OCRStepType.IND_DriverLicense_Front -> INDDriverLicenseFrontFlow(
                repository,
                modelFactory,
                analyzer
            )

            OCRStepType.IND_DriverLicense_Back -> INDDriverLicenseBackFlow(
                repository,
                modelFactory,
                analyzer
            )

            OCRStepType.MYS_IDCard_Front -> MYSIDCardFrontFlow(
                repository,
                modelFactory,
                analyzer
            )

            OCRStepType.MYS_IDCard_Back -> MYSIDCardBackFlow(
                repository,
                modelFactory,
                analyzer
            )

            OCRStepType.MYS_DriverLicense_Front -> MYSDriverLicenseFrontFlow(
                repository,
                modelFactory,
                analyzer
            )

            OCRStepType.MYS_DriverLicense_Back -> MYSDriverLicenseBackFlow(
                repository,
                modelFactory,
                analyzer
            )

            OCRStepType.GBR_IDCard_Front -> GBRIDCardFrontFlow(
                repository,
                modelFactory,
                analyzer
            )

            OCRStepType.GBR_IDCard_Back -> GBRIDCardBackFlow(
                repository,
                modelFactory,
                analyzer
            )

            OCRStepType.GBR_DriverLicense_Front -> GBRDriverLicenseFrontFlow(
                repository,
                modelFactory,
                analyzer
            )

            OCRStepType.GBR_DriverLicense_Back -> GBRDriverLicenseBackFlow(
                repository,
                modelFactory,
                analyzer
            )

            // HKG maps only Front steps, for the ID card and the driver license.
            OCRStepType.HKG_IDCard_Front -> HKGIDCardFrontFlow(
                repository,
                modelFactory,
                analyzer
            )

            OCRStepType.HKG_DriverLicense_Front -> HKGDriverLicenseFrontFlow(
                repository,
                modelFactory,
                analyzer
            )

            OCRStepType.EGY_IDCard_Front -> EGYIDCardFrontFlow(
                repository,
                modelFactory,
                analyzer
            )

            OCRStepType.EGY_IDCard_Back -> EGYIDCardBackFlow(
                repository,
                modelFactory,
                analyzer
            )

            OCRStepType.EGY_DriverLicense_Front -> EGYDriverLicenseFrontFlow(
                repository,
                modelFactory,
                analyzer
            )

            OCRStepType.EGY_DriverLicense_Back -> EGYDriverLicenseBackFlow(
                repository,
                modelFactory,
                analyzer
            )

            // Within each SAU document, the front and back flows share one ScanType (SAU_IDCard or
            // SAU_DriverLicense) but keep a distinct request type per side.
            OCRStepType.SAU_IDCard_Front -> SAUIDCardFrontFlow(
                repository,
                modelFactory,
                analyzer
            )

            OCRStepType.SAU_IDCard_Back -> SAUIDCardBackFlow(
                repository,
                modelFactory,
                analyzer
            )

            OCRStepType.SAU_DriverLicense_Front -> SAUDriverLicenseFrontFlow(
                repository,
                modelFactory,
                analyzer
            )

            OCRStepType.SAU_DriverLicense_Back -> SAUDriverLicenseBackFlow(
                repository,
                modelFactory,
                analyzer
            )

            OCRStepType.NLD_IDCard_Front -> NLDIDCardFrontFlow(
                repository,
                modelFactory,
                analyzer
            )

            OCRStepType.NLD_IDCard_Back -> NLDIDCardBackFlow(
                repository,
                modelFactory,
                analyzer
            )

            OCRStepType.NLD_DriverLicense_Front -> NLDDriverLicenseFrontFlow(
                repository,
                modelFactory,
                analyzer
            )

            OCRStepType.NLD_DriverLicense_Back -> NLDDriverLicenseBackFlow(
                repository,
                modelFactory,
                analyzer
            )

            // The SGP flows follow the same pattern: one request type per side and one scan type
            // per document.
            OCRStepType.SGP_IDCard_Front -> SGPIDCardFrontFlow(
                repository,
                modelFactory,
                analyzer
            )

            OCRStepType.SGP_IDCard_Back -> SGPIDCardBackFlow(
                repository,
                modelFactory,
                analyzer
            )

            OCRStepType.SGP_DriverLicense_Front -> SGPDriverLicenseFrontFlow(
                repository,
                modelFactory,
                analyzer
            )

            // This is the last branch. The also block after it runs on whichever flow the when
            // produced, sets scanId and returns that same instance.
            OCRStepType.SGP_DriverLicense_Back -> SGPDriverLicenseBackFlow(
                repository,
                modelFactory,
                analyzer
            )
        }.also { it.scanId = scanId }
    }
}
