/*
 * Robolectric tests that drive the app's screens end to end: login, home, browse, film and series
 * detail, player, settings and unlock. Each test seeds state through the app's database and
 * preferences, usually with channels() or films(). Many tests start a local Server whose lambda
 * returns a status, headers and body for each request. Screens are built with Robolectric and then
 * clicked or sent key events, after which the test passes a condition to waitFor on the expected
 * text, activity or stored value. started() reads the next launched activity, and the dialog
 * helpers read and pick entries from the most recent AlertDialog.
 */
package fr.belralio

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

// Les écrans, lancés comme par l'hôte. Les films et séries passent par Titles, dont les motifs
// sont masqués dans ce dépôt : ces tests rangent leurs films directement en base (films()).
@RunWith(RobolectricTestRunner::class)
class JobsTest {
    /**
     * A getter rather than a stored value, so every access reads the application Robolectric set
     * up for the running test. The cast assumes that application is an App.
     */
    private val app get() = RuntimeEnvironment.getApplication() as App

    /**
     * Seeds three live channels, c0 to c2, in one category, then stores the account. The url
     * lambda receives each index, so tests can point it at their own Server. lastSync set to now
     * is undone by the stale-list test, which sets it to 0 to force a refresh.
     */
    private fun channels(acc: Account = Demo.ACCOUNT, url: (Int) -> String = { "http://127.0.0.1:1/$it.ts" }) {
        app.db.edit {
            add(0, Category("info", "Infos"))
            // ord = i keeps the order c0, c1, c2. The player tests rely on it: index 1 is shown as
            // 2  Chaîne 1.
            for (i in 0..2) add(Item(0, "c$i", "Chaîne $i", "info", url = url(i), ord = i))
        }
        app.prefs.account = acc
        app.prefs.lastSync = System.currentTimeMillis()
        app.prefs.catalog = Syncer.CATALOG
    }

    /**
     * nextStartedActivity removes the intent it returns. Two calls in a row therefore report
     * successive launches, and null means nothing was started since the last call.
     */
    private fun started(a: Activity) = shadowOf(a).nextStartedActivity?.component?.className

    // Deux versions d'un film de la démo, rangées comme Db.add les écrit : Titles, qui les lirait
    // depuis leur nom, a ses motifs masqués dans ce dépôt.
    private fun films(base: String = "http://127.0.0.1:1") {
        channels()
        app.db.writableDatabase.run {
            execSQL("INSERT INTO cat VALUES(1,'av','Aventure',0)")
            // Both rows share the name, norm and grp values and differ only in rid, url and lang.
            // filmDetailSwitchesVersion sees them as two versions labelled Multilingue and VOSTFR.
            for ((rid, lang) in listOf("demo-sintel" to "MULTI", "sintel-vostfr" to "VOSTFR"))
                execSQL("INSERT INTO item(kind,rid,name,norm,cat,logo,url,ord,added,grp,lang) VALUES(1,?,'Sintel','sintel','av','http://127.0.0.1:1/s.jpg',?,0,1,77,?)",
                    arrayOf(rid, "$base/$rid.mp4", lang))
        }
    }

    // La fiche de Sintel, ouverte comme depuis l'accueil.
    private fun sintel() = Robolectric.buildActivity(DetailActivity::class.java,
        Intent().putExtra("kind", 1).putExtra("rid", "demo-sintel").putExtra("name", "Sintel")).setup().get()

