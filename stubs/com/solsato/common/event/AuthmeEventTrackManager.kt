// Stand-in for the SDK's event tracking (com.solsato.common.event), which no registry serves: it
// logs each event with Timber instead of sending it.
package com.solsato.common.event

import com.solsato.common.AuthmeEventTracker
import timber.log.Timber

object AuthmeEventTrackManager {
    fun trackDescription(description: AuthmeEventTracker.Description, durationMs: Long? = null) {
        Timber.i("event: $description${durationMs?.let { " ($it ms)" }.orEmpty()}")
    }
}
