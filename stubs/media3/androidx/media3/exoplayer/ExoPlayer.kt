// Stand-in for Media3's ExoPlayer (no registry here serves androidx.media3, and nothing decodes
// video on these machines). It does the part that can be done: prepare() opens the media item's
// URI with the OkHttp client handed to OkHttpDataSource.Factory, off the main thread, and answers
// on it. An HTTP error ends in onPlayerError with InvalidResponseCodeException as its cause, a
// failed connection in a network error (each first put to the load error policy); otherwise the
// player is READY, its position follows the clock while it plays, the duration comes from the
// X-Content-Duration header (seconds) when present, and reaching it ends in STATE_ENDED.
package androidx.media3.exoplayer

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request

class DefaultRenderersFactory(context: Context) {
    /**
     * Both setters ignore their argument and return the factory unchanged in this stub, whereas
     * Media3's DefaultRenderersFactory keeps the decoder fallback and extension renderer mode for
     * the renderers it creates.
     */
    fun setEnableDecoderFallback(on: Boolean) = this
    fun setExtensionRendererMode(mode: Int) = this

    companion object {
        const val EXTENSION_RENDERER_MODE_ON = 1
    }
}

class DefaultLoadControl private constructor() {
    class Builder {
        /**
         * These setters ignore their arguments in this stub, so build() gives a control with no
         * buffer settings, unlike Media3, where they set the buffering thresholds and byte target.
         */
        fun setBufferDurationsMs(min: Int, max: Int, start: Int, rebuffer: Int) = this
        fun setTargetBufferBytes(bytes: Int) = this
        fun build() = DefaultLoadControl()
    }
}

interface ExoPlayer : Player {
    val duration: Long
    val currentPosition: Long
    val bufferedPosition: Long
    val playbackState: Int
    val isPlaying: Boolean
    val isCurrentMediaItemSeekable: Boolean
    val currentTracks: Tracks
    var playWhenReady: Boolean
    var trackSelectionParameters: TrackSelectionParameters

    fun addListener(listener: Player.Listener)
    fun setMediaItem(item: MediaItem, startPositionMs: Long)
    fun prepare()
    fun play()
    fun pause()
    fun stop()
    fun seekTo(positionMs: Long)
    fun release()

    class Builder(private val context: Context, renderers: DefaultRenderersFactory) {
        private var sources: DefaultMediaSourceFactory? = null
        fun setMediaSourceFactory(f: DefaultMediaSourceFactory) = apply { sources = f }
        // The load control, audio attributes, focus and noisy-audio handling and seek increments
        // are all dropped in this stub, unlike Media3's builder, which applies them to the player
        // it builds.
        fun setLoadControl(control: DefaultLoadControl) = this
        fun setAudioAttributes(attributes: AudioAttributes, handleFocus: Boolean) = this
        fun setHandleAudioBecomingNoisy(on: Boolean) = this
        fun setSeekBackIncrementMs(ms: Long) = this
        fun setSeekForwardIncrementMs(ms: Long) = this
        fun build(): ExoPlayer = HttpPlayer(sources?.dataSource?.upstream?.client ?: OkHttpClient(), sources?.errors)
    }
}

private class HttpPlayer(private val http: OkHttpClient, private val errors: LoadErrorHandlingPolicy?) : ExoPlayer {
    private val main = Handler(Looper.getMainLooper())
    private val listeners = ArrayList<Player.Listener>()
    private var item: MediaItem? = null
    /** Chaque chargement a son numéro : une réponse d'un chargement dépassé est ignorée. */
    private var generation = 0
    private var failures = 0
    private var base = 0L
    private var since = 0L
    private val ending = Runnable { finish() }

