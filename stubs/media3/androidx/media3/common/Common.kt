// Stand-in for Media3's common package (no registry here serves androidx.media3), written from
// this app's calls alone: constants, media items, player events, tracks and their selection.
package androidx.media3.common

object C {
    const val TIME_UNSET = Long.MIN_VALUE + 1
    const val TRACK_TYPE_AUDIO = 1
    const val TRACK_TYPE_VIDEO = 2
    const val TRACK_TYPE_TEXT = 3
    const val USAGE_MEDIA = 1
    const val AUDIO_CONTENT_TYPE_MOVIE = 3
    const val SELECTION_FLAG_DEFAULT = 1
    const val SELECTION_FLAG_FORCED = 2
}

object MimeTypes {
    const val APPLICATION_M3U8 = "application/x-mpegURL"
}

class MediaItem private constructor(val uri: String, val mimeType: String?) {
    class Builder {
        private var uri = ""
        private var mimeType: String? = null
        fun setUri(uri: String) = apply { this.uri = uri }
        fun setMimeType(type: String?) = apply { mimeType = type }
        fun build() = MediaItem(uri, mimeType)
    }
}

/** errorCode : 2xxx entrées-sorties, 3xxx format, 4xxx décodage. */
class PlaybackException(message: String?, cause: Throwable?, val errorCode: Int) : Exception(message, cause) {
    companion object {
        const val ERROR_CODE_IO_NETWORK_CONNECTION_FAILED = 2001
        const val ERROR_CODE_IO_BAD_HTTP_STATUS = 2004
    }
}

interface Player {
    interface Listener {
        fun onPlaybackStateChanged(state: Int) {}
        fun onPlayWhenReadyChanged(play: Boolean, reason: Int) {}
        fun onIsPlayingChanged(playing: Boolean) {}
        fun onPlayerError(error: PlaybackException) {}
        fun onTracksChanged(tracks: Tracks) {}
    }

    companion object {
        const val STATE_IDLE = 1
        const val STATE_BUFFERING = 2
        const val STATE_READY = 3
        const val STATE_ENDED = 4
    }
}

class AudioAttributes private constructor(val usage: Int, val contentType: Int) {
    class Builder {
        /**
         * Usage starts at 0 here, whereas Media3's builder starts at C.USAGE_MEDIA.
         */
        private var usage = 0
        private var contentType = 0
        fun setUsage(usage: Int) = apply { this.usage = usage }
        fun setContentType(type: Int) = apply { contentType = type }
        fun build() = AudioAttributes(usage, contentType)
    }
}

class Format(val language: String?, val label: String?, val selectionFlags: Int)

/**
 * The type is passed in here. Media3's TrackGroup has no type argument and derives it from the
 * formats' MIME type.
 */
class TrackGroup(val type: Int, vararg val formats: Format)

class Tracks(val groups: List<Group>) {
    class Group(val mediaTrackGroup: TrackGroup, private val supported: BooleanArray, private val selected: BooleanArray) {
        val type get() = mediaTrackGroup.type
        val length get() = mediaTrackGroup.formats.size
        fun getTrackFormat(i: Int) = mediaTrackGroup.formats[i]
        fun isTrackSupported(i: Int) = supported[i]
        fun isTrackSelected(i: Int) = selected[i]
    }

    fun containsType(type: Int) = groups.any { it.type == type }

    /**
     * allowExceedsCapabilities is ignored here: only isTrackSupported counts. In Media3, true also
     * accepts tracks that exceed the device's capabilities.
     */
    fun isTypeSupported(type: Int, allowExceedsCapabilities: Boolean) =
        groups.any { g -> g.type == type && (0 until g.length).any { g.isTrackSupported(it) } }

    companion object {
        val EMPTY = Tracks(emptyList())
    }
}

class TrackSelectionOverride(val mediaTrackGroup: TrackGroup, val trackIndex: Int)

class TrackSelectionParameters private constructor(
    val preferredAudioLanguage: String?,
    val preferredTextLanguages: List<String>,
    val selectUndeterminedTextLanguage: Boolean,
    val ignoredTextSelectionFlags: Int,
    val disabledTrackTypes: Set<Int>,
    val overrides: Map<Int, TrackSelectionOverride>,
) {
    fun buildUpon() = Builder(this)

    class Builder internal constructor(from: TrackSelectionParameters?) {
        private var audio = from?.preferredAudioLanguage
        private var texts = from?.preferredTextLanguages ?: emptyList()
        private var undetermined = from?.selectUndeterminedTextLanguage ?: false
        private var ignored = from?.ignoredTextSelectionFlags ?: 0
        private val disabled = from?.disabledTrackTypes.orEmpty().toMutableSet()
        // Overrides are keyed by track type here, while Media3 keys them by TrackGroup.
        private val overrides = from?.overrides.orEmpty().toMutableMap()

        fun setPreferredAudioLanguage(lang: String?) = apply { audio = lang }
        fun setPreferredTextLanguages(vararg langs: String) = apply { texts = langs.toList() }
        fun setSelectUndeterminedTextLanguage(on: Boolean) = apply { undetermined = on }
        fun setIgnoredTextSelectionFlags(flags: Int) = apply { ignored = flags }
        fun setTrackTypeDisabled(type: Int, off: Boolean) = apply { if (off) disabled += type else disabled -= type }
        fun setOverrideForType(o: TrackSelectionOverride) = apply { overrides[o.mediaTrackGroup.type] = o }
        fun build() = TrackSelectionParameters(audio, texts, undetermined, ignored, disabled.toSet(), overrides.toMap())
    }

    companion object {
        val DEFAULT = Builder(null).build()
    }
}
