/*
 * Delegates straight to HomeActivity.load and returns whatever that suspending call returns.
 */
package fr.belralio

internal suspend fun HomeActivity.reloadLanguageList() = load()
