package cylerel.activity.ibkey.debitcard;

import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

/**
 * A fragment without a view that keeps the pictures of the debit cards, by card; retained, it
 * keeps them across configuration changes so that they are made once.
 */
public class BitmapFragment extends Fragment {
    private final Map<String, Bitmap> m_bitmaps = new HashMap<>();

    /**
     * The card's picture; null when none was kept.
     */
    public Bitmap bitmap(String card) {
        return m_bitmaps.get(card);
    }

    public void bitmap(String card, Bitmap bitmap) {
        m_bitmaps.put(card, bitmap);
    }
}
