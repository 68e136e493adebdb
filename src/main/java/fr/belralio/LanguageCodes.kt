/*
 * Reads the language list from app.db on the IO dispatcher, suspending the caller.
 */
package fr.belralio

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun HomeActivity.languageCodes() = withContext(Dispatchers.IO) { app.db.languages() }
