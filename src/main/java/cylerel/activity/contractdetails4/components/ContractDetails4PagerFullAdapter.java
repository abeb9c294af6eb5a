package cylerel.activity.contractdetails4.components;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

/**
 * Pager of the fourth contract details screen: its pages are whole contract pages, made by the
 * subclass.
 */
public abstract class ContractDetails4PagerFullAdapter extends FragmentStateAdapter {
    public ContractDetails4PagerFullAdapter(FragmentActivity activity) {
        super(activity);
    }
}
