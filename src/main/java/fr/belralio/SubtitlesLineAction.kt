/*
 * Callback calling HomeActivity.subtitles, the same target as SettingsSubtitlesAction.
 */
package fr.belralio

internal class SubtitlesLineAction(private val activity: HomeActivity) : () -> Unit {
    override fun invoke() = activity.subtitles()
}
