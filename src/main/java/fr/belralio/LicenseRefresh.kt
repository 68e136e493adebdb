/*
 * Suspends while app.license.refresh runs and returns its result to the caller.
 */
package fr.belralio

internal suspend fun HomeActivity.refreshLicense() = app.license.refresh()
