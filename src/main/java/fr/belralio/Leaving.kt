/*
 * Runs app.sync.forget on the IO dispatcher, then opens LoginActivity and finishes this activity.
 */
package fr.belralio

import android.content.Intent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun HomeActivity.signOut() {
    withContext(Dispatchers.IO) { app.sync.forget() }
    startActivity(Intent(this, LoginActivity::class.java))
    finish()
}
