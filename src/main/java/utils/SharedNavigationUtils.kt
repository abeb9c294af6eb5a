package utils

import control.Control

/**
 * The "What's new" page comes from the standard about-new links, which white-labeled builds
 * replace with their own link set, so it is offered only on builds that are not white-labeled.
 */
fun allowWhatsNew(): Boolean = !Control.whiteLabeled()
