// Stand-in for Media3's load error policies (no registry here serves androidx.media3).
package androidx.media3.exoplayer.upstream

import androidx.media3.common.C
import java.io.IOException

interface LoadErrorHandlingPolicy {
    class LoadErrorInfo(val exception: IOException, val errorCount: Int)

    /** C.TIME_UNSET : l'erreur est définitive. */
    fun getRetryDelayMsFor(info: LoadErrorInfo): Long
}

open class DefaultLoadErrorHandlingPolicy : LoadErrorHandlingPolicy {
    /** Une seconde de plus à chaque nouvel échec, cinq au plus ; trois essais en tout. */
    override fun getRetryDelayMsFor(info: LoadErrorHandlingPolicy.LoadErrorInfo): Long =
        if (info.errorCount > 3) C.TIME_UNSET else minOf(info.errorCount * 1000L, 5000L)
}
