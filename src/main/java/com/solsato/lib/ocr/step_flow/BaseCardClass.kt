/*
 * Enumerates the card kinds the step flow can name, grouped by issuing country. toString gives
 * display text, and fromInt maps an integer to an engine card class.
 */
package com.solsato.lib.ocr.step_flow

import com.solsato.enginelib.engine.CardClass

enum class BaseCardClass {
    Invalid,
    UnknownCard,
    Passport,

    // Taiwan Related Card
    TWN_IDCard_Front,
    TWN_IDCard_Back,
    TWN_DriverLicense_Front,
    TWN_DriverLicense_Back,
    TWN_ResidentCard_Front,
    TWN_ResidentCard_Back,
    TWN_HealthCard_Front,
    TWN_VehiclesLicense_Front,

    // Japan Related Card
    JPN_IDCard_Front,
    JPN_IDCard_Back,
    JPN_ResidentCard_Front,
    JPN_ResidentCard_Back,
    JPN_DriverLicense_Front,
    JPN_DriverLicense_Back,

    // USA Related Card
    USA_IDCard_Front,

    None;

    /**
     * Only Passport, UnknownCard and the Taiwan entries get custom labels, without a country
     * prefix. Every other entry falls back to its constant name, so JPN_IDCard_Back prints as
     * "JPN_IDCard_Back".
     */
    override fun toString(): String {
        return when(this) {
            UnknownCard -> "Unknown card"
            Passport -> "Passport"
            TWN_IDCard_Front -> "ID card front"
            TWN_IDCard_Back -> "ID card back"
            TWN_DriverLicense_Front -> "Driver license front"
            TWN_DriverLicense_Back -> "Driver license back"
            TWN_ResidentCard_Front -> "Resident front"
            TWN_ResidentCard_Back -> "Resident back"
            TWN_HealthCard_Front -> "Health card front"
            TWN_VehiclesLicense_Front -> "vehicles license front"
            else -> this.name
        }
    }

    companion object {
        // Looks the value up among the engine's card classes, falling back to None
        fun fromInt(value: Int): Enum<*> {
            // The match is by ordinal in CardClass, not in this enum. A negative value, or one at
            // or past the CardClass entry count, gives this enum's None.
            return CardClass.entries.find { it.ordinal == value } ?: None
        }
    }
}
