/*
 * Checks that BaseCardClass.fromInt gives the engine's card class at an index and None outside the
 * index range, and how two classes print.
 */
package com.solsato.lib.ocr.step_flow

import com.solsato.enginelib.engine.CardClass
import org.junit.Assert.assertEquals
import org.junit.Test

class BaseCardClassTest {
    @Test
    fun fromIntGivesTheEnginesCardClassAndNoneOutside() {
        assertEquals(CardClass.TWN_IDCard_Front, BaseCardClass.fromInt(3))
        assertEquals(BaseCardClass.None, BaseCardClass.fromInt(-1))
        // CardClass.entries.size is one past the last index, so it is the first out-of-range value
        // on the high side.
        assertEquals(BaseCardClass.None, BaseCardClass.fromInt(CardClass.entries.size))
        assertEquals("ID card front", BaseCardClass.TWN_IDCard_Front.toString())
        assertEquals("JPN_IDCard_Front", BaseCardClass.JPN_IDCard_Front.toString())
    }
}
