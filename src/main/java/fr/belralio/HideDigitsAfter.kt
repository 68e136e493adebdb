/*
 * Waits, hides the digit overlay, then runs the callback; cancellation during the wait skips both.
 */
package fr.belralio

import android.view.View
import kotlinx.coroutines.delay

// Hide the channel-number digits after a delay, then run [then].
suspend fun hideDigitsAfter(activity: PlayerActivity, ms: Long, then: () -> Unit) {
    delay(ms); activity.b.digits.visibility = View.GONE; then()
}
