package amc.table;

import java.util.ArrayList;

import utils.ICriteria;

/**
 * The rows of a table model, in display order.
 */
public class ArTableRow extends ArrayList<BaseTableRow> {

    /**
     * Index of the first row the criteria accepts, or -1 when none does.
     */
    public int indexOf(ICriteria criteria) {
        for (int i = 0; i < size(); i++) {
            if (criteria.accept(get(i))) {
                return i;
            }
        }
        return -1;
    }
}
