package cylerel.shared.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView adapter whose rows can be tapped and shown activated: a tap activates the row's
 * position and tells the item-click listener.
 */
public abstract class SelectableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnItemClickListener m_onItemClickListener;
    private int m_activatedPosition = RecyclerView.NO_POSITION;

    /**
     * The row's data at the position.
     */
    public abstract Object getData(int position);

    /**
     * The position of the data; -1 when it is not listed.
     */
    public abstract int getPosition(Object data);

    public void setOnItemClickListener(OnItemClickListener listener) {
        m_onItemClickListener = listener;
    }

    /**
     * Binds the activated state; subclasses bind the row's content after this.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).setActivated(position == m_activatedPosition);
            applyBackground((ViewHolder) holder, position == m_activatedPosition);
        }
    }

    /**
     * No row is shown activated any more.
     */
    public void clearActivation() {
        final int old = m_activatedPosition;
        m_activatedPosition = RecyclerView.NO_POSITION;
        if (old != RecyclerView.NO_POSITION && old < getItemCount()) {
            notifyItemChanged(old);
        }
    }

    /**
     * Shows the row at the position activated (highlighted), the others not.
     */
    public void activate(int position) {
        clearActivation();
        m_activatedPosition = position;
        notifyItemChanged(position);
    }

    /**
     * A tap on the holder's row: activates it and tells the listener.
     */
    protected void onItemClick(ViewHolder holder) {
        final int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        clearActivation();
        m_activatedPosition = position;
        holder.setActivated(true);
        applyBackground(holder, true);
        if (m_onItemClickListener != null) {
            m_onItemClickListener.onItemClick(this, getData(position), holder.itemView);
        }
    }

    /**
     * Told of a tap on a row, with the row's data and view.
     */
    public interface OnItemClickListener {
        void onItemClick(SelectableAdapter adapter, Object data, View view);
    }

    /**
     * A row: a tap on it goes through onItemClick.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        protected final SelectableAdapter m_adapter;

        public ViewHolder(View itemView, SelectableAdapter adapter) {
            super(itemView);
            m_adapter = adapter;
            itemView.setOnClickListener(v -> onItemClick());
        }

        /**
         * A tap on the row: activates it and tells the adapter's listener.
         */
        public void onItemClick() {
            if (m_adapter != null) {
                m_adapter.onItemClick(this);
            }
        }

        public void setActivated(boolean activated) {
            itemView.setActivated(activated);
        }
    }

    /** Background resources of an activated and of a plain row; 0 keeps the row's own. */
    private int m_activatedBackground;
    private int m_normalBackground;

    public SelectableAdapter() {
    }

    public SelectableAdapter(int activatedBackground, int normalBackground) {
        m_activatedBackground = activatedBackground;
        m_normalBackground = normalBackground;
    }

    /** Gives the row the background of its state, where the adapter names one. */
    void applyBackground(ViewHolder holder, boolean activated) {
        int background = activated ? m_activatedBackground : m_normalBackground;
        if (background != 0) {
            holder.itemView.setBackgroundResource(background);
        }
    }
}
