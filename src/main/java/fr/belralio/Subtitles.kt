/*
 * Subtitle helpers that choose which language tracks to request for a mode, derive the mode to
 * keep after a manual pick in the player, and build unique French display labels for Media3 track
 * formats.
 */
package fr.belralio

import androidx.media3.common.C
import androidx.media3.common.Format
import java.util.Locale

/** Sous-titres — réglages, langues et libellés */
object Subtitles {
    /**
     * Pairs of label and text scale; the index of a pair is what gets stored as the chosen size.
     */
    val SIZES = listOf("Petite" to 0.75f, "Normale" to 1f, "Grande" to 1.4f, "Très grande" to 1.8f)

    // Langues proposées, le français en tête.
    val LANGUAGES = listOf(
        "fr", "en", "ar", "es", "it", "de", "pt", "tr", "nl", "pl", "ro", "ru",
    )

    /**
     * Pistes à réclamer au chargement.
     *
     * [lang] est la préférence globale, [own] la piste propre au contenu.
     * En automatique, seule [own] est demandée ; en permanence, les deux.
     */
    fun wanted(mode: SubMode, lang: String, own: String?): List<String> = when (mode) {
        SubMode.OFF -> emptyList()
        SubMode.AUTO -> listOfNotNull(own)
        // distinct drops own when it equals lang, so lang "fr" with own "fr" gives ["fr"].
        SubMode.ON -> listOfNotNull(lang, own).distinct()
    }

    /**
     * Mode à retenir d'après le choix fait dans le lecteur : automatique si la
     * piste choisie est celle du contenu (ou aucune), sinon permanent.
     */
    fun remember(mode: SubMode, picked: String?, own: String?): SubMode =
        if (mode != SubMode.ON && own != null && (picked == null || picked == own)) SubMode.AUTO
        else SubMode.ON

    /**
     * Code de langue ISO d'une piste, ou null. « und » (langue non déclarée)
     * n'existe pas pour l'utilisateur.
     */
    fun code(language: String?): String? =
        language?.substringBefore('-')?.lowercase()?.takeIf { it.isNotEmpty() && it != "und" }

    /**
     * Locale("es") gives "espagnol", which is capitalized to "Espagnol".
     */
    fun language(code: String): String =
        Locale(code).getDisplayLanguage(Locale.FRENCH).replaceFirstChar { it.titlecase(Locale.FRENCH) }

    /**
     * Libellés des pistes : la langue, le nom propre de la piste s'il apporte
     * quelque chose, et la mention des passages étrangers.
     */
    fun labels(tracks: List<Format>, unknown: String = "Langue non précisée"): List<String> {
        // Counts each label already produced, so repeats get a suffix.
        val seen = HashMap<String, Int>()
        return tracks.map { t ->
            val lang = code(t.language)?.let { language(it) }
            // The track name is kept only when it is non-blank and not case-insensitively equal to
            // the language name.
            val name = t.label?.trim()?.takeIf { it.isNotEmpty() && !it.equals(lang, true) }
            val forced = if (t.selectionFlags and C.SELECTION_FLAG_FORCED != 0) "passages étrangers seulement" else null
            // A forced French track named "Forcés" gives "Français · Forcés · passages étrangers
            // seulement"; when all parts are missing, the result is unknown.
            val base = listOfNotNull(lang, name, forced).joinToString(" · ").ifEmpty { unknown }
            val n = (seen[base] ?: 0) + 1
            seen[base] = n
            // A second identical "Anglais" becomes "Anglais (2)".
            if (n > 1) "$base ($n)" else base    // doublon résiduel → numéroté, jamais deux libellés identiques
        }
    }
}
