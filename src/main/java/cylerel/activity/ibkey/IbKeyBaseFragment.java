package cylerel.activity.ibkey;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.ib.ibkey.IValidationResult;

import cylerel.activity.base.BaseFragment;
import cylerel.activity.ibkey.challenge.IbKeyHelpActivity;
import cylerel.app.R;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.i18n.L;
import cylerel.shared.util.BaseUIUtil;

/**
 * Base of the pages an IB Key host fragment shows: HTML texts, field errors and, for pages that
 * want it, the overflow menu with the IB Key help.
 */
public abstract class IbKeyBaseFragment extends BaseFragment<BaseSubscription> {

    @Override
    public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... params) {
        return BaseSubscription.NULL_SUBSCRIPTION;
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        setHasOptionsMenu(needOverflowMenu());
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        onViewStateRestoredGuarded(savedInstanceState);
    }

    /** Called once the views have their restored state. */
    public void onViewStateRestoredGuarded(Bundle savedInstanceState) {
    }

    /** Whether the page has the overflow menu (IB Key help). */
    public boolean needOverflowMenu() {
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(Menu.NONE, R.id.ibkey_menu_help, Menu.NONE, L.getString(R.string.HELP));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.ibkey_menu_help) {
            startActivity(new Intent(requireContext(), IbKeyHelpActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Shows the HTML text in the view. */
    public void preprocessHtmlAndSetText(TextView view, String html) {
        view.setText(BaseUIUtil.convertToSpannedText(html));
    }

    /** The field's error goes away as soon as its text changes. */
    public void addClearingTextChangedListener(final TextInputLayout inputLayout) {
        EditText editText = inputLayout != null ? inputLayout.getEditText() : null;
        if (editText == null) {
            return;
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                inputLayout.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /** Shows the result's error at the field, or clears it for a valid value. */
    public void setEditTextErrorState(TextInputLayout inputLayout, IValidationResult result) {
        if (inputLayout != null) {
            inputLayout.setError(result == null || result.valid() ? null : result.errorMessage());
        }
    }
}
