package cylerel.shared.ui.table;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import amc.table.BaseTableRow;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter of a fixed-column table: each row is the row layout with one cell per
 * column of the layout (the column's cell layout, put in the scrollable cell container), whose
 * view holder shows the row. A tap on a row goes to the list's RowClickListener.
 */
public abstract class BaseFixedColumnTableRowAdapter<T extends BaseTableRow> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Told the index (in rows()) of the tapped row and the adapter.
     */
    public interface RowClickListener {
        void onRowClick(int idx, BaseFixedColumnTableRowAdapter<?> adapter);
    }

    protected final LayoutInflater m_inflater;
    private final IBaseTableAdapterContext m_context;
    private final int m_rowLayoutId;
    private final Layout<T> m_layout;
    private final List<T> m_rows = new ArrayList<>();
    private RecyclerView m_list;

    /**
     * @param rowLayoutId the layout of a row
     * @param fakeRowLayoutId the layout that measures a row of quotes (not used here)
     * @param headerLayoutId the layout of the table's header row (not used here)
     */
    public BaseFixedColumnTableRowAdapter(IBaseTableAdapterContext context, int rowLayoutId, int fakeRowLayoutId, int headerLayoutId, Layout<T> layout) {
        m_context = context;
        m_inflater = LayoutInflater.from(context.activity());
        m_rowLayoutId = rowLayoutId;
        m_layout = layout;
    }

    public List<T> rows() {
        return m_rows;
    }

    /**
     * The rows in the order shown.
     */
    public List<T> getSortedRows() {
        return new ArrayList<>(m_rows);
    }

    public abstract int getRowItemViewType(T item);

    /**
     * The id of the view in the row layout that holds the scrollable cells.
     */
    public abstract int getScrollableCellContainerId();

    /**
     * The positions of the sticky header rows below the first, or null.
     */
    public List<Integer> stickyHeadersExceptFirst() {
        return null;
    }

    @Override
    public int getItemCount() {
        return m_rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getRowItemViewType(m_rows.get(position));
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        m_list = recyclerView;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup group, int viewType) {
        return getRowViewHolder(m_inflater.inflate(m_rowLayoutId, group, false), m_layout, viewType);
    }

    /**
     * A row holder on the row view: one cell per column of the layout.
     */
    public RecyclerView.ViewHolder getRowViewHolder(View rowView, Layout<T> layout, int viewType) {
        View found = rowView.findViewById(getScrollableCellContainerId());
        ViewGroup container = found instanceof ViewGroup ? (ViewGroup) found : (ViewGroup) rowView;
        List<ViewHolder> cells = new ArrayList<>();
        for (Column column : layout.columns()) {
            View cell = m_inflater.inflate(column.cellLayoutId(), container, false);
            container.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            cells.add(column.createViewHolder(cell));
        }
        RowViewHolder holder = new RowViewHolder(rowView, cells);
        rowView.setOnClickListener(v -> {
            int idx = holder.getBindingAdapterPosition();
            if (idx != RecyclerView.NO_POSITION && m_list instanceof OneWayScrollPaceableRecyclerView
                    && ((OneWayScrollPaceableRecyclerView) m_list).rowClickListener() != null) {
                ((OneWayScrollPaceableRecyclerView) m_list).rowClickListener().onRowClick(idx, this);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RowViewHolder) {
            for (ViewHolder cell : ((RowViewHolder) holder).m_cells) {
                cell.update(position, m_rows.get(position));
            }
        }
    }

    /**
     * A row and the view holders of its cells.
     */
    private static class RowViewHolder extends RecyclerView.ViewHolder {
        private final List<ViewHolder> m_cells;

        RowViewHolder(View view, List<ViewHolder> cells) {
            super(view);
            m_cells = cells;
        }
    }
}
