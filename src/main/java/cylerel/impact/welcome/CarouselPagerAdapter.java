/*
 * Gives ViewPager2's carousel one page per CarouselPage constant, in enum order. Each page is
 * inflated from one layout and filled with its picture, title and description. The page list is
 * fixed when the adapter is created, so getItemCount and onBindViewHolder index the same list. The
 * holder looks its three views up once, and each bind reuses them.
 */
package cylerel.impact.welcome;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import cylerel.app.R;
import cylerel.shared.i18n.L;

/**
 * The pages of the welcome screen's carousel (CarouselPage): picture, title and description each.
 */
public class CarouselPagerAdapter extends RecyclerView.Adapter<CarouselPagerAdapter.PageHolder> {
    private final List<CarouselPage> m_pages = CarouselPage.getPages();
    private final LayoutInflater m_inflater;

    /**
     * @param root the welcome screen the carousel is on
     */
    public CarouselPagerAdapter(Context context, View root) {
        // A null context falls back to the root view's context, so root must then be non-null.
        m_inflater = LayoutInflater.from(context != null ? context : root.getContext());
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PageHolder(m_inflater.inflate(R.layout.impact_welcome_carousel_page, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        CarouselPage page = m_pages.get(position);
        holder.m_image.setImageResource(page.imageResource());
        // The title and description text come from L.getString, not from the view's own resources.
        holder.m_title.setText(L.getString(page.titleResId()));
        holder.m_description.setText(L.getString(page.descriptionResId()));
    }

    @Override
    public int getItemCount() {
        // With the current enum this is three pages.
        return m_pages.size();
    }

    /** One page's views. */
    static class PageHolder extends RecyclerView.ViewHolder {
        private final ImageView m_image;
        private final TextView m_title;
        private final TextView m_description;

        PageHolder(View view) {
            super(view);
            m_image = view.findViewById(R.id.background_image);
            m_title = view.findViewById(R.id.title_text);
            m_description = view.findViewById(R.id.title_description);
        }
    }
}
