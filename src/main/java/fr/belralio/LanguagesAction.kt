package fr.belralio

/**
 * Zero-argument callback that calls HomeActivity.languages on the activity it holds.
 */
internal class LanguagesAction(private val activity: HomeActivity) : () -> Unit {
    override fun invoke() = activity.languages()
}
