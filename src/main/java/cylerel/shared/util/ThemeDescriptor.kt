/*
 * Picks the best-matching theme resource id from candidate descriptors, scored against the current
 * theme type, tick inversion and contrast settings.
 */
package cylerel.shared.util

import android.content.Context
import control.AllowedFeatures
import control.Control
import cylerel.shared.persistent.Config

class ThemeDescriptor(
    @JvmField val themeId: Int,
    @JvmField val themeType: Int,
    @JvmField val isInverted: Boolean,
    @JvmField val isIncreasedContrast: Boolean = false,
) {
    companion object {
        @JvmStatic
        fun getTheme(context: Context, vararg themes: ThemeDescriptor): Int {
            // 0 is the light theme
            val currentAppTheme = if (AllowedFeatures.impactBuild() && AllowedFeatures.limitedSettings()) {
                0
            } else {
                getApplicationTheme(context)
            }
            val currentInversionState = Control.instance().allowedFeatures()
                .allowTickColorInversion() && Config.invertedTickColors()
            val currentContrastState = Config.increasedContrast()

            // Each candidate scores one point per matching setting. Only a strictly higher score
            // replaces the pick, so ties keep the earlier candidate, a perfect 3 stops the loop,
            // and the first candidate is returned if nothing scores. At least one candidate is
            // needed, since first() throws on empty. Example: dark, not inverted, normal contrast
            // against (light,false,false) then (dark,false,false) scores 2, then 3, returning the
            // dark theme.
            var maxRelevance = 0
            var matchingTheme = themes.first()
            for (theme in themes) {
                var relevance = 0
                if (currentAppTheme == theme.themeType) {
                    relevance++
                }
                if (currentInversionState == theme.isInverted) {
                    relevance++
                }
                if (currentContrastState == theme.isIncreasedContrast) {
                    relevance++
                }
                if (relevance > maxRelevance) {
                    matchingTheme = theme
                    if (relevance == 3) {
                        break
                    }
                    maxRelevance = relevance
                }
            }
            return matchingTheme.themeId
        }
    }
}
