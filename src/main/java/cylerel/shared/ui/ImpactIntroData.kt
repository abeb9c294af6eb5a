package cylerel.shared.ui

/**
 * One step of an onboarding intro shown in an ImpactToolTip: its text, where it sits at the
 * anchor (a Gravity), the labels and actions of its two buttons, and whether it is the last step.
 */
class ImpactIntroData(
    val introDescription: CharSequence,
    val gravity: Int,
    val positiveLabel: CharSequence,
    val negativeLabel: CharSequence,
    val lastIntro: Boolean,
    val positiveClickLister: (() -> Unit)?,
    val negativeClickListener: (() -> Unit)?
)
