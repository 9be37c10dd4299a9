// Stand-in for the native engine's card classes: the engine's order, as BaseCardClass lists them.
package com.solsato.enginelib.engine

enum class CardClass {
    Invalid,
    UnknownCard,
    Passport,
    TWN_IDCard_Front,
    TWN_IDCard_Back,
    TWN_DriverLicense_Front,
    TWN_DriverLicense_Back,
    TWN_ResidentCard_Front,
    TWN_ResidentCard_Back,
    TWN_HealthCard_Front,
    TWN_VehiclesLicense_Front,
    JPN_IDCard_Front,
    JPN_IDCard_Back,
    JPN_ResidentCard_Front,
    JPN_ResidentCard_Back,
    JPN_DriverLicense_Front,
    JPN_DriverLicense_Back,
    USA_IDCard_Front
}
