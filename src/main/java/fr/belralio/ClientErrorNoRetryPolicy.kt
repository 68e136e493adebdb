/*
 * Extends Media3's default load-error policy so that a failed HTTP load with a 4xx status is never
 * retried, while every other error keeps the parent's retry delay.
 */
package fr.belralio

import androidx.annotation.OptIn
import androidx.media3.common.C
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy

// Default retry policy, except that a 4xx response is never retried.
@OptIn(UnstableApi::class)
class ClientErrorNoRetryPolicy : DefaultLoadErrorHandlingPolicy() {
    /**
     * Returning C.TIME_UNSET means no retry. For example, a 404 stops loading at once, while a 503
     * or a timeout reaches the parent's delay.
     */
    override fun getRetryDelayMsFor(info: LoadErrorHandlingPolicy.LoadErrorInfo): Long {
        (info.exception as? HttpDataSource.InvalidResponseCodeException)?.responseCode?.let {
            if (it in 400..499) return C.TIME_UNSET
        }
        return super.getRetryDelayMsFor(info)
    }
}
