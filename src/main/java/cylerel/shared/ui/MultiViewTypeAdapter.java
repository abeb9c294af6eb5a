package cylerel.shared.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Selectable adapter whose rows have several view types, each bound by its own holder; T is the
 * rows' data, VH the holders' common type (raw uses stay valid).
 */
public abstract class MultiViewTypeAdapter<T, VH extends RecyclerView.ViewHolder> extends SelectableAdapter {

    public MultiViewTypeAdapter() {
    }

    public MultiViewTypeAdapter(int activatedBackground, int normalBackground) {
        super(activatedBackground, normalBackground);
    }

    @Override
    public abstract ViewHolder<?> onCreateViewHolder(ViewGroup parent, int viewType);

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ((ViewHolder<Object>) holder).onBindViewHolder(getData(position));
    }

    /**
     * A row of one view type, bound from its data of type T.
     */
    public abstract static class ViewHolder<T> extends SelectableAdapter.ViewHolder {

        public ViewHolder(View itemView, SelectableAdapter adapter) {
            super(itemView, adapter);
        }

        public abstract void onBindViewHolder(T data);
    }
}
