/*
 * Supplies the row holder for debit card lists. Each row inflates ibkey_card_item, shows the card
 * string and, when the shared BitmapFragment holds a bitmap under that card string, the card's
 * picture.
 */
package cylerel.activity.ibkey.debitcard;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cylerel.app.R;
import cylerel.ibkey.model.debitcard.CardItem;
import cylerel.shared.ui.MultiViewTypeAdapter;
import cylerel.shared.ui.SelectableAdapter;

/**
 * Rows of IB Key debit cards; subclasses list the cards.
 */
public abstract class IbKeyCardAdapter extends MultiViewTypeAdapter {

    /**
     * A debit card row: the card's picture, when the bitmap fragment keeps one, and the card.
     */
    public static class ViewHolder extends MultiViewTypeAdapter.ViewHolder<CardItem> {
        /**
         * One BitmapFragment is shared by all rows, and each bind looks up the picture by card
         * string.
         */
        private final BitmapFragment m_bitmapFragment;
        private final ImageView m_cardImage;
        private final TextView m_cardText;

        public ViewHolder(LayoutInflater inflater, ViewGroup parent, SelectableAdapter adapter, BitmapFragment bitmapFragment) {
            super(inflater.inflate(R.layout.ibkey_card_item, parent, false), adapter);
            m_bitmapFragment = bitmapFragment;
            m_cardImage = itemView.findViewById(R.id.card_image);
            m_cardText = itemView.findViewById(R.id.card_text);
        }

        @Override
        public void onBindViewHolder(CardItem card) {
            // The card string is both the text that is shown and the key of the card's picture.
            m_cardText.setText(card.card());
            final Bitmap bitmap = m_bitmapFragment.bitmap(card.card());
            // The picture is set only when one is kept for this card.
            if (bitmap != null) {
                m_cardImage.setImageBitmap(bitmap);
            }
        }
    }
}
