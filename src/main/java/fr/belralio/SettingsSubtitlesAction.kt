/*
 * Callback calling HomeActivity.subtitles, the same target as SubtitlesLineAction.
 */
package fr.belralio

internal class SettingsSubtitlesAction(private val activity: HomeActivity) : () -> Unit {
    override fun invoke() = activity.subtitles()
}