    override var duration = C.TIME_UNSET
        private set
    override var playbackState = Player.STATE_IDLE
        private set
    override var isPlaying = false
        private set
    override val isCurrentMediaItemSeekable get() = duration != C.TIME_UNSET
    /**
     * Always empty in this stub, where nothing is demuxed, while ExoPlayer lists the tracks of the
     * loaded media.
     */
    override val currentTracks get() = Tracks.EMPTY
    override var trackSelectionParameters = TrackSelectionParameters.DEFAULT
    override val currentPosition get() = if (isPlaying) base + SystemClock.elapsedRealtime() - since else base
    override val bufferedPosition get() = if (duration == C.TIME_UNSET) currentPosition else duration

    override var playWhenReady = false
        set(v) {
            if (field == v) return
            field = v
            listeners.toList().forEach { it.onPlayWhenReadyChanged(v, 1) }
            update()
        }

    override fun addListener(listener: Player.Listener) { listeners += listener }

    override fun setMediaItem(item: MediaItem, startPositionMs: Long) {
        stop()
        this.item = item
        base = if (startPositionMs == C.TIME_UNSET) 0 else startPositionMs
        duration = C.TIME_UNSET
        failures = 0
    }

    override fun prepare() {
        val uri = item?.uri ?: return
        val mine = ++generation
        state(Player.STATE_BUFFERING)
        Thread {
            val answer: () -> Unit = try {
                http.newCall(Request.Builder().url(uri).build()).execute().use { r ->
                    if (!r.isSuccessful) throw HttpDataSource.InvalidResponseCodeException(r.code)
                    val length = r.header("X-Content-Duration")?.toDoubleOrNull()?.let { (it * 1000).toLong() }
                    return@use { opened(length ?: C.TIME_UNSET) }
                }
            } catch (e: IOException) {
                { failed(e) }
            } catch (e: IllegalArgumentException) {
                { failed(IOException(e)) }
            }
            main.post { if (mine == generation) answer() }
        }.start()
    }

    private fun opened(length: Long) {
        duration = length
        state(Player.STATE_READY)
        update()
    }

    private fun failed(e: IOException) {
        val delay = errors?.getRetryDelayMsFor(LoadErrorHandlingPolicy.LoadErrorInfo(e, ++failures)) ?: C.TIME_UNSET
        if (delay != C.TIME_UNSET) {
            val mine = generation
            main.postDelayed({ if (mine == generation) prepare() }, delay)
            return
        }
        val code = if (e is HttpDataSource.InvalidResponseCodeException) PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS
        else PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED
        stop()
        listeners.toList().forEach { it.onPlayerError(PlaybackException(e.message, e, code)) }
    }

    override fun play() { playWhenReady = true }

    override fun pause() { playWhenReady = false }

    override fun stop() {
        generation++
        base = currentPosition
        main.removeCallbacks(ending)
        state(Player.STATE_IDLE)
        update()
    }

    override fun seekTo(positionMs: Long) {
        base = if (duration == C.TIME_UNSET) positionMs else positionMs.coerceIn(0, duration)
        since = SystemClock.elapsedRealtime()
        // No position discontinuity reaches listeners after a seek in this stub, unlike ExoPlayer,
        // which calls onPositionDiscontinuity.
        if (playbackState == Player.STATE_ENDED) state(Player.STATE_READY)
        update()
    }

    override fun release() {
        stop()
        listeners.clear()
    }

    private fun finish() {
        base = duration
        since = SystemClock.elapsedRealtime()
        state(Player.STATE_ENDED)
        update()
    }

    private fun state(s: Int) {
        if (playbackState == s) return
        playbackState = s
        listeners.toList().forEach { it.onPlaybackStateChanged(s) }
    }

    /** isPlaying suit playWhenReady dans l'état READY ; la fin est reprogrammée à chaque changement. */
    private fun update() {
        val now = playWhenReady && playbackState == Player.STATE_READY
        main.removeCallbacks(ending)
        if (now != isPlaying) {
            base = currentPosition
            since = SystemClock.elapsedRealtime()
            isPlaying = now
            listeners.toList().forEach { it.onIsPlayingChanged(now) }
        }
        if (now && duration != C.TIME_UNSET) main.postDelayed(ending, (duration - currentPosition).coerceAtLeast(0))
    }
}
