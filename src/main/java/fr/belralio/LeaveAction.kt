/*
 * Zero-argument callback that calls HomeActivity.leave on the activity it holds.
 */
package fr.belralio

internal class LeaveAction(private val activity: HomeActivity) : () -> Unit {
    override fun invoke() = activity.leave()
}
