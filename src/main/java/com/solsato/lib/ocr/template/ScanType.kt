package com.solsato.lib.ocr.template

/**
 * The document a scan reads; a front, back, NFC or thickness step shares its document's type.
 */
enum class ScanType {
    EGY_DriverLicense,
    EGY_IDCard,
    GBR_DriverLicense,
    GBR_IDCard,
    HKG_DriverLicense,
    HKG_IDCard,
    IDN_DriverLicense,
    IDN_IDCard,
    IND_DriverLicense,
    IND_IDCard,
    JPN_DriverLicense,
    JPN_IDCard,
    JPN_ResidentCard,
    MYS_DriverLicense,
    MYS_IDCard,
    NLD_DriverLicense,
    NLD_IDCard,
    Passport,
    SAU_DriverLicense,
    SAU_IDCard,
    SGP_DriverLicense,
    SGP_IDCard,
    TWN_DriverLicense,
    TWN_ExitEntryPermit,
    TWN_HealthCard,
    TWN_IDCard,
    TWN_ResidentCard,
    USA_DriverLicense,
    USA_IDCard;

    /**
     * cardRoi is the card band the flows give their engine: four corners clockwise from top-left
     * as x,y pairs in 0..1 of the frame.
     */
    class DocType(val cardRoi: FloatArray)

    fun docType() = DocType(floatArrayOf(0.05f, 0.36f, 0.95f, 0.36f, 0.95f, 0.64f, 0.05f, 0.64f))
}
