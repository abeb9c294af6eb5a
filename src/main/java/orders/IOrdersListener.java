package orders;

import java.util.List;

/**
 * Told by an orders storage when its records change.
 */
public interface IOrdersListener {

    /**
     * @param updatedRecs keys of the records that were added, changed or removed
     * @param modelReset  true when the storage was filled afresh, so every row must be rebuilt
     */
    void ordersChanged(List<Object> updatedRecs, boolean modelReset);

    void requestFailed(String error);
}
