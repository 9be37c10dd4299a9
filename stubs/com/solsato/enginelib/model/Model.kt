// Stand-in for the native engine's model types (com.solsato.enginelib.model), which no registry
// serves: plain holders with the members that the step flows use.
package com.solsato.enginelib.model

class AuthmeSize(var width: Int = 0, var height: Int = 0)

class AuthmeRectFloat(var left: Float = 0f, var top: Float = 0f, var right: Float = 0f, var bottom: Float = 0f)

class AuthmePointFloat(var x: Float = 0f, var y: Float = 0f)

/**
 * Four corners clockwise from top-left, in 0..1 of the frame.
 */
class AuthmeQuadFloat(
    var p1: AuthmePointFloat = AuthmePointFloat(),
    var p2: AuthmePointFloat = AuthmePointFloat(),
    var p3: AuthmePointFloat = AuthmePointFloat(),
    var p4: AuthmePointFloat = AuthmePointFloat()
)

/**
 * An image as bytes, three a pixel in B, G, R order.
 */
class AuthmeImg(var width: Int = 0, var height: Int = 0, var data: ByteArray? = null)

class ServiceUIParams(
    var mirror: Boolean = false,
    var size: AuthmeSize = AuthmeSize(),
    var rect: AuthmeRectFloat = AuthmeRectFloat()
)

/**
 * The region the engine looks for the card in: pointNumber corners in 0..1 of the frame.
 */
class ServiceROI(var pointNumber: Int = 4, val points: Array<AuthmePointFloat> = Array(4) { AuthmePointFloat() })
