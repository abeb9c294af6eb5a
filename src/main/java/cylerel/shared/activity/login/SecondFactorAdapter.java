/*
 * Shows authentication tokens as selectable RecyclerView rows, each labelled with the token's
 * display name. It builds on SelectableAdapter: the untyped getPosition and onBindViewHolder
 * overrides cast their argument and hand it to typed overloads, and getData maps a position back
 * to its token. Rows are inflated from a layout resource, which defaults to the second-factor item
 * layout. The adapter reads the caller's list directly rather than a copy, so item count and
 * binding follow that list's current contents.
 */
package cylerel.shared.activity.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ib.auth.AuthToken;

import cylerel.shared.R;
import cylerel.shared.ui.SelectableAdapter;

import java.util.ArrayList;

public class SecondFactorAdapter extends SelectableAdapter
{
    public SecondFactorAdapter(ArrayList authTokens, Context context) {
        this(authTokens, context, R.layout.second_factor_recycler_view_item);
    }

    final public ArrayList m_authTokens;
    final public int m_itemResource;
    final public LayoutInflater m_inflater;

    /**
     * @param authTokens
     *            - the listed tokens; null means an empty list.
     * @param context
     *            - used to obtain the layout inflater
     * @param itemResource
     *            - the item layout
     */
    public SecondFactorAdapter(ArrayList authTokens, Context context, int itemResource) {
        super(0, 0);
        // A null list becomes an empty one, so getItemCount returns 0 and getPosition returns -1
        // instead of failing.
        m_authTokens = authTokens == null ? new ArrayList(0) : authTokens;
        // The context is used only to get the inflater and is not kept.
        m_inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_itemResource = itemResource;
    }

    @Override
    public int getPosition(Object o) {
        return getPosition((AuthToken) o);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        onBindViewHolder((ViewHolder) holder, pos);
    }

    @Override
    public AuthToken getData(int position) {
        return (AuthToken)m_authTokens.get(position);
    }

    /**
     * Linear search using equals that returns the index of the first matching token, or -1 when no
     * element matches, such as a token absent from the list.
     */
    public int getPosition(AuthToken authToken)
    {
        for (int i = 0; i < m_authTokens.size(); i++) {
            AuthToken token = (AuthToken)m_authTokens.get(i);
            if (token.equals(authToken)) return i;
        }
        return -1;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // still lets the layout's root parameters apply.
        View v = m_inflater.inflate(m_itemResource, parent, false);
        return new ViewHolder(v, this);
    }

    @Override
    public int getItemCount() {
        return m_authTokens.size();
    }

    public void onBindViewHolder(ViewHolder vh, int pos) {
        // The base class binds first, then the label is set from the token at the same position,
        // so pos must be within the list.
        super.onBindViewHolder(vh, pos);
        AuthToken authToken = (AuthToken)m_authTokens.get(pos);

        vh.m_label.setText(authToken.displayName());
    }


    /**
     * A view holder used with {@link SecondFactorAdapter}.
     */
    static public class ViewHolder extends SelectableAdapter.ViewHolder
    {
        final public TextView m_label;
        final public ImageView m_icon;


        public ViewHolder(View itemView, SelectableAdapter adapter) {
            super(itemView, adapter);
            // The item layout must contain labelTextView, otherwise m_label is null and binding
            // fails when it sets the text.
            m_label = (TextView)itemView.findViewById(R.id.labelTextView);
            m_icon = null;
        }
    }
}
