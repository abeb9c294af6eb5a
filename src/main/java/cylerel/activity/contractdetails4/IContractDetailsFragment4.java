/*
 * Defines what version-4 contract detail fragments share: defaults for back handling, refresh,
 * bottom-sheet height, tab refresh and UI updates from a record. It also gives static helpers that
 * pick such fragments out of a FragmentManager, either its direct children or the whole nested
 * tree.
 */
package cylerel.activity.contractdetails4;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import control.MktDataChangesSet;
import control.Record;

import cylerel.activity.base.IBaseFragment;
import cylerel.activity.contractdetails.ICDSubscriptionsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public interface IContractDetailsFragment4 extends IBaseFragment {
    default boolean onBackPressed() {
        return false;
    }

    default boolean notifyRefresh() {
        return false;
    }

    ICDSubscriptionsManager subscriptionManager();

    /**
     * -1 is the default for fragments that supply no bottom-sheet height.
     */
    default int bottomSheetHeight() {return -1;}

    default void onTabRefresh() {};

    Context getContext();
    Bundle getArguments();

    /**
     * The caller's predicate runs first, then only IContractDetailsFragment4 instances are kept;
     * only direct children of fm are searched.
     */
    static List childFragmentsList(FragmentManager  fm, Predicate predicate) {
        return (List) fm.getFragments().stream()
                .filter(predicate)
                .filter(f -> f instanceof IContractDetailsFragment4)
                .map(f -> ((IContractDetailsFragment4) f))
                .collect(Collectors.toList());
    }

    /**
     * Depth-first: each matching fragment is added before its own descendants, and the children of
     * non-matching fragments are never searched.
     */
    static List allChildFragmentsList(FragmentManager  cfm) {
        List<Fragment> result = new ArrayList<>();
        cfm.getFragments().stream()
           .filter(f -> f instanceof IContractDetailsFragment4)
           .forEach(f -> {
               result.add(f);
               result.addAll(allChildFragmentsList(f.getChildFragmentManager()));
           });
        return result;
    }

    default void updateFromRecordUi(Record record, MktDataChangesSet changedFlags) {}
}
