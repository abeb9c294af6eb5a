package cylerel.shared.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Multi-view-type adapter over a tree: the root items are listed, and a tap on an item with
 * children shows them below it (expands) or hides them again (collapses).
 */
public abstract class ExpandableAdapter extends MultiViewTypeAdapter {

    private final boolean m_collapseOthers;
    private final List<Object> m_rows = new ArrayList<>();
    private final List<Object> m_expanded = new ArrayList<>();

    /**
     * @param collapseOthers whether expanding an item collapses the others (but not the item's
     *                       own ancestors), so that only one branch shows its children
     */
    public ExpandableAdapter(boolean collapseOthers) {
        m_collapseOthers = collapseOthers;
    }

    /**
     * Lists the root items, with the items at the given root positions expanded.
     */
    public void setRootData(List<?> list, int... expandedPositions) {
        final List<Object> expanded = new ArrayList<>();
        if (list != null) {
            for (int position : expandedPositions) {
                if (position >= 0 && position < list.size()) {
                    expanded.add(list.get(position));
                }
            }
        }
        m_expanded.clear();
        m_expanded.addAll(expanded);
        m_rows.clear();
        if (list != null) {
            for (Object item : list) {
                m_rows.add(item);
                if (m_expanded.contains(item)) {
                    m_rows.addAll(children(item));
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public Object getData(int position) {
        return m_rows.get(position);
    }

    @Override
    public int getPosition(Object data) {
        return m_rows.indexOf(data);
    }

    @Override
    public int getItemCount() {
        return m_rows.size();
    }

    /**
     * Shows the item's children below it; no-op when it is not listed or shown expanded already.
     */
    public void expand(Object item) {
        final int position = m_rows.indexOf(item);
        if (position < 0 || m_expanded.contains(item)) {
            return;
        }
        if (m_collapseOthers) {
            for (Object other : new ArrayList<>(m_expanded)) {
                if (!isAncestor(other, item)) {
                    collapse(other);
                }
            }
        }
        final int at = m_rows.indexOf(item) + 1;
        final List<?> children = children(item);
        m_expanded.add(item);
        m_rows.addAll(at, children);
        notifyItemChanged(at - 1);
        notifyItemRangeInserted(at, children.size());
    }

    /**
     * Hides the item's children (and theirs).
     */
    public void collapse(Object item) {
        if (!m_expanded.remove(item)) {
            return;
        }
        final int at = m_rows.indexOf(item) + 1;
        for (Object child : children(item)) {
            collapse(child);
        }
        final int count = children(item).size();
        for (int i = 0; i < count && at < m_rows.size(); i++) {
            m_rows.remove(at);
        }
        notifyItemChanged(at - 1);
        notifyItemRangeRemoved(at, count);
    }

    /**
     * A tap on an item with children expands or collapses it; other taps select as usual.
     */
    @Override
    protected void onItemClick(SelectableAdapter.ViewHolder holder) {
        final int position = holder.getAdapterPosition();
        final Object item = position < 0 ? null : getData(position);
        if (item instanceof Item && ((Item) item).getChildCount() > 0) {
            if (m_expanded.contains(item)) {
                collapse(item);
            } else {
                expand(item);
            }
            return;
        }
        super.onItemClick(holder);
    }

    private static boolean isAncestor(Object parent, Object item) {
        for (Object child : children(parent)) {
            if (Objects.equals(child, item) || isAncestor(child, item)) {
                return true;
            }
        }
        return false;
    }

    private static List<?> children(Object item) {
        final List<?> children = item instanceof Item ? ((Item) item).getChildren() : null;
        return children == null ? new ArrayList<>() : children;
    }

    /**
     * An item of the tree.
     */
    public interface Item {
        /**
         * The children; null or empty for a leaf.
         */
        List<?> getChildren();

        int getChildCount();
    }
}
