package cylerel.activity.navmenu

import android.view.LayoutInflater
import android.view.ViewGroup
import cylerel.shared.ui.SelectableAdapter

/**
 * The carbon offsets row: a basic row (icon, caption, details).
 */
class CarbonOffsetsViewHolder(inflater: LayoutInflater, parent: ViewGroup, adapter: SelectableAdapter) :
    NavMenuItemsAdapter.BasicViewHolder(inflater, parent, adapter)
