package cylerel.shared.util

/**
 * One theme overlay applied over the application theme: a one-letter code ('P' for the custom
 * font, 'I' for tick colour inversion) and the overlay style applied with force.
 */
class ApplicationThemeOverlay(
    @JvmField val m_code: Char,
    @JvmField val m_styleId: Int,
)
