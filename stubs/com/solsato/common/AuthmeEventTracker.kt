// Stand-in for the SDK's event tracker (com.solsato.common), which no registry serves: the event
// names that the step flows send.
package com.solsato.common

object AuthmeEventTracker {
    enum class Description {
        UploadingStart,
        UploadingEnd
    }
}
