/*
 * Plays a queue of live channels or on-demand videos full screen; the queue, start index and
 * resume position arrive through PlayQueue. An ExoPlayer is built in onStart and released in
 * onStop, and load turns the current queue entry into a media item with language and subtitle
 * preferences. Player events go to recover for timed reconnection, to save for watch progress and
 * to go for moving to the next entry. The overlay bars, the channel or episode panel and the
 * tracks panel are driven by show and rest, with timers kept as Job fields so each new action
 * cancels the pending one. Touch gestures, the time bar and remote keys all change the same state
 * (queue, index, attempts, hls, scrubTo), and item and live are recomputed from queue[index] on
 * every read.
 */
package fr.belralio

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.children
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import androidx.media3.extractor.DefaultExtractorsFactory
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.SubtitleView
import androidx.media3.ui.TimeBar
import androidx.recyclerview.widget.LinearLayoutManager
import fr.belralio.databinding.ActivityPlayerBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PlayerActivity : AppCompatActivity() {

    /**
     * Set in onCreate only after the queue and account checks pass, so dispatchKeyEvent tests
     * whether it is initialized before touching any view.
     */
    internal lateinit var b: ActivityPlayerBinding
    /**
     * Non-null only between onStart and onStop; every method that uses it returns early or does
     * nothing when it is null.
     */
    internal var player: ExoPlayer? = null

    /** La file de lecture et la position courante dans celle-ci. */
    private lateinit var queue: List<Play>
    /**
     * Clamped into the queue in onCreate and then changed only by go and replace, which also copy
     * it to PlayQueue.index.
     */
    internal var index = 0

    /**
     * Read again on every access, so after go or replace any Play held in a local variable refers
     * to the previous entry.
     */
    private val item get() = queue[index]
    /**
     * Kind 0 marks a channel; the companion's live() builds every Play with kind 0.
     */
    private val live get() = item.kind == Kind.LIVE

    private lateinit var lines: LineAdapter
    internal lateinit var acc: Account

    /**
     * Which overlay is shown: NONE, LIGHT (bottom strip only) or FULL; only show writes it.
     */
    private var bars = Bars.NONE
    /**
     * Each Job field holds at most one pending coroutine of its kind, and the code cancels the old
     * one before starting a new one so timers never stack up.
     */
    private var hiding: Job? = null
    private var ticking: Job? = null
    private var zapping: Job? = null
    private var seeking: Job? = null
    private var retrying: Job? = null
    private var typing: Job? = null
    private var guiding: Job? = null
    private var switching: Job? = null

    /** Les autres versions de l'élément courant. */
    private var versions: List<Item> = emptyList()

    /** Tentatives de reconnexion depuis le dernier chargement. */
    internal var attempts = 0
    /** Flux demandé en m3u8 plutôt qu'en MPEG-TS ; alterné lors des reconnexions en direct. */
    private var hls = false

    /** Raison de l'échec courant, en français, pour le message affiché au bout des tentatives. */
    private var trouble = ""

    /** Position de reprise au prochain démarrage du lecteur. */
    private var startAt = 0L

    /** Chiffres tapés au téléviseur, validés après un silence. */
    private var typed = ""
    /**
     * Set when recover gives up and cleared by load and go; while it is true, a tap on the message
     * or OK on the remote calls retry, and describe rebuilds the error text once versions are
     * known.
     */
    private var failed = false

    /** La touche dont l'appui a été traité : son relâchement est avalé aussi. */
    private var consumedKey = -1

    private val events: Player.Listener = object : Player.Listener {
        // Every state change refreshes the play icon first, because buffering hides the play
        // button.
        override fun onPlaybackStateChanged(state: Int) {
            playIcon()
            when (state) {
                // Reaching READY clears any "Reconnexion…" or error message.
                Player.STATE_READY -> say(null)
                Player.STATE_ENDED -> {
                    if (live) {
                        // Going through recover counts as an attempt, so a channel that keeps
                        // ending is eventually given up on like any other failure.
                        recover(null) // une chaîne ne s'arrête pas : on y retourne
                        return
                    }
                    // With finished set, the full duration is stored as the position, so the entry
                    // is recorded as watched to the end before the next one starts.
                    save(finished = true)
                    if (index < queue.lastIndex) go(index + 1) else finish()
                }
            }
        }

        override fun onPlayWhenReadyChanged(play: Boolean, reason: Int) = playIcon()

        override fun onIsPlayingChanged(playing: Boolean) {
            // Progress is saved as soon as playback actually starts, in addition to the 15-second
            // loop.
            // Still playing ten seconds later, the entry gets its full reconnection budget back.
            if (playing) lifecycleScope.launch { save(false); resetAttemptsIfPlaying(this@PlayerActivity) }
        }

        override fun onPlayerError(error: PlaybackException) = recover(error)

        override fun onTracksChanged(tracks: Tracks) {
            // The video check comes first, so when both video and audio are unsupported only the
            // video toast appears.
            val wrong = tracks.containsType(C.TRACK_TYPE_VIDEO) &&
                !tracks.isTypeSupported(C.TRACK_TYPE_VIDEO, true)
            when {
                wrong -> toast("Cet appareil ne sait pas lire l'image de cette vidéo. Essaie une autre qualité.")
                tracks.containsType(C.TRACK_TYPE_AUDIO) &&
                    !tracks.isTypeSupported(C.TRACK_TYPE_AUDIO, true) ->
                    toast("Cet appareil ne sait pas lire le son de cette vidéo. Essaie une autre version.")
            }
        }
    }

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)

        // With no queue or no account the screen closes before inflating anything; onStart and
        // dispatchKeyEvent guard against this case.
        val account = app.prefs.account
        if (PlayQueue.list.isEmpty() || account == null) {
            finish()
            return
        }
        acc = account
        queue = PlayQueue.list
        index = PlayQueue.index.coerceIn(0, queue.lastIndex)
        // The resume position is used once and then cleared in PlayQueue, so a later launch
        // without a position does not inherit it.
        startAt = PlayQueue.startAt
        PlayQueue.startAt = 0L

        b = ActivityPlayerBinding.inflate(layoutInflater)
        setContentView(b.root)
        aroundVideo(b.top, b.bottom, b.tracks, b.panel)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // On occupe tout l'écran, barres système cachées.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val bar = WindowInsetsControllerCompat(window, b.root)
        bar.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        bar.hide(WindowInsetsCompat.Type.systemBars())

        // Picking a row closes the panel; picking the current row does nothing more, so playback
        // is not restarted.
        lines = LineAdapter { i ->
            closePanel()
            if (i != index) go(i)
        }
        b.list.layoutManager = LinearLayoutManager(this)
        b.list.adapter = lines

        b.back.setOnClickListener { finish() }
        // On a TV the on-screen back and close buttons are hidden and the play state icon is shown
        // instead.
        b.back.isVisible = !isTv()
        b.close.isVisible = !isTv()
        b.state.isVisible = isTv()

        b.rewind.setOnClickListener { skip(-10_000) }
        b.forward.setOnClickListener { skip(+30_000) }
        b.play.setOnClickListener { toggle() }
        b.btnList.setOnClickListener { openPanel() }
        b.btnNext.setOnClickListener { if (index < queue.lastIndex) go(index + 1) }
        b.btnTracks.setOnClickListener { openTracks() }
        b.btnSize.setOnClickListener { resize() }
        b.btnFav.setOnClickListener { favorite() }
        b.tracks.setOnClickListener { closeTracks() }
        b.close.setOnClickListener { closeTracks() }
        b.bar.addListener(scrubbing)

        // La taille se lit dans les préférences.
        b.video.subtitleView?.resizeText(app.prefs.subSize)
        // A tap on the message retries only after recover has given up; a "Reconnexion…" message
        // ignores taps.
        b.message.setOnClickListener { if (failed) retry() }
        touch()

        // Back closes the innermost layer first: tracks panel, then channel panel, then the full
        // bars on a TV, and only then the screen.
        onBackPressedDispatcher.addCallback(this) {
            when {
                b.tracks.isVisible -> closeTracks()
                b.panel.isVisible -> closePanel()
                // Sur un téléviseur, Retour cache d'abord les barres.
                isTv() && bars == Bars.FULL -> show(Bars.NONE)
                else -> finish()
            }
        }

        // Runs before any player exists, so it only fills labels and visibility; save and tick
        // return early until onStart builds the player.
        describe()

        // Sauvegarde régulière de la position.
        lifecycleScope.launch {
            while (true) {
                delay(15_000)
                save(false)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Skips the case where onCreate finished early, and avoids a second player if onStart runs
        // while one is still held.
        if (!::queue.isInitialized || player != null) return
        val p = build()
        b.video.player = p
        player = p
        // Must be set before load, which reads hls both to choose the stream extension and to
        // force the HLS MIME type.
        hls = preferHls()
        load(startAt)
    }

    override fun onStop() {
        super.onStop()
        val p = player ?: return
        // L'arrêt libère le lecteur : on note d'abord ce qu'il faut reprendre.
        save(false)
        // A channel restarts at 0, which load turns into the default position; a video reopens
        // where it was, including a pending scrub target.
        startAt = if (live) 0 else position
        // Clearing scrubTo and cancelling the delayed jobs keeps a pending seek, reload or episode
        // search from reaching the released player.
        scrubTo = null
        listOf(zapping, retrying, guiding, typing, switching, seeking).forEach { it?.cancel() }
        b.video.player = null
        p.release()
        player = null
    }

    private fun build(): ExoPlayer {
        // A derived client that only changes the read timeout to 15 seconds.
        val client = app.http.newBuilder().readTimeout(15, TimeUnit.SECONDS).build()
        // HTTP requests go through OkHttp; DefaultDataSource handles the other URI schemes itself.
        val base = DefaultDataSource.Factory(this, OkHttpDataSource.Factory(client))

        // Drapeaux de l'extracteur MPEG-TS.
        val extractors = DefaultExtractorsFactory().setTsExtractorFlags(65)
        val renderers = DefaultRenderersFactory(this)
            .setEnableDecoderFallback(true)
            .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)

        // Politique d'erreurs de chargement propre au lecteur.
        val errors = object : DefaultLoadErrorHandlingPolicy() {
            // Returning C.TIME_UNSET makes a load error final at once, so it reaches onPlayerError
            // and recover, which holds all retry rules.
            override fun getRetryDelayMsFor(loadErrorInfo: LoadErrorHandlingPolicy.LoadErrorInfo): Long = C.TIME_UNSET
        }

        // Playback starts once 1.5 s is buffered and resumes after a stall at 3 s; the buffer is
        // kept between 15 and 50 s and capped at 48 MiB (50,331,648 bytes).
        val load = DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                15_000,   // minimum
                50_000,   // maximum
                1_500,    // avant de démarrer
                3_000,    // après une coupure
            )
            .setTargetBufferBytes(48 * 1024 * 1024)
            .build()

        // The true flag after the audio attributes lets the player manage audio focus; the seek
        // increments match the 10-second back and 30-second forward steps of skip.
        return ExoPlayer.Builder(this, renderers)
            .setMediaSourceFactory(DefaultMediaSourceFactory(base, extractors).setLoadErrorHandlingPolicy(errors))
            .setLoadControl(load)
            .setAudioAttributes(
                AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.AUDIO_CONTENT_TYPE_MOVIE).build(), true,
            )
            .setHandleAudioBecomingNoisy(true) // écouteurs débranchés : pause
            .setSeekBackIncrementMs(10_000)
            .setSeekForwardIncrementMs(30_000)
            .build()
            .also { it.addListener(events) }
    }

    /** En direct : HLS si le lien est un m3u8, sinon selon le réglage. */
    private fun preferHls(): Boolean = live && (item.url?.let { M3u.extension(it) == "m3u8" } ?: app.prefs.liveHls)

    /**
     * Steps run in order: license check, reset of failure and scrub state, stream URL, media item,
     * language preferences, then prepare and play.
     */
    private fun load(at: Long) {
        val p = player ?: return
        // Licence refusée : on garde la position et on passe par l'écran de déblocage.
        if (!app.license.allows(acc)) {
            // The position is kept in PlayQueue so onCreate can resume there when the player is
            // opened again.
            PlayQueue.startAt = at
            UnlockActivity.open(this, true)
            finish()
            return
        }
        failed = false
        seeking?.cancel()
        scrubTo = null
        // A stored URL wins; otherwise the Xtream URL is built with "m3u8" or "ts" for channels
        // depending on hls, and with the item's own extension for videos.
        val url = item.url ?: Xtream(acc, app.http).streamUrl(
            item.kind, item.rid, if (live) if (hls) "m3u8" else "ts" else item.ext,
        )

        // With a null MIME type the player infers the format from the URL; a live "ts" stream
        // therefore goes through the extractors.
        val media = MediaItem.Builder()
            .setUri(url)
            // Le type MIME impose la lecture en HLS, quel que soit le lien.
            .setMimeType(if (hls) MimeTypes.APPLICATION_M3U8 else null)
            .build()

        // Langue de la version (sauf « MULTI »), sinon celle des préférences.
        val code = item.lang?.takeUnless { it == Titles.MULTI } ?: app.prefs.lang
        // Audio and subtitle preferences are replaced on every load, so a track picked by hand in
        // openTracks lasts only until the next load.
        p.trackSelectionParameters = p.trackSelectionParameters.buildUpon()
            .setPreferredAudioLanguage(Titles.iso(code))
            .applySubtitles(Titles.subtitles(code))
            .build()

        // A start position of 0 becomes C.TIME_UNSET, which lets the player choose its default
        // position.
        p.setMediaItem(media, if (at > 0) at else C.TIME_UNSET)
        p.prepare()
        p.playWhenReady = true
    }

    /**
     * Adds the subtitle part of the track parameters for the language code of the version, own.
     */
    private fun TrackSelectionParameters.Builder.applySubtitles(own: String?): TrackSelectionParameters.Builder {
        // Channels always use AUTO, so a saved OFF preference never disables subtitles on a
        // channel.
        val mode = if (live) SubMode.AUTO else app.prefs.subs
        // En direct, aucune langue de sous-titres n'est demandée.
        val wanted = if (live) emptyList() else Subtitles.wanted(mode, app.prefs.subLang, own)
        // Undetermined-language tracks are allowed only when some language is wanted, and the
        // default flag is ignored so a default-flagged track is not chosen for that reason alone.
        return setPreferredTextLanguages(*wanted.toTypedArray())
            .setSelectUndeterminedTextLanguage(wanted.isNotEmpty())
            .setIgnoredTextSelectionFlags(C.SELECTION_FLAG_DEFAULT)
            .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, mode == SubMode.OFF)
    }

    /**
     * Handles a player error, or an ended channel when error is null, by scheduling a reload or by
     * showing the failure.
     */
    private fun recover(error: PlaybackException?) {
        // Counts across calls; retry, go and replace set it back to zero, and so does ten seconds
        // of playback (resetAttemptsIfPlaying).
        attempts++
        val code = (error?.cause as? HttpDataSource.InvalidResponseCodeException)?.responseCode

        // The null case covers an ended channel; error codes in 2000..2999 without an HTTP status
        // are what reason() calls a lost connection, and only these are retried for videos.
        val reset = error == null || error.errorCode in 2000..2999 && code == null
        // Nombre d'essais en direct selon la réponse du serveur.
        val tries = when (code) {
            404 -> 2
            null -> 6
            else -> 4
        }
        // Channels retry up to their tries budget for any error; videos retry only reset errors,
        // three times at most.
        if (if (live) attempts <= tries else reset && attempts <= 3) {
            // En direct, on alterne entre m3u8 et MPEG-TS.
            if (live && (code == 404 || attempts % 2 == 0)) hls = !hls
            // A video reloads at its current position; a channel reloads at 0, its default
            // position.
            val at = if (live) 0L else position
            say("Reconnexion…")
            retrying?.cancel()
            retrying = lifecycleScope.launch {
                // The wait grows one second per attempt and stops at four: 1 s, 2 s, 3 s, then 4 s
                // from the fourth attempt on.
                delay((1_000L * attempts).coerceAtMost(4_000))
                load(at)
            }
            return
        }

        // Out of attempts: the message stays until retry, and for a video the full bars appear so
        // the controls can be reached.
        failed = true
        if (!live) show(Bars.FULL)
        trouble = reason(error, code)
        explain()
    }

    /**
     * An HTTP status takes priority over the error code; 401 and 403 share one message, and any
     * other status is quoted in the text.
     */
    private fun reason(error: PlaybackException?, code: Int?) = when {
        code == 401 || code == 403 -> "Le serveur refuse la lecture. Le compte est peut-être déjà utilisé sur un autre écran."
        code == 404 -> if (live) "Cette chaîne n'est pas disponible." else "Cette vidéo n'est plus disponible."
        code != null -> "Le serveur a répondu avec une erreur ($code)."
        error == null || error.errorCode in 2000..2999 -> "Connexion perdue avec le serveur."
        error.errorCode in 3000..3999 -> "Ce flux est illisible."
        error.errorCode in 4000..5999 -> "Cet appareil n'arrive pas à décoder cette vidéo."
        else -> "Lecture impossible."
    }

    /**
     * Starts a fresh attempt count, so a manual retry gets the full retry budget again.
     */
    private fun retry() {
        attempts = 0
        say(null)
        load(if (live) 0L else position)
    }

    /**
     * Switches to entry i: saves the old entry's progress, resets retry state, updates the labels,
     * stops the old stream, then loads the new one from its start.
     */
    private fun go(i: Int) {
        save(false)
        index = i
        // Copied to PlayQueue so the index survives the screen being recreated.
        PlayQueue.index = i
        attempts = 0
        failed = false
        hls = preferHls()
        say(null)
        if (!live) show(Bars.NONE)
        describe()
        retrying?.cancel()
        zapping?.cancel()
        switching?.cancel()
        // Stopping right away silences the old stream while the load waits; cancelling zapping
        // first means only the last of several quick changes loads.
        player?.stop()
        zapping = lifecycleScope.launch {
            // Petit délai en direct avant de charger.
            if (live) delay(300)
            load(0)
        }
    }

    /**
     * Steps through the queue and wraps both ways: with 5 entries, index 0 and step -1 give ((0 -
     * 1) % 5 + 5) % 5 = 4.
     */
    private fun zap(step: Int) {
        if (queue.size <= 1) return
        go(((index + step) % queue.size + queue.size) % queue.size)
    }

    /**
     * Writes watch progress for videos only, and only once the duration is known.
     */
    private fun save(finished: Boolean) {
        val p = player ?: return
        if (live || p.duration <= 0) return
        val at = if (finished) p.duration else position
        // For example, 3 seconds into a film nothing is saved, while finished always passes the
        // full duration.
        if (at < 5_000) return // moins de cinq secondes : rien à garder
        val progress = Progress(item.kind, item.rid, item.series, item.title, item.sub, item.logo, at, p.duration)
        // The write runs in the app scope, so it still completes if the screen is closing.
        app.scope.launch { app.db.saveProgress(progress) }
    }

    /**
     * Refreshes everything tied to the current entry: labels, button visibility, favorite star,
     * versions and, for channels, the guide.
     */
    private fun describe() {
        val i = item
        b.title.text = i.title
        b.sub.text = i.sub
        b.sub.isVisible = !i.sub.isNullOrEmpty()

        b.btnList.text = if (live) "Chaînes" else "Épisodes"
        b.btnList.isVisible = queue.size > 1
        b.btnNext.isVisible = !live && index < queue.lastIndex
        b.btnFav.isVisible = live
        b.titles.isVisible = !live
        b.banner.isVisible = live
        b.time.isVisible = !live

        // Favorite state and other versions are looked up off the main thread, then applied on it.
        lifecycleScope.launch {
            val (kind, id) = favoriteKey(i)
            val (fav, others) = withContext(Dispatchers.IO) {
                fetchFavoriteAndVersions(this@PlayerActivity, kind, id)
            }
            // i was captured before the lookup; if go or replace has since changed the entry, the
            // result is dropped.
            if (i !== item) return@launch // on a changé d'élément entre-temps
            star(fav)
            versions = others
            if (failed) explain() // les versions n'étaient pas encore connues à l'échec
        }

        if (live) {
            // Channels with a number show it before the name, e.g. "12  Name"; a number of 0 means
            // none.
            b.channel.text = if (i.num > 0) "${i.num}  ${i.title}" else i.title
            b.logo.show(i.logo)
            b.logo.isVisible = i.logo != null
            // Le guide de la chaîne précédente disparaît aussitôt.
            listOf(b.now, b.nowBar, b.next).forEach { it.isVisible = false }

            // Full bars stay full when zapping; otherwise the light strip briefly shows the new
            // channel.
            show(if (bars == Bars.FULL) Bars.FULL else Bars.LIGHT)
            guiding?.cancel()
            // The guide is only fetched for Xtream accounts, after 700 ms, so a channel skipped
            // quickly never triggers a request.
            if (acc.type == Account.Type.XTREAM) {
                guiding = lifecycleScope.launch {
                    delay(700)
                    guide(fetchGuide(this@PlayerActivity, i))
                }
            }
        }
    }

    /** Programme en cours et suivant, d'après l'heure actuelle. */
    private fun guide(programs: List<Programme>) {
        // A programme is current when the time is in [start, end); the next one is the first in
        // list order that starts later.
        val at = System.currentTimeMillis()
        val now = programs.firstOrNull { at in it.start until it.end }
        val next = programs.firstOrNull { it.start > at }
        val hour = SimpleDateFormat("HH:mm", Locale.FRANCE)

        if (now != null) {
            b.now.text = now.title
            // Percentage elapsed: a programme from 10:00 to 11:00 seen at 10:15 gives 15 × 100 /
            // 60 = 25.
            b.nowBar.progress = ((at - now.start) * 100 / (now.end - now.start)).toInt()
        }
        if (next != null) {
            b.next.text = "${hour.format(Date(next.start))}  ${next.title}"
        }
        b.now.isVisible = now != null
        b.nowBar.isVisible = now != null
        b.next.isVisible = next != null
    }

    /**
     * Applies an overlay state: fades the layers, moves subtitles, restarts the position ticker
     * and schedules hiding.
     */
    private fun show(state: Bars) {
        // Read before the bars fade, because a hidden bar loses focus and the check would then
        // always fail.
        val barFocused = b.bottom.hasFocus()
        bars = state

        val full = state == Bars.FULL
        // Channels never show the shade, show the top bar only off TV, and never show the middle
        // controls; those also stay hidden while a message is on screen.
        b.shade.fade(full && !live)
        b.top.fade(full && (!live || !isTv()))
        b.middle.fade(full && !live && !isTv() && !b.message.isVisible)
        b.bottom.fade(state != Bars.NONE)
        // Under NONE the button row is left as it was, since the whole bottom bar fades out
        // anyway.
        if (state != Bars.NONE) b.buttons.isVisible = full
        // Focus moves back to the video when the bars leave, so remote keys keep reaching key()
        // instead of hidden buttons.
        if (!full && barFocused) b.video.requestFocus()
        // Les sous-titres remontent au-dessus des barres affichées.
        b.video.subtitleView?.setBottomPaddingFraction(when (state) {
            Bars.FULL -> 0.30f
            Bars.LIGHT -> 0.20f
            else -> SubtitleView.DEFAULT_BOTTOM_PADDING_FRACTION
        })

        // Position updates every 500 ms only while video bars are visible; channels have no time
        // bar to update.
        ticking?.cancel()
        if (state != Bars.NONE && !live) {
            ticking = lifecycleScope.launch {
                while (isActive) {
                    tick()
                    delay(500)
                }
            }
        }
        rest()
    }

    /**
     * Schedules the bars to hide and replaces any earlier timer, so each key press or scrub
     * restarts the countdown.
     */
    private fun rest() {
        hiding?.cancel()
        if (bars == Bars.NONE) return
        hiding = lifecycleScope.launch {
            // Full bars stay 5 s; the light strip stays 4 s on a channel and 2 s on a video.
            delay(if (bars == Bars.FULL) 5_000L else if (live) 4_000L else 2_000L)
            // Hors direct, les barres restent tant que la lecture est arrêtée.
            while (!live && player?.isPlaying != true) delay(300)
            show(Bars.NONE)
        }
    }

    /**
     * Copies the player's state to the time bar and clock labels, using the scrub target as the
     * position while one is pending.
     */
    private fun tick() {
        val p = player ?: return
        // An unknown duration is negative, so it becomes 0, which also disables the time bar.
        val duration = p.duration.coerceAtLeast(0)
        b.bar.isEnabled = duration > 0 && p.isCurrentMediaItemSeekable
        b.bar.setDuration(duration)
        b.bar.setPosition(position)
        b.bar.setBufferedPosition(p.bufferedPosition)
        b.position.text = clock(position)
        b.duration.text = clock(duration)
    }

    /**
     * Uses playWhenReady rather than isPlaying, so the icon shows what was asked for even while
     * the player buffers.
     */
    private fun playIcon() {
        val p = player ?: return
        val playing = p.playWhenReady
        val icon = if (playing) R.drawable.ic_pause else R.drawable.ic_play
        b.state.setImageResource(icon)
        b.play.setImageResource(icon)
        b.play.contentDescription = if (playing) "Pause" else "Lecture"
        // While buffering in play mode the button is hidden but still takes its space, so the
        // layout does not move.
        b.play.isInvisible = playing && p.playbackState == Player.STATE_BUFFERING
    }

    /**
     * Pausing a video shows the full bars and, on a TV, puts focus on the time bar for scrubbing;
     * resuming hides them.
     */
    private fun toggle() {
        val p = player ?: return
        if (p.playWhenReady) {
            p.pause()
            if (!live) {
                show(Bars.FULL)
                if (isTv()) b.bar.requestFocus()
            }
        } else {
            resume(p)
            if (!live) show(Bars.NONE)
        }
    }

    /**
     * Builds the failure text from trouble; the hint about another language appears only when
     * versions lists at least two entries.
     */
    private fun explain() {
        say(buildString {
            append(trouble)
            if (versions.size > 1) append("\nTu peux essayer une autre langue.")
            append(if (isTv()) "\nAppuie sur OK pour réessayer." else "\nTouche ici pour réessayer.")
        })
    }

    /**
     * A null text hides the message; any text also hides the middle controls so they do not cover
     * it.
     */
    private fun say(text: String?) {
        b.message.text = text
        b.message.isVisible = text != null
        if (text != null) b.middle.fade(false)
    }

    private fun toast(text: String) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()

    /**
     * Lists the queue with the current row marked, scrolled and focused; a queue of one entry
     * never opens it.
     */
    private fun openPanel() {
        if (queue.size < 2) return
        show(Bars.NONE)
        b.panelTitle.text = if (live) "Chaînes" else "Épisodes"
        lines.submit(queue.size, index) { i ->
            queue[i].run { Line(title, if (num > 0) "Chaîne $num" else null, logo) }
        }
        b.panel.isVisible = true
        // Sur la ligne courante, au tiers de l'écran.
        (b.list.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(index, b.root.height / 3)
        b.list.focusAt(index)
    }

    private fun closePanel() {
        b.panel.isVisible = false
        uncover(b.btnList)
    }

    /** Rend le focus à la vidéo ; en pause hors direct, les commandes réapparaissent. */
    private fun uncover(from: View) {
        b.video.requestFocus()
        if (!live && player?.playWhenReady == false) {
            show(Bars.FULL)
            if (isTv()) from.requestFocus()
        }
    }

    /** Versions et pistes audio, puis sous-titres et taille du texte. */
    private fun openTracks() {
        val p = player ?: return
        show(Bars.NONE)
        b.audios.removeAllViews()
        b.subs.removeAllViews()

        // Hors direct, les autres versions de l'élément sont proposées d'abord.
        val proposer = !live && versions.size > 1
        if (proposer) {
            val (_, id) = favoriteKey(item)
            val names = Titles.labels(versions)
            versions.forEachIndexed { i, version ->
                b.audios.choice(names[i], selected = version.rid == id) {
                    if (version.rid != id) switchTo(version, names[i])
                }
            }
        }

        val audios = found(p, C.TRACK_TYPE_AUDIO)
        // Labels fall back to "Piste" when a track has no better name, and that word is what the
        // single-track case tests for.
        val names = Subtitles.labels(audios.map { (g, i) -> g.getTrackFormat(i) }, "Piste")

        // Several tracks are always listed, with a heading when versions come first; a single
        // track is shown as a fixed entry only when no versions were listed.
        if (audios.size > 1) {
            if (proposer) b.audios.note("Pistes de cette vidéo")
            audios.forEachIndexed { i, (group, index) ->
                b.audios.choice(names[i], group.isTrackSelected(index)) { p.pick(C.TRACK_TYPE_AUDIO, group to index) }
            }
        } else if (!proposer) {
            // Une seule piste : affichée, sans choix possible.
            b.audios.choice(names.firstOrNull()?.takeUnless { it == "Piste" } ?: "Piste unique", true) {}
        }

        val subs = found(p, C.TRACK_TYPE_TEXT)
        // Index of the subtitle track being shown, or -1 when none is, which selects "Aucun".
        val shown = subs.indexOfFirst { (group, index) -> group.isTrackSelected(index) }
        // With no text tracks, the note depends on whether the version's language code has a
        // subtitle language at all.
        if (subs.isEmpty()) {
            b.subs.note(
                if (Titles.subtitles(item.lang) == null) "Cette vidéo ne contient pas de sous-titres."
                else "Rien à régler : les sous-titres de cette version font sans doute partie de l'image.",
            )
        } else {
            b.subs.choice("Aucun", selected = shown < 0) {
                // Choosing "Aucun" while nothing is shown does nothing, so the preference is not
                // rewritten.
                if (shown >= 0) subtitle(p, null)
            }
            val names = Subtitles.labels(subs.map { (g, i) -> g.getTrackFormat(i) })
            subs.forEachIndexed { i, (group, index) ->
                b.subs.choice(names[i], selected = i == shown) {
                    if (i != shown) subtitle(p, group to index)
                }
            }
            b.subs.note("Taille du texte")
            // The size row shows the current size's label and opens the size chooser, then applies
            // the new size to the subtitle view.
            b.subs.choice(Subtitles.SIZES[app.prefs.subSize].first, selected = false) {
                chooseSubtitleSize {
                    b.video.subtitleView?.resizeText(app.prefs.subSize)
                }
            }
        }

        b.tracks.fade(true)
        // On a TV focus lands on the selected audio choice, or on the first one; the left column
        // always has at least one entry here.
        if (isTv()) b.audios.children.let { c -> (c.firstOrNull { it.isSelected } ?: c.first()).requestFocus() }
    }

    /** Pistes lisibles du type demandé, avec leur groupe. */
    private fun found(player: ExoPlayer, type: Int): List<Pair<Tracks.Group, Int>> =
        player.currentTracks.groups.filter { it.type == type }.flatMap { group ->
            (0 until group.length).filter { group.isTrackSupported(it) }.map { group to it }
        }

    /**
     * Hides the tracks panel and gives focus back through uncover, as closePanel does.
     */
    private fun closeTracks() {
        b.tracks.fade(false)
        uncover(b.btnTracks)
    }

    /**
     * Every choice closes the tracks panel before running its action.
     */
    private fun LinearLayout.choice(label: String, selected: Boolean, then: () -> Unit) {
        addView((layoutInflater.inflate(R.layout.cell_choice, this, false) as TextView).apply {
            text = label
            isSelected = selected
            setOnClickListener { closeTracks(); then() }
        })
    }

    /**
     * A heading row in the tracks panel; it has no click action.
     */
    private fun LinearLayout.note(label: String) {
        addView((layoutInflater.inflate(R.layout.cell_note, this, false) as TextView).apply { text = label })
    }

    /** Impose une piste du type donné, ou désactive ce type si aucune. */
    private fun ExoPlayer.pick(type: Int, track: Pair<Tracks.Group, Int>?) {
        // A null track disables the whole type; otherwise the type is enabled and an override
        // forces the given track in its group.
        trackSelectionParameters = trackSelectionParameters.buildUpon()
            .setTrackTypeDisabled(type, track == null)
            .apply {
                track?.let { (group, index) -> setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, index)) }
            }.build()
    }

    /** Passe à une autre version, à la même position. */
    private fun switchTo(target: Item, label: String) {
        // Switches to the version target and keeps the position: single items reload at once,
        // series episodes are looked up first.
        val current = item
        switching?.cancel()
        if (target.kind != Kind.SERIES) {
            // The queue becomes this one entry with the target's identifiers and language, keeping
            // the current title, subtitle and logo.
            replace(listOf(current.copy(rid = target.rid, url = target.url, ext = target.ext, lang = target.lang)), 0)
            return
        }
        // Une série : on cherche le même épisode dans l'autre version.
        toast("Recherche de l'épisode : $label…")
        // Cancelled by a newer switch or by go, so a slow catalog lookup cannot replace a queue
        // the user has left.
        switching = lifecycleScope.launch {
            val catalog = withContext(Dispatchers.IO) { loadEpisodes(this@PlayerActivity, target) }
            // A failed catalog lookup only shows a message; playback of the current version goes
            // on.
            if (catalog.isFailure) return@launch toast(Syncer.message(catalog.exceptionOrNull()!!))

            // The episode queue takes its name and logo from the current entry where they exist.
            val series = target.copy(name = current.sub ?: target.name, logo = current.logo ?: target.logo)
            val candidates = episodeQueue(series, catalog.getOrThrow())
            // Episodes are matched by episodeLabel; if none matches, the current version keeps
            // playing.
            val at = candidates.indexOfFirst { it.episodeLabel == current.episodeLabel }
            if (at < 0) return@launch toast("Cet épisode n'existe pas dans cette version ($label).")

            replace(candidates, at)
        }
    }

    /** Remplace toute la file, et reprend à la position courante. */
    private fun replace(list: List<Play>, at: Int) {
        // Progress is saved under the old entry before the queue changes, and the position is read
        // before load resets scrubTo.
        save(false)
        val keep = position
        queue = list
        index = at
        PlayQueue.list = list
        PlayQueue.index = at
        attempts = 0
        say(null)
        describe()
        retrying?.cancel()
        zapping?.cancel()
        player?.stop()
        // The new entry starts at the old position, so a version switch resumes at the same
        // moment.
        load(keep)
    }

    /** Choix de sous-titres, retenu dans les préférences hors direct. */
    private fun subtitle(p: ExoPlayer, track: Pair<Tracks.Group, Int>?) {
        // Applies the choice and, for videos only, remembers it in the preferences for later
        // loads.
        p.pick(C.TRACK_TYPE_TEXT, track)
        if (live) return

        val prefs = app.prefs
        if (track == null) {
            prefs.subs = SubMode.OFF
        } else {
            // The track's language code and the version's own subtitle language decide the new
            // mode; a language is stored only when the mode becomes ON.
            val lang = Subtitles.code(track.first.getTrackFormat(track.second).language)
            prefs.subs = Subtitles.remember(prefs.subs, lang, Titles.subtitles(item.lang))
            if (prefs.subs == SubMode.ON && lang != null) prefs.subLang = lang
        }
        toast("Choix gardé pour la suite.")
    }

    /** Passe au mode d'affichage suivant de l'image. */
    private fun resize() {
        // Cycles through fit, zoom and stretch and shows the new mode's name.
        val modes = listOf(
            AspectRatioFrameLayout.RESIZE_MODE_FIT to "Image entière",
            AspectRatioFrameLayout.RESIZE_MODE_ZOOM to "Zoom",
            AspectRatioFrameLayout.RESIZE_MODE_FILL to "Image étirée",
        )
        // If the current mode is not in the list, indexOfFirst gives -1 and the cycle starts at
        // fit; from fill, (2 + 1) % 3 = 0 goes back to fit.
        val at = (modes.indexOfFirst { it.first == b.video.resizeMode } + 1) % modes.size
        b.video.resizeMode = modes[at].first
        toast(modes[at].second)
    }

    /** Un épisode est rangé sous sa série ; sinon l'élément lui-même. */
    private fun favoriteKey(p: Play): Pair<Int, String> =
        (if (p.series != null) Kind.SERIES else p.kind) to (p.series ?: p.rid)

    /**
     * Toggles the favorite off the main thread and updates the star with the state returned.
     */
    private fun favorite() {
        val (kind, id) = favoriteKey(item)
        lifecycleScope.launch {
            val saved = toggleFavorite(this@PlayerActivity, kind, id)
            star(saved)
        }
    }

    /**
     * A check icon means the item is in the list, a plus means it is not.
     */
    private fun star(saved: Boolean) {
        b.btnFav.setCompoundDrawablesRelativeWithIntrinsicBounds(
            if (saved) R.drawable.ic_check else R.drawable.ic_plus, 0, 0, 0,
        )
        b.btnFav.contentDescription = if (saved) "Retirer de ma liste" else "Ajouter à ma liste"
    }

    /** Les barres apparaissent au toucher, et le panneau s'efface. */
    private fun touch() {
        // Touches on the touch layer go to a gesture detector: a tap toggles the bars or closes
        // the panel, a vertical fling on a channel zaps.
        val gestures = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            // Returning true on down is what makes the detector report the tap and fling that
            // follow.
            override fun onDown(e: MotionEvent) = true
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                if (b.panel.isVisible) closePanel() else show(if (bars == Bars.FULL) Bars.NONE else Bars.FULL)
                return true
            }
            override fun onFling(from: MotionEvent?, to: MotionEvent, dx: Float, dy: Float): Boolean {
                // The fling must be mostly vertical (|dy| > 1.5 × |dx|); an upward fling has
                // negative velocity and goes to the next channel.
                if (live && abs(dy) > abs(dx) * 1.5f) zap(if (dy < 0) 1 else -1)
                return true
            }
        })
        b.touch.setOnTouchListener { _, e -> gestures.onTouchEvent(e) }
    }

    /** Les touches passent d'abord par [key] ; le relâchement d'une touche traitée est avalé. */
    override fun dispatchKeyEvent(e: KeyEvent): Boolean {
        // Before the binding exists, or after onCreate closed early, keys go to the default
        // handling.
        if (!::b.isInitialized) return super.dispatchKeyEvent(e)
        // Only down events run key(); the matching up event is then swallowed so no view gets a
        // release without its press.
        if (e.action == KeyEvent.ACTION_DOWN && key(e)) {
            consumedKey = e.keyCode
            return true
        }
        if (e.action == KeyEvent.ACTION_UP && e.keyCode == consumedKey) {
            consumedKey = -1
            return true
        }
        return super.dispatchKeyEvent(e)
    }

    /**
     * Media and channel keys are handled in every state; other keys depend on open panels, failure
     * state and whether a channel plays.
     */
    private fun key(e: KeyEvent): Boolean {
        val p = player ?: return false

        // Touches médias et de chaîne.
        when (e.keyCode) {
            // The repeat check keeps a held play/pause key from toggling over and over.
            KeyEvent.KEYCODE_HEADSETHOOK,
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
            -> return true.also { if (e.repeatCount == 0) toggle() }
            KeyEvent.KEYCODE_MEDIA_PLAY -> return true.also { if (!p.playWhenReady) toggle() }
            KeyEvent.KEYCODE_MEDIA_PAUSE -> return true.also { if (p.playWhenReady) toggle() }
            KeyEvent.KEYCODE_MEDIA_STOP -> {
                finish()
                return true
            }
            KeyEvent.KEYCODE_MEDIA_NEXT -> {
                if (live) zap(1) else if (index < queue.lastIndex) go(index + 1)
                return true
            }
            KeyEvent.KEYCODE_MEDIA_PREVIOUS -> {
                if (live) zap(-1) else if (index > 0) go(index - 1)
                return true
            }
            KeyEvent.KEYCODE_MEDIA_REWIND -> {
                if (!live) skip(-10_000)
                return true
            }
            KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {
                if (!live) skip(+30_000)
                return true
            }
            // When not on a channel these keys fall through and get the same handling as any other
            // key.
            KeyEvent.KEYCODE_CHANNEL_UP, KeyEvent.KEYCODE_CHANNEL_DOWN -> if (live) {
                closePanels()
                zap(if (e.keyCode == KeyEvent.KEYCODE_CHANNEL_UP) 1 else -1)
                return true
            }
        }

        // With the channel panel open, keys go to its list for focus and selection.
        if (b.panel.isVisible) return false

        if (b.tracks.isVisible) return inTracks(e)

        val ok = e.keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
            e.keyCode == KeyEvent.KEYCODE_ENTER ||
            e.keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER

        // Message d'erreur affiché : OK relance la lecture.
        if (ok && failed && !b.buttons.hasFocus()) {
            // Only the first press retries; held OK presses are swallowed.
            if (e.repeatCount == 0) retry()
            return true
        }

        // Any key except back restarts the hide timer, so the bars stay while the remote is in
        // use.
        if (e.keyCode != KeyEvent.KEYCODE_BACK) rest()

        if (live) return liveKey(e, ok)

        return movieKey(e, ok)
    }

    /** Les flèches ne déplacent le focus qu'entre les choix du panneau des pistes. */
    private fun inTracks(e: KeyEvent): Boolean {
        // Arrow keys are the only keys handled here; everything else goes to normal dispatch.
        val to = when (e.keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> View.FOCUS_UP
            KeyEvent.KEYCODE_DPAD_DOWN -> View.FOCUS_DOWN
            KeyEvent.KEYCODE_DPAD_LEFT -> View.FOCUS_LEFT
            KeyEvent.KEYCODE_DPAD_RIGHT -> View.FOCUS_RIGHT
            else -> return false
        }
        // Sans focus, le premier appui va sur la première piste.
        val focused = b.tracks.findFocus()
        // When no choice has focus yet, the first arrow press goes to the first entry of the left
        // column.
        val next = (if (focused == null) b.audios.getChildAt(0) else focused.focusSearch(to)) ?: return true
        // Focus may move only to a choice inside the two columns; arrows that would leave the
        // panel are swallowed.
        val inside = next.parent === b.audios || next.parent === b.subs
        if (inside) next.requestFocus()
        return true
    }

    /**
     * Closes whichever panels are open before changing channel.
     */
    private fun closePanels() {
        if (b.panel.isVisible) closePanel()
        if (b.tracks.isVisible) closeTracks()
    }

    /**
     * Remote keys on a channel: digits type a number, OK jumps or opens the list, up and down zap,
     * side arrows and menu show the controls.
     */
    private fun liveKey(e: KeyEvent, ok: Boolean): Boolean {
        // With the full bars up and a button focused, keys go to normal focus navigation.
        if (bars == Bars.FULL && b.buttons.hasFocus()) return false
        // Chiffres du clavier ou du pavé numérique.
        val digit = when (e.keyCode) {
            in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 -> e.keyCode - KeyEvent.KEYCODE_0
            in KeyEvent.KEYCODE_NUMPAD_0..KeyEvent.KEYCODE_NUMPAD_9 -> e.keyCode - KeyEvent.KEYCODE_NUMPAD_0
            else -> -1
        }
        when {
            // Each digit restarts the 1.5-second timer in type.
            digit >= 0 -> type(digit)
            // OK confirms a typed number at once; otherwise a first press opens the channel list.
            ok -> when {
                typed.isNotEmpty() -> jump()
                e.repeatCount == 0 -> openPanel()
            }
            // Up goes to the next entry in the queue and down to the previous one.
            e.keyCode == KeyEvent.KEYCODE_DPAD_UP -> zap(1)
            e.keyCode == KeyEvent.KEYCODE_DPAD_DOWN -> zap(-1)
            // Les flèches latérales, Menu et Info affichent les commandes.
            e.keyCode == KeyEvent.KEYCODE_DPAD_LEFT || e.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || e.keyCode == KeyEvent.KEYCODE_MENU || e.keyCode == KeyEvent.KEYCODE_INFO
            -> {
                // The list button gets focus when it is visible, which needs a queue of more than
                // one entry; otherwise the tracks button does.
                show(Bars.FULL)
                (if (b.btnList.isVisible) b.btnList else b.btnTracks).requestFocus()
            }
            else -> return false
        }
        return true
    }

    /**
     * Remote keys on a video: OK pauses or resumes, left and right skip, up and down show the bars
     * with focus on the time bar or the buttons.
     */
    private fun movieKey(e: KeyEvent, ok: Boolean): Boolean {
        // Once a button has focus, arrows and OK move between buttons and press them.
        if (b.buttons.hasFocus()) return false
        when {
            ok -> if (e.repeatCount == 0) toggle()
            e.keyCode == KeyEvent.KEYCODE_DPAD_LEFT -> skip(-10_000)
            e.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT -> skip(+30_000)
            // Up hides the full bars; with the bars hidden or light, up or Info shows them.
            e.keyCode == KeyEvent.KEYCODE_DPAD_UP && bars == Bars.FULL -> show(Bars.NONE)
            e.keyCode == KeyEvent.KEYCODE_DPAD_UP || e.keyCode == KeyEvent.KEYCODE_INFO ->
                show(Bars.FULL).also { b.bar.requestFocus() }
            e.keyCode == KeyEvent.KEYCODE_DPAD_DOWN || e.keyCode == KeyEvent.KEYCODE_MENU ->
                show(Bars.FULL).also { b.btnTracks.requestFocus() }
            else -> return false
        }
        return true
    }

    /** Une chaîne est rechargée ; une vidéo reprend où elle était. */
    private fun resume(p: ExoPlayer) {
        // Resuming a channel reloads it from its default position rather than continuing from the
        // paused buffer.
        if (live) load(0) else p.play()
    }

    /**
     * Moves a pending target rather than seeking at once, so repeated presses add up before a
     * single seek.
     */
    private fun skip(by: Long) {
        val p = player ?: return
        // Does nothing when the duration is unknown; a stream that cannot seek shows a message
        // instead.
        if (p.duration <= 0) return
        if (!p.isCurrentMediaItemSeekable) {
            toast("Cette vidéo ne permet pas d'avancer ni de reculer.")
            return
        }
        // The target stays between 0 and one second before the end: at 55 s of 60 s, +30 s gives
        // 59 s; at 5 s, -10 s gives 0.
        scrubTo = (position + by).coerceIn(0, (p.duration - 1000).coerceAtLeast(0))
        // From hidden bars the light strip appears; otherwise the display refreshes at once and
        // the hide timer restarts.
        if (bars == Bars.NONE) show(Bars.LIGHT) else { tick(); rest() }
        seeking?.cancel()
        // The seek waits 350 ms after the last press; two right presses from 100 s give one seek
        // to 160 s.
        seeking = lifecycleScope.launch {
            delay(350)
            scrubTo?.let { p.seekTo(it) }
            scrubTo = null
        }
    }

    /**
     * Keeps the last five digits typed: "123456" becomes "23456", so the number always fits in an
     * Int.
     */
    private fun type(digit: Int) {
        typed = (typed + digit).takeLast(5)
        overlay(typed, ms = 1500) { jump() }
    }

    /**
     * Clears the typed digits and their overlay, then goes to the first queue entry whose number
     * matches.
     */
    private fun jump() {
        val wanted = typed.toIntOrNull()
        typed = ""
        typing?.cancel()
        b.digits.isVisible = false
        // Staying on the current channel when it matches avoids reloading it.
        val to = queue.indexOfFirst { wanted != null && it.num == wanted }
        when {
            to >= 0 -> if (to != index) go(to)
            else -> toast("Pas de chaîne $wanted dans cette liste.")
        }
    }

    /** Position visée pendant un déplacement, avant le saut réel. */
    private var scrubTo: Long? = null

    /** Position affichée : la cible visée, sinon celle du lecteur. */
    private val position: Long get() = scrubTo ?: player?.currentPosition ?: 0

    /** Déplacement sur la barre : le saut réel ne part qu'au relâchement. */
    private val scrubbing = object : TimeBar.OnScrubListener {
        // Touching the time bar stops the hide timer and any pending skip seek, so they cannot
        // hide the bar or jump elsewhere while dragging.
        override fun onScrubStart(bar: TimeBar, at: Long) {
            hiding?.cancel()
            seeking?.cancel()
            to(at)
        }
        override fun onScrubMove(bar: TimeBar, at: Long) = to(at)

        // The seek happens once on release; a cancelled drag leaves playback where it was.
        override fun onScrubStop(bar: TimeBar, at: Long, canceled: Boolean) {
            scrubTo = null
            if (!canceled) player?.seekTo(at)
            rest()
        }

        private fun to(at: Long) {
            scrubTo = at
            b.position.text = clock(at)
        }
    }

    /**
     * Shows text in the digits overlay and runs then after ms unless another call or jump cancels
     * it first.
     */
    private fun overlay(text: String, ms: Long, then: () -> Unit) {
        b.digits.text = text
        b.digits.isVisible = true
        typing?.cancel()
        typing = lifecycleScope.launch { hideDigitsAfter(this@PlayerActivity, ms, then) }
    }

    companion object {
        /**
         * Builds a channel queue: kind 0, no series or subtitle, and number = ord + 1, so the
         * first entry gets 1.
         */
        fun live(ctx: Context, items: List<Item>, index: Int) =
            start(ctx, items.map { Play(Kind.LIVE, it.rid, it.name, null, it.logo, it.url, it.ext, null, it.ord + 1) }, index, 0)

        /**
         * The queue is stored in PlayQueue before the screen starts, since onCreate reads it from
         * there rather than from the intent.
         */
        fun start(ctx: Context, list: List<Play>, index: Int, at: Long) {
            PlayQueue.list = list
            PlayQueue.index = index
            PlayQueue.startAt = at
            // Sans licence valide, on passe par l'écran de déblocage.
            if (ctx.app.license.allows(ctx.app.prefs.account)) {
                // The intent carries no extras; all launch data is in PlayQueue.
                ctx.startActivity(Intent(ctx, PlayerActivity::class.java))
            } else {
                UnlockActivity.open(ctx, true)
            }
        }
    }
}
