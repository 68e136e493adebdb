/*
 * Checks, under Robolectric, the rules the screens rely on: M3U import, Xtream replies, the
 * database, the licence, subtitles and progress. Each test drives the real application's objects.
 * Xtream replies come from a local Server whose answer function fixes the HTTP code and body. The
 * licence test uses a TestShop and a clock it moves by hand.
 */
package fr.belralio

import android.app.Activity
import java.io.StringReader
import java.net.ConnectException
import java.net.UnknownHostException
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

// Les règles dont dépendent les écrans : lecture M3U et Xtream, base, licence, sous-titres.
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    /**
     * A getter, so each use fetches the application Robolectric built for the test that is
     * running.
     */
    private val app get() = RuntimeEnvironment.getApplication() as App

    // Client Xtream du compte « u »/« p » sur le serveur de test.
    private fun xtream(s: Server) = Xtream(Account.xtream(s.url, "u", "p")!!, OkHttpClient())

    @Test
    fun m3uGroupsAndSkipsOrphanUrls() {
        // The first URL has no #EXTINF line before it and is expected to be skipped, so three of
        // the four URLs count. group-title is expected to win over the #EXTGRP that follows it, a
        // lone #EXTGRP gives the group, and an entry with neither falls into M3u.NO_GROUP.
        val list = """
            #EXTM3U
            http://x/orpheline.ts
            #EXTINF:-1 tvg-logo="" group-title="Infos",Une, deux
            #EXTGRP:Ignoré
            http://x/1.ts
            #EXTINF:-1,Sans groupe
            #EXTGRP:Sports
            http://x/2.m3u8?token=1
            #EXTINF:-1,Rien
            http://x/3
        """.trimIndent()
        // edit hands back the lambda's result, here the counts from the import.
        val counts = app.db.edit { M3u.import(StringReader(list), this) }
        assertEquals(3, counts.live)
        assertEquals(listOf("Infos", "Sports", M3u.NO_GROUP), app.db.categories(0).map { it.name })
        val one = app.db.byCategory(0, "Infos").single()
        // Only the first comma ends the attributes, so the name keeps its own comma; an empty
        // tvg-logo is expected to give a null logo.
        assertEquals("Une, deux" to null, one.name to one.logo)
        // The extension is read before the query string and comes back lower-cased; a URL ending
        // in .b gives null.
        assertEquals("m3u8", M3u.extension("http://x/2.M3U8?token=1"))
        assertNull(M3u.extension("http://x/a.b"))
    }

    @Test
    fun xtreamStreamReadingKeepsScalarsOnly() {
        val seen = ArrayList<Map<String, String>>()
        // Each map is copied before it is stored. The expected result drops the null and the
        // array, turns the number 12 into "12", and skips the bare 5.
        Xtream.objects(StringReader("""[{"a":12,"b":"x","c":null,"d":[1]}, 5, {"a":"y"}]""")) { seen += HashMap(it) }
        assertEquals(listOf(mapOf("a" to "12", "b" to "x"), mapOf("a" to "y")), seen)
        // A top-level object instead of an array must give no callback; error would fail the test
        // if one came.
        Xtream.objects(StringReader("""{"user_info":{}}""")) { error("jamais") }
    }

    @Test
    fun xtreamAnswersBecomeMessages() {
        // Returns the message of whatever login throws, or null when login succeeds.
        fun login(code: Int, body: String) = Server { _, _ -> Triple(code, emptyMap(), body) }.use { s ->
            runCatching { xtream(s).login() }.exceptionOrNull()?.message
        }
        assertEquals("L'abonnement de ce compte est expiré.", login(200, """{"user_info":{"status":"Expired"}}"""))
        assertEquals("Le serveur refuse l'accès. Vérifie les codes.", login(403, ""))
        assertEquals("Le serveur a répondu avec une erreur (500).", login(500, ""))
        // A body that is not JSON gives a message starting with this sentence, whatever its end.
        assertTrue(login(200, "<html>")!!.startsWith("Ce serveur ne répond pas comme un serveur Xtream"))
        assertNull(login(200, """{"user_info":{"auth":1,"exp_date":"1700000000"}}"""))
    }

    @Test
    fun xtreamGuideIsDecoded() {
        val epg = """{"epg_listings":[{"title":"TGUgam91cm5hbA==","start_timestamp":"10","stop_timestamp":"20"},{"start_timestamp":"1"}]}"""
        // Only a request whose query names get_short_epg gets the listings; any other gets an
        // empty body.
        val guide = Server { _, q -> Triple(200, emptyMap(), if ("get_short_epg" in q) epg else "") }.use { s ->
            xtream(s).guide("7")
        }
        // The title is encoded in the reply and expected back as plain text, and the second-based
        // timestamps 10 and 20 become 10_000 and 20_000 ms. The listing with only a start is not
        // kept.
        assertEquals(listOf(Programme("Le journal", 10_000, 20_000)), guide)
    }

    @Test
    fun xtreamSeriesEpisodesAreSortedWithFallbacks() {
        // Episode "a" has no season or episode_num. It is expected to take season 1 from its key
        // and number 2 from its place in the list. The entry without an id is dropped. Only the
        // first backdrop is kept.
        val info = """{"info":{"backdrop_path":["http://x/f.jpg","http://x/g.jpg"]},"episodes":{
            "2":[{"id":"b","season":"2","episode_num":"1"}],
            "1":[{"title":"sans id"},{"id":"a","title":"Pilote"}]}}"""
        val series = Server { _, _ -> Triple(200, emptyMap(), info) }.use { s ->
            xtream(s).series("9")
        }
        assertEquals("http://x/f.jpg", series.backdrop)
        assertEquals(listOf(Triple("a", 1, 2), Triple("b", 2, 1)), series.episodes.map { Triple(it.id, it.season, it.number) })
        assertEquals("Pilote", series.episodes[0].title)
        val none = Server { _, _ -> Triple(200, emptyMap(), "<html>") }.use { s ->
            runCatching { xtream(s).series("9") }.exceptionOrNull()?.message
        }
        assertEquals("Les épisodes de cette série sont introuvables.", none)
    }

    @Test
    fun syncErrorsAreSentences() {
        assertEquals("Serveur introuvable. Vérifie l'adresse et ta connexion internet.", Syncer.message(UnknownHostException()))
        assertEquals("Le serveur ne répond pas. Vérifie l'adresse et le port.", Syncer.message(ConnectException()))
        // A playlist holding only its header yields nothing, and run returns the error sentence
        // instead of throwing.
        val bad = Server { _, _ -> Triple(200, emptyMap(), "#EXTM3U\n") }.use { s ->
            runBlocking { app.sync.run(Account(Account.Type.M3U, url = "${s.url}/vide.m3u")) }
        }
        assertEquals("Aucune chaîne ni film trouvé. Ce lien n'est pas une playlist M3U.", bad)
        // A failed sync must not store the account.
        assertNull(app.prefs.account)
    }

    @Test
    fun favouritesToggleAndSearchEscapes() {
        app.db.edit {
            add(0, Category("c", "C"))
            add(Item(0, "a", "Canal 50% Été", "c"))
            add(Item(0, "b", "Canal 500", "c"))
        }
        // toggleFavorite returns the new state: true when added, false when removed.
        assertTrue(app.db.toggleFavorite(0, "a"))
        assertEquals(listOf("a"), app.db.favorites(0).map { it.rid })
        assertFalse(app.db.toggleFavorite(0, "a"))
        // The search ignores case and accents and matches % as a plain character. So "50% ete"
        // finds "Canal 50% Été" but not "Canal 500".
        assertEquals(listOf("a"), app.db.search(0, "50% ete").map { it.rid })
        assertEquals(2, app.db.search(0, "canal").size)
        assertTrue(app.db.search(0, "  ").isEmpty())
    }

    @Test
    fun resumeKeepsLatestPerWork() {
        fun save(rid: String, series: String?, pos: Long) =
            app.db.saveProgress(Progress(if (series == null) 1 else 3, rid, series, rid, null, null, pos, 100_000))
        save("f", null, 50_000)
        save("e1", "s", 99_000)
        // Makes e2's save later than e1's, so the later episode of series "s" replaces e1.
        Thread.sleep(5)
        save("e2", "s", 40_000)
        save("court", null, 10_000)
        // Of four saves, e1 gives way to e2 from the same series, and "court", at 10_000 of
        // 100_000, does not appear.
        assertEquals(listOf("e2", "f"), app.db.resume().map { it.rid })
    }

    /** Boutique de test : ce qu'elle répond est fixé ici. */
    private class TestShop(var owned: Boolean = false, var sale: Sale = Sale.CANCELLED) : Shop {
        /**
         * A no-op, since these tests never watch for changes.
         */
        override var changed: () -> Unit = {}
        override suspend fun owned() = owned
        override suspend fun price() = "3 €"
        override suspend fun buy(from: Activity) = sale
    }

    @Test
    fun licenceTrialRunsOutAndPurchaseUnlocks() {
        var now = 1_000_000_000_000L
        val shop = TestShop()
        // The clock lambda reads now, so moving now ages the licence without waiting.
        val license = License(app, shop) { now }
        assertEquals(Access.NEW, license.access)
        // Before a trial starts, only the demo account is allowed.
        assertFalse(license.allows(Account(Account.Type.XTREAM)))
        assertTrue(license.allows(Demo.ACCOUNT))
        assertTrue(runBlocking { license.begin() })
        now += 2 * 86_400_000L + 1
        // Two days and 1 ms in, five days are reported left.
        assertEquals(Access.TRIAL to 5, license.access to license.daysLeft)
        now += 6 * 86_400_000L
        // Eight days and 1 ms in, the trial is over and a real account is refused.
        assertEquals(Access.OVER, license.access)
        assertFalse(license.allows(Account(Account.Type.M3U)))
        shop.owned = true
        // refresh reads owned() from the shop, which is now true, and unlocks full access.
        assertTrue(runBlocking { license.refresh() })
        assertEquals(Access.FULL, license.access)
        // With no shop at all, access is FREE.
        assertEquals(Access.FREE, License(app, null).access)
    }

    @Test
    fun subtitleChoices() {
        assertEquals(listOf("fr"), Subtitles.wanted(SubMode.ON, "fr", "fr"))
        assertEquals(listOf("ar"), Subtitles.wanted(SubMode.AUTO, "fr", "ar"))
        assertTrue(Subtitles.wanted(SubMode.OFF, "fr", "ar").isEmpty())
        // AUTO is kept when the last two codes match. With "en" against "ar" it becomes ON.
        assertEquals(SubMode.AUTO, Subtitles.remember(SubMode.AUTO, "ar", "ar"))
        assertEquals(SubMode.ON, Subtitles.remember(SubMode.AUTO, "en", "ar"))
        assertNull(Subtitles.code("und"))
        // The region part is cut and the code lower-cased: "PT-br" gives "pt". "und" gives null.
        assertEquals("pt", Subtitles.code("PT-br"))
    }

    @Test
    fun progressRules() {
        val p = Progress(1, "f", null, "F", null, null, 45_000, 60_000)
        // 45_000 of 60_000 ms is 75 %.
        assertEquals(75, p.pct)
        assertTrue(p.resumable)
        // 58_000 of 60_000 already counts as done.
        assertTrue(p.copy(pos = 58_000).done)
        // 20_000 of 600_000 (about 3 %) is too early to offer a resume.
        assertFalse(p.copy(pos = 20_000, dur = 600_000).resumable)
        // A zero duration gives 0 rather than a division by zero.
        assertEquals(0, p.copy(dur = 0).pct)
        // 7_507_000 ms is 7_507 s, that is 2 h 5 min 7 s.
        assertEquals("2:05:07", clock(7_507_000))
    }
}
