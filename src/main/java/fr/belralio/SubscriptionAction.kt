/*
 * Zero-argument callback that calls HomeActivity.subscription on the activity it holds.
 */
package fr.belralio

internal class SubscriptionAction(private val activity: HomeActivity) : () -> Unit {
    override fun invoke() = activity.subscription()
}
