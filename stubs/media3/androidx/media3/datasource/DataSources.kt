// Stand-in for Media3's datasource package (no registry here serves androidx.media3): the HTTP
// status error, and the factory that hands HTTP requests on to its upstream.
package androidx.media3.datasource

import android.content.Context
import androidx.media3.datasource.okhttp.OkHttpDataSource
import java.io.IOException

interface HttpDataSource {
    class InvalidResponseCodeException(val responseCode: Int) : IOException("Response code: $responseCode")
}

class DefaultDataSource {
    class Factory(context: Context, val upstream: OkHttpDataSource.Factory)
}
