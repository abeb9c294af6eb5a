/*
 * Menu entry with a type, an optional data holder and three mutable lists. Only the children list
 * drives getChildCount and getChildren.
 */
package cylerel.activity.navmenu

/**
 * Item that represents a navigation menu entry, possibly with children items.
 */

open class NavMenuGeneralItem(override val type: NavMenuItem.Type, open val dataHolder: MenuItemDataHolder?) : NavMenuItem {
    protected val m_childrenItems: MutableList<Any> = ArrayList()
    protected val m_actions: MutableList<Any> = ArrayList()
    /**
     * Not counted by getChildCount; exposed only through expandChildren, which subclasses may
     * override.
     */
    protected val m_expandChildren: MutableList<MenuItemDataHolder> = ArrayList()

    override fun getChildCount() = m_childrenItems.size
    /**
     * Returns the live list as a read-only view; additions through m_actions show up here.
     */
    fun actions(): List<*> = m_actions
    open fun expandChildren(): MutableList<MenuItemDataHolder> = m_expandChildren
    override fun getChildren(): List<*> {
        return m_childrenItems
    }
}
