// Stand-in for Media3's media source factory (no registry here serves androidx.media3): it joins
// the data source, the extractors and the error policy that the player loads with.
package androidx.media3.exoplayer.source

import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import androidx.media3.extractor.DefaultExtractorsFactory

class DefaultMediaSourceFactory(val dataSource: DefaultDataSource.Factory, val extractors: DefaultExtractorsFactory) {
    var errors: LoadErrorHandlingPolicy = DefaultLoadErrorHandlingPolicy()
        private set

    fun setLoadErrorHandlingPolicy(policy: LoadErrorHandlingPolicy) = apply { errors = policy }
}
