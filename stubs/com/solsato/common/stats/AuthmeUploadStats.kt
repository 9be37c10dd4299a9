// Stand-in for the SDK's upload statistics (com.solsato.common.stats), which no registry serves:
// it counts the frames and engine time per name in memory.
package com.solsato.common.stats

import java.util.concurrent.ConcurrentHashMap

object AuthmeUploadStats {
    private val frames = ConcurrentHashMap<String, Pair<Int, Double>>()

    fun frame(name: String, execMs: Number) {
        frames.merge(name, 1 to execMs.toDouble()) { a, b -> a.first + b.first to a.second + b.second }
    }
}
