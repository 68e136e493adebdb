/*
 * Attaches the tab bar to an activity. On API 31 and later the content view is first moved into a
 * Backdrop that a Glass is built from. A fade and the bar are then added at the bottom of the
 * content's FrameLayout parent, and the lists are padded so their last items can scroll clear of
 * the bar. Tapping the current tab scrolls the first list to the top. Tapping any other tab starts
 * BrowseActivity with the tab's kind and the current ordinal, which the next screen reads to slide
 * the bubble. A layout listener hides the bar and the fade while the IME is visible.
 */
package fr.belralio

import android.content.Intent
import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * Intent extra key carrying the previous tab's ordinal between screens.
 */
private const val FROM = "from"

/**
 * Adds the bottom tab pill and a fade behind it over the screen's content,
 * pads the given lists so their ends clear the bar, and hides the bar while
 * the keyboard is shown.
 */
fun AppCompatActivity.showTabs(now: Tab, content: View, vararg lists: RecyclerView) {
    if (isTv()) return
    val dp = resources.displayMetrics.density
    // The cast fails unless the content's parent is a FrameLayout.
    val host = content.parent as FrameLayout
    // On S and later the content moves into a Backdrop so the glass can sample it.
    val glass = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        val backdrop = Backdrop(this)
        // A view can have only one parent, so content must be removed before it is added to the
        // backdrop.
        host.removeView(content)
        backdrop.addView(content)
        host.addView(backdrop)
        Glass(backdrop)
    } else null
    val bar = TabBar(this, now, glass) { dest ->
        if (dest == now)
            // first() throws if no lists were passed.
            lists.first().smoothScrollToPosition(0)
        else {
            // Pass the current tab so the next screen can slide the bubble from it.
            dest.kind?.let { startActivity(Intent(this, BrowseActivity::class.java)
                .putExtra("kind", it).putExtra(FROM, now.ordinal)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)) }
            // The home screen stays on the back stack, while other tab screens are closed when the
            // user leaves them.
            if (now != Tab.HOME) finish()
            @Suppress("DEPRECATION")
            overridePendingTransition(0, 0)
        }
    }

    val h = (62 * dp).toInt()
    val margin = (12 * dp).toInt()
    // At density 3, h is 186px, the margin is 36px and fadeH is 36 * 4 + 186 = 330px.
    val fadeH = margin * 4 + h
    val fade = View(this).apply {
        setBackgroundResource(R.drawable.fade_low)
        // Decorative only.
        importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
    }
    host.addView(fade, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, fadeH, Gravity.BOTTOM))
    host.addView(bar, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, h, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        .apply { setMargins(margin, 0, margin, margin) })

    // Extra bottom padding so the last items can scroll clear of the bar.
    for (l in lists) l.setPadding(l.paddingLeft, l.paddingTop, l.paddingRight, l.paddingBottom + h + margin)

    // The default -1 means no slide; the extra is then removed, so a later call with this same
    // intent does not replay the animation.
    intent.getIntExtra(FROM, -1).takeIf { it >= 0 }?.let { bar.slide(it) }
    intent.removeExtra(FROM)

    // Hide the bar and the fade while the keyboard is visible, show them again after.
    bar.viewTreeObserver.addOnGlobalLayoutListener {
        val kb = ViewCompat.getRootWindowInsets(bar)?.isVisible(
            WindowInsetsCompat.Type.ime()) == true
        // Visibility is changed only when it disagrees with the keyboard state, which avoids
        // setting it again on every layout pass.
        if ((bar.visibility == View.VISIBLE) == kb) {
            bar.visibility = if (kb) View.GONE else View.VISIBLE
            fade.visibility = if (kb) View.GONE else View.VISIBLE
        }
    }
}
