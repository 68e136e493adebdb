// Stand-in for Media3's OkHttp extension (no registry here serves androidx.media3): the
// factory only carries the client that the player opens its streams with.
package androidx.media3.datasource.okhttp

import okhttp3.OkHttpClient

class OkHttpDataSource {
    class Factory(val client: OkHttpClient)
}
