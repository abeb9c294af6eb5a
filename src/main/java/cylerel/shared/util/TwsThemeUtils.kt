/*
 * Resolves the app theme. getApplicationThemeId chooses a candidate list by build flags and lets
 * ThemeDescriptor.getTheme score it, while getApplicationTheme turns the stored setting into light
 * or dark. The overlay functions build font and tick-inversion overlays for impact builds. The
 * overlay list is rebuilt from the current flags and Config on every call, so applied overlays and
 * their id string agree as long as settings do not change between the two calls.
 */
@file:JvmName("TwsThemeUtils")

package cylerel.shared.util

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import control.AllowedFeatures
import cylerel.shared.R
import cylerel.shared.persistent.Config

fun getApplicationThemeId(context: Context): Int {
    // Impact builds get their own theme families, and the nested flags pick one of three lists.
    // The first nested list holds only light, non-inverted entries, so theme type and inversion
    // score equally on both and the contrast setting decides.
    if (AllowedFeatures.impactBuild()) {
        if (AllowedFeatures.globalTrader()) {
            if (AllowedFeatures.useHsbcUi()) {
                return ThemeDescriptor.getTheme(
                    context,
                    ThemeDescriptor(
                        R.style.Theme_ImpactBase_Light_HSBC_Accessible,
                        0,
                        false,
                        true,
                    ),
                    ThemeDescriptor(
                        R.style.Theme_ImpactBase_Light_HSBC,
                        0,
                        false,
                        false,
                    ),
                )
            } else {
                return ThemeDescriptor.getTheme(
                    context,
                    ThemeDescriptor(
                        R.style.Theme_ImpactBase_Light_GlobalTrader_Accessible,
                        0,
                        false,
                        true,
                    ),
                    ThemeDescriptor(
                        R.style.Theme_ImpactBase_Dark_GlobalTrader_Accessible,
                        1,
                        false,
                        true,
                    ),
                    ThemeDescriptor(
                        R.style.Theme_ImpactBase_Light_GlobalTrader,
                        0,
                        false,
                        false,
                    ),
                    ThemeDescriptor(
                        R.style.Theme_ImpactBase_Dark_GlobalTrader,
                        1,
                        false,
                        false,
                    ),
                )
            }
        } else {
            return ThemeDescriptor.getTheme(
                context,
                ThemeDescriptor(
                    R.style.Theme_ImpactBase_Light_Impact_Accessible,
                    0,
                    false,
                    true,
                ),
                ThemeDescriptor(
                    R.style.Theme_ImpactBase_Dark_Impact_Accessible,
                    1,
                    false,
                    true,
                ),
                ThemeDescriptor(
                    R.style.Theme_ImpactBase_Light_Impact,
                    0,
                    false,
                    false,
                ),
                ThemeDescriptor(
                    R.style.Theme_ImpactBase_Dark_Impact,
                    1,
                    false,
                    false,
                ),
            )
        }
    }
    // Every non-impact candidate keeps the default normal contrast, so contrast never separates
    // them and the pick follows theme type and tick inversion.
    return ThemeDescriptor.getTheme(
        context,
        ThemeDescriptor(R.style.TwsLightTheme, 0, false),
        ThemeDescriptor(R.style.TwsDarkTheme, 1, false),
        ThemeDescriptor(R.style.TwsLightThemeInverted, 0, true),
        ThemeDescriptor(R.style.TwsDarkThemeInverted, 1, true),
    )
}

fun applyApplicationThemeOverlays(theme: Resources.Theme) {
    for (themeOverlay in getApplicationThemeOverlays()) {
        // Overlays are applied in list order with force set, so on a clash the later inversion
        // overlay overrides the font one.
        theme.applyStyle(themeOverlay.m_styleId, true)
    }
}

fun getApplicationThemeOverlayIds(): String {
    // Concatenates the one-letter codes, giving "", "P", "I" or "PI".
    return getApplicationThemeOverlays().fold("") { acc, next -> acc + next.m_code }
}

fun isDarkTheme(context: Context): Boolean =
    getApplicationTheme(context) == 1

fun themeToStream(context: Context): String {
    return when {
        isDarkTheme(context) -> "dark"
        else -> "light"
    }
}

/**
 * Returns 0 for the light theme and 1 for the dark theme; a stored value of 2 follows the system night mode.
 */
fun getApplicationTheme(context: Context): Int =
    when (val theme = Config.theme().toInt()) {
        2 -> {
            // Night mode reported as yes gives 1; anything else, including an undefined night
            // mode, gives 0.
            if (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES) {
                1
            } else {
                0
            }
        }

        else -> theme
    }

fun getApplicationThemeOverlays(): List<ApplicationThemeOverlay> {
    val themeOverlays = mutableListOf<ApplicationThemeOverlay>()
    if (AllowedFeatures.impactBuild()) {
        //system fonts
        if (!Config.systemFonts()) {
            themeOverlays.add(
                ApplicationThemeOverlay(
                    'P',
                    if (AllowedFeatures.globalTrader()) {
                        if (AllowedFeatures.useHsbcUi()) {
                            R.style.ThemeOverlay_Impact_UniversNext
                        } else {
                            R.style.ThemeOverlay_Impact_ProximaNova
                        }
                    } else R.style.ThemeOverlay_Impact_ProximaSoft
                )
            )
        }
        //tick inversion
        if (control.Control.instance().allowedFeatures()
                .allowTickColorInversion() && Config.invertedTickColors()
        ) {
            themeOverlays.add(
                ApplicationThemeOverlay(
                    'I',
                    R.style.ThemeOverlay_Impact_Inverted
                )
            )
        }
    }
    return themeOverlays
}
