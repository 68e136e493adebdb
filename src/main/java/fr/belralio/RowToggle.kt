/*
 * Function object that passes each row it receives to HomeActivity.toggle.
 */
package fr.belralio

internal class RowToggle(private val activity: HomeActivity) : (Item) -> Unit {
    override fun invoke(row: Item) = activity.toggle(row)
}
