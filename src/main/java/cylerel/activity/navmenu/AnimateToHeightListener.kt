/*
 * Hides the given view when the animation it listens to ends; the start, repeat and cancel
 * callbacks do nothing.
 */
package cylerel.activity.navmenu

import android.animation.Animator
import android.view.View

class AnimateToHeightListener(private val view: View) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animator: Animator) {
    }

    override fun onAnimationEnd(animator: Animator) {
        view.visibility = View.GONE
    }

    override fun onAnimationCancel(animator: Animator) {
    }

    override fun onAnimationStart(animator: Animator) {
    }

}