    @Test
    fun emptyLinkIsRefused() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // No link is typed before go, so the link tab submits an empty field.
        login.b.tabLink.performClick()
        login.b.go.performClick()
        assertEquals("Ce lien n'est pas valide.", login.b.status.text.toString())
    }

    @Test
    fun m3uLinkLogsIn() {
        Server { _, _ -> Triple(200, emptyMap(), "#EXTM3U\n#EXTINF:-1 group-title=\"Infos\",Une\nhttp://x/1.ts\n") }.use { s ->
            val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
            login.b.tabLink.performClick()
            login.b.url.setText("${s.url}/liste.m3u")
            login.b.go.performClick()
            waitFor("accueil") { started(login) == HomeActivity::class.java.name }
        }
        assertEquals(Account.Type.M3U, app.prefs.account?.type)
        // count(0) counts live items. The playlist's single entry gives 1.
        assertEquals(1, app.db.count(0))
    }

    @Test
    fun pickedFileIsRead() {
        val uri = android.net.Uri.parse("content://fichiers/liste.m3u")
        // registerInputStream serves the playlist for the content URI, so the sync reads the
        // picked file without a Server.
        shadowOf(app.contentResolver).registerInputStream(uri, "#EXTINF:-1,Une\nhttp://x/1.ts\n".byteInputStream())
        // run returns null on success and an error message otherwise, as the test with the 500
        // response shows.
        assertNull(runBlocking { app.sync.run(Account.fromLink(uri.toString())!!) })
        assertEquals(Account(Account.Type.M3U, url = uri.toString()) to 1, app.prefs.account to app.db.count(0))
    }

    @Test
    fun xtreamLoginLoadsChannelsAndAccountFacts() {
        val lists = mapOf(
            "get_live_categories" to """[{"category_id":"1","category_name":"Infos"}]""",
            "get_live_streams" to """[{"stream_id":7,"name":"Une","category_id":"1"}]""",
        )
        val info = """{"user_info":{"auth":1,"exp_date":"1700000000","max_connections":"2"}}"""
        // A request whose query has no action parameter gets the account info. An action maps to
        // its list, and an unknown action gets an empty JSON array.
        Server { _, q -> Triple(200, emptyMap(), q.substringAfter("action=", "").substringBefore('&').let { if (it.isEmpty()) info else lists[it] ?: "[]" }) }.use { s ->
            val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
            login.b.server.setText(s.url)
            login.b.user.setText("moi")
            login.b.pass.setText("bon")
            login.b.go.performClick()
            waitFor("accueil") { started(login) == HomeActivity::class.java.name }
        }
        // exp_date arrives in seconds, 1700000000, and is expected stored in milliseconds,
        // 1_700_000_000_000. max_connections stays the string 2.
        assertEquals(Triple("Une", 1_700_000_000_000L, "2"), Triple(app.db.item(0, "7")?.name, app.prefs.expires, app.prefs.maxConnections))
    }

    @Test
    fun xtreamLoadsThatFailKeepThePreviousAccount() {
        channels()
        app.db.toggleFavorite(0, "c1")
        // Only the list requests fail with 500 while the account check succeeds, so the failure
        // comes after authentication.
        Server { _, q -> if ("action=" in q) Triple(500, emptyMap(), "") else Triple(200, emptyMap(), """{"user_info":{"auth":1}}""") }.use { s ->
            assertEquals("Le serveur a répondu avec une erreur (500).", runBlocking { app.sync.run(Account(Account.Type.XTREAM, s.url, "moi", "bon")) })
        }
        // The previous demo account, its three channels and the c1 favourite all survive the
        // failed sync.
        assertEquals(Triple(Demo.ACCOUNT, 3, true), Triple(app.prefs.account, app.db.count(0), app.db.isFavorite(0, "c1")))
    }

    @Test
    fun wrongCodesShowTheMessage() {
        // auth 0 is the rejected case. The status line shows the message and no account is stored.
        Server { _, _ -> Triple(200, emptyMap(), """{"user_info":{"auth":0}}""") }.use { s ->
            val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
            login.b.server.setText(s.url)
            login.b.user.setText("moi")
            login.b.pass.setText("faux")
            login.b.go.performClick()
            waitFor("message") { login.b.status.text.toString() == "Nom d'utilisateur ou mot de passe incorrect." }
        }
        assertNull(app.prefs.account)
    }

    @Test
    fun homeShowsChannelsAndTogglesFavourite() {
        channels()
        app.db.toggleFavorite(0, "c1")
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        waitFor("mes chaînes") { "Mes chaînes" in texts(home) && "Chaîne 1" in texts(home) }
        // Appui long sur la case de la chaîne : elle quitte les favoris et la rangée disparaît.
        var cell = ArrayList<View>().also { home.window.decorView.findViewsWithText(it, "Chaîne 1", View.FIND_VIEWS_WITH_TEXT) }.first()
        // Climbs from the text view up to the list's direct child, which is the cell that takes
        // the long click.
        while ((cell.parent as View).id != R.id.list) cell = cell.parent as View
        cell.performLongClick()
        waitFor("rangée retirée") { "Mes chaînes" !in texts(home) }
        assertFalse(app.db.isFavorite(0, "c1"))
    }

    @Test
    fun staleListIsRefreshedOnOpeningWithStepsInStatusLine() {
        // The latch holds back the server's reply so the first status step can be seen before the
        // sync finishes. The ten-second limit on await stops a stuck test from blocking the server
        // thread forever.
        val gate = java.util.concurrent.CountDownLatch(1)
        Server { _, _ -> gate.await(10, java.util.concurrent.TimeUnit.SECONDS); Triple(200, emptyMap(), "#EXTM3U\n#EXTINF:-1 group-title=\"Infos\",Chaîne neuve\nhttp://x/n.ts\n") }.use { s ->
            channels(Account(Account.Type.M3U, url = "${s.url}/liste.m3u"))
            // A lastSync of 0 makes the list stale, so opening home starts a refresh.
            app.prefs.lastSync = 0
            val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
            waitFor("étape") { "Connexion au serveur…" in texts(home) }
            gate.countDown()
            // The refresh counts as done when lastSync is set again and no text on screen still
            // starts with a step word.
            waitFor("liste à jour") { app.prefs.lastSync > 0 && texts(home).none { it.startsWith("Connexion") || it.startsWith("Lecture") } }
        }
        // Finding the served channel by search shows that the refresh stored it.
        assertEquals(listOf("Chaîne neuve"), app.db.search(0, "neuve").map { it.name })
    }

    @Test
    @Config(qualifiers = "television")
    fun tvHeaderOpensChannels() {
        channels()
        val home = Robolectric.setupActivity(HomeActivity::class.java)
        waitFor("en-tête") { home.findViewById<View>(R.id.live)?.isShown == true }
        home.requireViewById<View>(R.id.live).performClick()
        // Kind 0 opens the channels. -1 is returned when the extra is missing, which would fail
        // the assertion.
        assertEquals(0, shadowOf(home).nextStartedActivity.getIntExtra("kind", -1))
    }

    @Test
    fun browseListsChannelsAndSearches() {
        channels()
        val browse = Robolectric.buildActivity(BrowseActivity::class.java, Intent().putExtra("kind", 0)).setup().get()
        waitFor("chaînes") { browse.items.itemCount == 3 }
        // The query lacks the accent of Chaîne 2 and still leaves exactly one match, c2.
        browse.b.query.setText("chaine 2")
        waitFor("recherche") { browse.items.itemCount == 1 }
        assertEquals("c2", browse.items.items[0].rid)
    }

    @Test
    fun browseCategoriesAndGuideLine() {
        val now = System.currentTimeMillis() / 1000
        // Timestamps are in seconds. The listing started 60 s ago and ends in 600 s, so it is the
        // current programme.
        val epg = """{"epg_listings":[{"title":"TGUgam91cm5hbA==","start_timestamp":"${now - 60}","stop_timestamp":"${now + 600}"}]}"""
        Server { _, _ -> Triple(200, emptyMap(), epg) }.use { s ->
            channels(Account.xtream(s.url, "u", "p")!!)
            app.db.toggleFavorite(0, "c1")
            val browse = Robolectric.buildActivity(BrowseActivity::class.java, Intent().putExtra("kind", 0)).setup().get()
            // The favourites row comes first, then all channels, then each category.
            waitFor("catégories") { texts(browse.b.cats) == listOf("Mes chaînes", "Toutes les chaînes", "Infos") }
            browse.b.cats.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            // Only c1 is a favourite, so the first row lists one channel.
            waitFor("mes chaînes") { browse.items.itemCount == 1 }
            browse.b.grid.findViewHolderForAdapterPosition(0)!!.itemView.requestFocus()
            // Focusing a channel fills the info line as the channel name, a colon, then the
            // current title.
            waitFor("guide") { browse.b.info.text == "Chaîne 1 : Le journal" }
        }
    }

    @Test
    @Config(qualifiers = "television")
    fun homeHeroShowsFilmAndShelves() {
        films()
        val home = Robolectric.setupActivity(HomeActivity::class.java)
        waitFor("résumé") { home.findViewById<android.widget.TextView>(R.id.heroPlot)?.text?.isNotEmpty() == true }
        val hero = listOf(R.id.heroTitle, R.id.heroMeta).map { home.requireViewById<android.widget.TextView>(it).text.toString() }
        assertEquals(listOf("Sintel", "2010  ·  Animation, fantastique"), hero)
        val frame = home.requireViewById<View>(R.id.heroImage).parent as View
        waitFor("image 16:9") { frame.width > 0 }
        // Height over width is 9/16 = 0.5625 for a 16:9 frame, with a 0.01 tolerance for pixel
        // rounding.
        assertEquals(0.5625f, frame.height.toFloat() / frame.width, 0.01f)
        val rows = home.requireViewById<RecyclerView>(R.id.rows)
        waitFor("rayons") { rows.adapter!!.itemCount == 3 }
        // Scrolling to the third shelf lets its row be laid out, so its title can be found among
        // the texts.
        rows.scrollToPosition(2)
        waitFor("rayon Aventure") { "Aventure" in texts(rows) }
        home.requireViewById<View>(R.id.more).performClick()
        // The more button opens the detail screen. started consumes that launch, so the next check
        // sees only what play starts.
        assertEquals(DetailActivity::class.java.name, started(home))
        home.requireViewById<View>(R.id.play).performClick()
        waitFor("lecture") { started(home) == PlayerActivity::class.java.name }
        // The test sets no preferred language, and play queues the MULTI version alone.
        assertEquals("demo-sintel", PlayQueue.list.single().rid)
    }

    @Test
    fun filmDetailSwitchesVersion() {
        films()
        val detail = sintel()
        val versions = detail.requireViewById<RecyclerView>(R.id.versions)
        waitFor("versions") { versions.isShown && texts(versions) == listOf("Multilingue", "VOSTFR") }
        // Position 1 is the VOSTFR version. Play then queues that rid together with its lang.
        versions.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        detail.requireViewById<View>(R.id.play).performClick()
        assertEquals("sintel-vostfr" to "VOSTFR", PlayQueue.list.single().let { it.rid to it.lang })
    }

    @Test
    fun filmDetailShowsDemoFacts() {
        channels()
        val detail = sintel()
        waitFor("fiche") { "De Colin Levy" in texts(detail) }
        assertTrue("Lecture" in texts(detail))
    }

    @Test
    fun filmProgressOffersResumeRestartAndMyList() {
        channels()
        // A saved position of 90_000 ms out of 888_000 ms. 90 s is what the play button shows as
        // 1:30.
        app.db.saveProgress(Progress(1, "demo-sintel", null, "Sintel", null, null, 90_000, 888_000))
        val home = Robolectric.setupActivity(HomeActivity::class.java)
        waitFor("rangée reprendre") { texts(home).containsAll(listOf("Reprendre", "Sintel")) }
        val detail = sintel()
        val play = detail.requireViewById<android.widget.TextView>(R.id.play)
        waitFor("reprise") { play.text == "Reprendre à 1:30" && detail.requireViewById<View>(R.id.restart).isVisible }
        play.performClick()
        // Resume passes the saved 90_000 ms on as PlayQueue.startAt.
        assertEquals(PlayerActivity::class.java.name to 90_000L, started(detail) to PlayQueue.startAt)
        detail.requireViewById<View>(R.id.restart).performClick()
        // Restart sets the start point back to 0 ms.
        assertEquals(0L, PlayQueue.startAt)
        detail.requireViewById<View>(R.id.fav).performClick()
        waitFor("ma liste") { app.db.isFavorite(1, "demo-sintel") && "✓  Ma liste" in texts(detail) }
    }

    @Test
    fun seriesDetailListsEpisodes() {
        channels()
        val intent = Intent().putExtra("kind", 2).putExtra("rid", "demo-courts").putExtra("name", "Courts")
        val detail = Robolectric.buildActivity(DetailActivity::class.java, intent).setup().get()
        // Episode rows carry a number and a dot. A row starting with 4. shows that at least four
        // episodes loaded.
        waitFor("épisodes") { texts(detail).any { it.startsWith("4. ") } }
    }

    @Test
    fun playerShowsErrorForMissingChannel() {
        // A var captured by the Server lambda, so setting it to 200 later makes the following
        // requests succeed.
        var code = 404
        Server { _, _ -> Triple(code, emptyMap(), "x") }.use { s ->
            channels { "${s.url}/live/$it.ts" }
            PlayerActivity.live(Robolectric.setupActivity(HomeActivity::class.java), app.db.all(0), 1)
            val player = Robolectric.buildActivity(PlayerActivity::class.java).setup().get()
            waitFor("erreur", step = 500) { player.b.message.text.startsWith("Cette chaîne n'est pas disponible.") }
            // Index 1 is shown as its position plus one, 2, before the name.
            assertEquals("2  Chaîne 1", player.b.channel.text.toString())
            code = 200
            // Clicking the error message retries the channel, which now gets 200 and plays.
            player.b.message.performClick()
            waitFor("reprise") { player.player?.isPlaying == true && !player.b.message.isShown }
        }
    }

    @Test
    fun channelThatKeepsEndingIsReconnectedEachTime() {
        val opened = java.util.concurrent.atomic.AtomicInteger()
        // Each open of the stream counts once. Every response reports an 11-second duration, so
        // the stream keeps ending and the player keeps reconnecting.
        Server { _, _ -> opened.incrementAndGet(); Triple(200, mapOf("X-Content-Duration" to "11"), "x") }.use { s ->
            channels { "${s.url}/live/$it.ts" }
            PlayerActivity.live(Robolectric.setupActivity(HomeActivity::class.java), app.db.all(0), 0)
            Robolectric.buildActivity(PlayerActivity::class.java).setup()
            // Chaque reprise qui tient dix secondes rend toutes les tentatives.
            waitFor("huit ouvertures", step = 2000) { opened.get() > 7 }
        }
    }

    @Test
    fun playerResizesAndKeepsChannelFavourite() {
        Server { _, _ -> Triple(200, emptyMap(), "x") }.use { s ->
            channels { "${s.url}/live/$it.ts" }
            PlayerActivity.live(Robolectric.setupActivity(HomeActivity::class.java), app.db.all(0), 0)
            val player = Robolectric.buildActivity(PlayerActivity::class.java).setup().get()
            waitFor("lecture") { player.player?.isPlaying == true }
            player.b.btnSize.performClick()
            // One press of the size button switches the video to zoom mode.
            assertEquals(androidx.media3.ui.AspectRatioFrameLayout.RESIZE_MODE_ZOOM, player.b.video.resizeMode)
            player.b.btnFav.performClick()
            waitFor("favori") { app.db.isFavorite(0, "c0") }
        }
    }

    @Test
    fun playerZapsAndListsChannels() {
        channels()
        PlayerActivity.live(Robolectric.setupActivity(HomeActivity::class.java), app.db.all(0), 0)
        val player = Robolectric.buildActivity(PlayerActivity::class.java).setup().get()
        player.dispatchKeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DPAD_DOWN))
        // Down from the first of three channels wraps to the last one, index 2, shown as 3.
        assertEquals("3  Chaîne 2", player.b.channel.text.toString())
        player.dispatchKeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DPAD_CENTER))
        // Center opens the channel panel with its list.
        waitFor("liste") { player.b.panel.isShown && "Chaîne 0" in texts(player.b.list) }
        player.b.list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Picking row 0 tunes Chaîne 0 and closes the panel.
        assertEquals("1  Chaîne 0" to false, player.b.channel.text.toString() to player.b.panel.isShown)
    }

    @Test
    fun playerGoesOnToNextEpisode() {
        // e1 reports 6 seconds and e2 reports 600, so e1 ends quickly and playback moves on.
        Server { path, _ -> Triple(200, mapOf("X-Content-Duration" to if (path.endsWith("e1.mp4")) "6" else "600"), "x") }.use { s ->
            channels()
            val eps = (1..2).map { Play(2, "e$it", "Épisode $it", url = "${s.url}/series/e$it.mp4", series = "s1") }
            PlayerActivity.start(Robolectric.setupActivity(HomeActivity::class.java), eps, 0, 0)
            val player = Robolectric.buildActivity(PlayerActivity::class.java).setup().get()
            assertTrue(player.b.btnNext.isVisible)
            waitFor("épisode suivant", step = 1000) { player.b.title.text == "Épisode 2" }
            // e1's saved position is its whole 6 s length, 6_000 ms.
            waitFor("fini") { app.db.progress(2, "e1")?.pos == 6_000L }
            // On the last episode of the queue the next button is hidden.
            assertTrue(!player.b.btnNext.isVisible)
        }
    }

    @Test
    fun playerSwitchesFilmVersion() {
        val asked = java.util.concurrent.CopyOnWriteArrayList<String>()
        // A copy-on-write list, because the Server records paths on its own thread while the test
        // reads them.
        Server { path, _ -> asked += path; Triple(200, mapOf("X-Content-Duration" to "600"), "x") }.use { s ->
            films(s.url)
            val film = app.db.item(1, "demo-sintel")!!
            PlayerActivity.start(Robolectric.setupActivity(HomeActivity::class.java), listOf(Play(1, film.rid, film.name, url = film.url, lang = film.lang)), 0, 0)
            val player = Robolectric.buildActivity(PlayerActivity::class.java).setup().get()
            waitFor("lecture") { player.player?.isPlaying == true }
            player.b.btnTracks.performClick()
            waitFor("versions") { texts(player.b.audios) == listOf("Multilingue", "VOSTFR") }
            // Child 1 of the versions row is VOSTFR. Choosing it reloads playback from that
            // version's URL.
            player.b.audios.getChildAt(1).performClick()
            waitFor("autre version") { "/sintel-vostfr.mp4" in asked && player.player?.isPlaying == true }
            assertEquals("sintel-vostfr" to false, PlayQueue.list.single().rid to player.b.tracks.isShown)
        }
    }

    @Test
    fun playerShowsGuideAndJumpsToTypedChannel() {
        val now = System.currentTimeMillis() / 1000
        val epg = """{"epg_listings":[{"title":"TGUgam91cm5hbA==","start_timestamp":"${now - 60}","stop_timestamp":"${now + 600}"}]}"""
        // Only the guide API path returns the listing. Stream paths get a short body.
        Server { path, _ -> Triple(200, emptyMap(), if (path == "/player_api.php") epg else "x") }.use { s ->
            channels(Account.xtream(s.url, "u", "p")!!) { "${s.url}/live/$it.ts" }
            PlayerActivity.live(Robolectric.setupActivity(HomeActivity::class.java), app.db.all(0), 0)
            val player = Robolectric.buildActivity(PlayerActivity::class.java).setup().get()
            waitFor("guide") { player.b.now.isShown && player.b.now.text == "Le journal" }
            // Typing 3 jumps to the third channel, index 2.
            player.dispatchKeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_3))
            waitFor("chaîne 3") { player.b.channel.text == "3  Chaîne 2" }
        }
    }

    @Test
    fun playerSavesFilmProgress() {
        Server { _, _ -> Triple(200, mapOf("X-Content-Duration" to "600"), "x") }.use { s ->
            channels()
            PlayerActivity.start(Robolectric.setupActivity(HomeActivity::class.java), listOf(Play(1, "f1", "Film", url = "${s.url}/movie/f1.mp4")), 0, 0)
            val player = Robolectric.buildActivity(PlayerActivity::class.java).setup().get()
            waitFor("lecture") { player.player?.isPlaying == true }
            waitFor("sauvegarde", step = 1000) { app.db.progress(1, "f1") != null }
            // The 600 s from the duration header is stored as 600_000 ms.
            assertEquals(600_000, app.db.progress(1, "f1")!!.dur)
            player.b.btnTracks.performClick()
            waitFor("pistes") { player.b.tracks.isShown && "Piste unique" in texts(player) }
            assertTrue("Cette vidéo ne contient pas de sous-titres." in texts(player))
        }
    }

    // Ouvre les réglages depuis l'en-tête de l'accueil.
    private fun settings(): HomeActivity {
        val home = Robolectric.setupActivity(HomeActivity::class.java)
        waitFor("en-tête") { home.findViewById<View>(R.id.settings)?.isShown == true }
        home.requireViewById<View>(R.id.settings).performClick()
        return home
    }

    // Choisit, dans le dernier menu ouvert, l'entrée qui commence par label.
    private fun pick(label: String) {
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Picks the first entry that starts with label, and first throws NoSuchElementException if
        // none does. Idling the main looper applies the choice before the next assertion or pick.
        shadowOf(list).performItemClick((0 until list.count).first { list.getItemAtPosition(it).toString().startsWith(label) })
        ShadowLooper.idleMainLooper()
    }

    /**
     * Lists every entry of the latest dialog, for checking labels that show the current values.
     */
    private fun entries() = (ShadowDialog.getLatestDialog() as AlertDialog).listView.let { l -> (0 until l.count).map { l.getItemAtPosition(it).toString() } }

    private fun message() = ShadowDialog.getLatestDialog().findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString()

    @Test
    fun settingsShowPlaylistInfo() {
        channels(Account.xtream("http://127.0.0.1:1", "u", "p")!!)
        app.prefs.maxConnections = "2"
        settings()
        pick("Infos de ma playlist")
        // channels() stores no expiry, so the info reads as not communicated. The screen count
        // comes from maxConnections.
        assertTrue(message().lines().containsAll(listOf("Date de fin non communiquée", "Écrans en même temps : 2")))
    }

    @Test
    fun settingsPreferredLanguagePicksVersion() {
        films()
        settings()
        pick("Langue préférée")
        assertEquals(listOf("Standard", "VOSTFR"), entries())
        pick("VOSTFR")
        // Choosing VOSTFR both saves the language and makes latest(1) hold only that version's
        // rid.
        assertEquals("VOSTFR" to "sintel-vostfr", app.prefs.lang to app.db.latest(1).single().rid)
    }

    @Test
    fun settingsRefreshReportsError() {
        channels(Account.xtream("http://127.0.0.1:1", "u", "p")!!)
        settings()
        pick("Actualiser la liste")
        waitFor("alerte") { ShadowDialog.getLatestDialog().isShowing && ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.message) != null }
        // The account's server gives no answer in this test, so the refresh reports the
        // no-response message.
        assertEquals("Le serveur ne répond pas. Vérifie l'adresse et le port.", message())
    }

    @Test
    fun settingsChangeFormatAndSubtitles() {
        channels()
        settings()
        pick("Format des chaînes")
        // One pick turns liveHls on, and the entry's label then shows HLS.
        assertTrue(app.prefs.liveHls && "Format des chaînes : HLS (m3u8)" in entries())
        pick("Sous-titres")
        pick("Afficher")
        pick("Toujours")
        assertEquals(SubMode.ON, app.prefs.subs)
        pick("Langue")
        pick("Anglais")
        assertEquals("en", app.prefs.subLang)
        pick("Taille du texte")
        pick("Grande")
        // Large text is stored as size 2, and each submenu label shows its chosen value.
        assertEquals(2 to listOf("Afficher : Toujours", "Langue : Anglais", "Taille du texte : Grande"), app.prefs.subSize to entries())
    }

    @Test
    fun settingsOpenLoginAndAbout() {
        channels()
        val home = settings()
        pick("Changer de playlist")
        assertEquals(LoginActivity::class.java.name, started(home))
        home.requireViewById<View>(R.id.settings).performClick()
        pick("Confidentialité et licences")
        // The about dialog is checked for its credit line.
        assertTrue(message().contains("Blender Foundation"))
    }

    @Test
    fun logoutWipesDataAndShowsLogin() {
        channels()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // leave asks for confirmation, and the positive button carries out the logout.
        home.leave()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("connexion") { started(home) == LoginActivity::class.java.name }
        assertNull(app.prefs.account)
        // Logout clears the account and every live channel.
        assertEquals(0, app.db.count(0))
    }

    @Test
    fun unlockScreenShowsFreeAccess() {
        val unlock = Robolectric.buildActivity(UnlockActivity::class.java).setup().get()
        waitFor("écran") { "NuroTV est débloqué" in texts(unlock) }
        // The unlock screen reports free access, and the license's access value agrees.
        assertEquals(Access.FREE, app.license.access)
    }
}
