/*
 * Zero-argument callback that calls HomeActivity.about on the activity it holds.
 */
package fr.belralio

internal class AboutAction(private val activity: HomeActivity) : () -> Unit {
    override fun invoke() = activity.about()
}
