/*
 * Holds the order ticket's view state, which is written to and read back from a Parcel, so the
 * ticket can restore its open sections and modes after it is recreated. The base state is written
 * first and read first, then the partition id, then ten flags packed into one boolean array, then
 * two enums, then one value of any type a Parcel can hold. Reading and writing must follow the
 * same order, field for field. Plain getter and setter pairs with the field's name expose each
 * value.
 */
package cylerel.activity.orders;

import android.os.Parcel;
import android.os.Parcelable;

import cylerel.shared.activity.orders.BaseOrderEditState;
import cylerel.shared.activity.orders.BaseOrderEntryDataHolder;

/**
 * What the order ticket keeps across its recreation: the account partition, which sections are
 * open, the quantity mode and the last quantity control used, the order type list's mode, whether
 * the chart trader shows and the simplified view's state.
 */
public class OrderEditState extends BaseOrderEditState {
    /**
     * The account partition id, or null when none was set.
     */
    private String m_partitionId;
    private boolean m_legsExpanded;
    private boolean m_bondDetailsExpanded;
    private boolean m_comparableBondsExpanded;
    private boolean m_performanceDetailsExpanded;
    private boolean m_previewOrderExpanded;
    private boolean m_attachedOrderExpanded;
    private boolean m_ibotExpanded;
    private boolean m_conditionsExpanded;
    private boolean m_isCashQuantityMode;
    private boolean m_chartTraderShown;
    private BaseOrderEntryDataHolder.ControlType m_lastModifiedQuantityControl;
    private BaseOrderEntryDataHolder.OrderTypeDropDownMode m_orderTypeDropDownMode;
    private Object m_simpleViewCompatibilityState;

    /**
     * A new state starts with every flag false and every object field null, until the ticket sets
     * them.
     */
    public OrderEditState() {
    }

    /**
     * Called only by CREATOR. It reads in exactly the order writeToParcel writes; a change on one
     * side without the other shifts every later field.
     */
    private OrderEditState(Parcel in) {
        super(in);
        m_partitionId = in.readString();
        // The array's index order is fixed by the array literal in writeToParcel: index 0 is legs
        // and index 9 is the chart trader. A new flag must be added at the same position on both
        // sides.
        boolean[] flags = in.createBooleanArray();
        m_legsExpanded = flags[0];
        m_bondDetailsExpanded = flags[1];
        m_comparableBondsExpanded = flags[2];
        m_performanceDetailsExpanded = flags[3];
        m_previewOrderExpanded = flags[4];
        m_attachedOrderExpanded = flags[5];
        m_ibotExpanded = flags[6];
        m_conditionsExpanded = flags[7];
        m_isCashQuantityMode = flags[8];
        m_chartTraderShown = flags[9];
        // Enum values go through Java serialization, and a null written there comes back as null,
        // so "no control yet" survives the round trip.
        m_lastModifiedQuantityControl = (BaseOrderEntryDataHolder.ControlType) in.readSerializable();
        m_orderTypeDropDownMode = (BaseOrderEntryDataHolder.OrderTypeDropDownMode) in.readSerializable();
        // The class loader is passed so that custom Parcelable or Serializable values inside can
        // be resolved when they are read back.
        m_simpleViewCompatibilityState = in.readValue(OrderEditState.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class's fields come first in the parcel, matching super(in) in the reading
        // constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(m_partitionId);
        // Writing the flags as one array keeps them to a single length-prefixed entry, read back
        // by createBooleanArray.
        dest.writeBooleanArray(new boolean[]{m_legsExpanded, m_bondDetailsExpanded, m_comparableBondsExpanded,
                m_performanceDetailsExpanded, m_previewOrderExpanded, m_attachedOrderExpanded, m_ibotExpanded,
                m_conditionsExpanded, m_isCashQuantityMode, m_chartTraderShown});
        dest.writeSerializable(m_lastModifiedQuantityControl);
        dest.writeSerializable(m_orderTypeDropDownMode);
        // writeValue accepts only types a Parcel knows how to write and throws on any other, so
        // the simplified view's state must be such a value.
        dest.writeValue(m_simpleViewCompatibilityState);
    }

    /**
     * Parcelable needs this static field under this exact name so the platform can rebuild the
     * state from a Parcel.
     */
    public static final Parcelable.Creator<OrderEditState> CREATOR = new Parcelable.Creator<OrderEditState>() {
        @Override
        public OrderEditState createFromParcel(Parcel in) {
            return new OrderEditState(in);
        }

        @Override
        public OrderEditState[] newArray(int size) {
            // Returns an array of nulls of the requested size, as the Parcelable contract expects.
            return new OrderEditState[size];
        }
    };

    public String partitionId() { return m_partitionId; }
    public void partitionId(String partitionId) { m_partitionId = partitionId; }

    public boolean legsExpanded() { return m_legsExpanded; }
    public void legsExpanded(boolean expanded) { m_legsExpanded = expanded; }

    public boolean bondDetailsExpanded() { return m_bondDetailsExpanded; }
    public void bondDetailsExpanded(boolean expanded) { m_bondDetailsExpanded = expanded; }

    public boolean comparableBondsExpanded() { return m_comparableBondsExpanded; }
    public void comparableBondsExpanded(boolean expanded) { m_comparableBondsExpanded = expanded; }

    public boolean performanceDetailsExpanded() { return m_performanceDetailsExpanded; }
    public void performanceDetailsExpanded(boolean expanded) { m_performanceDetailsExpanded = expanded; }

    public boolean previewOrderExpanded() { return m_previewOrderExpanded; }
    public void previewOrderExpanded(boolean expanded) { m_previewOrderExpanded = expanded; }

    public boolean attachedOrderExpanded() { return m_attachedOrderExpanded; }
    public void attachedOrderExpanded(boolean expanded) { m_attachedOrderExpanded = expanded; }

    public boolean ibotExpanded() { return m_ibotExpanded; }
    public void ibotExpanded(boolean expanded) { m_ibotExpanded = expanded; }

    public boolean conditionsExpanded() { return m_conditionsExpanded; }
    public void conditionsExpanded(boolean expanded) { m_conditionsExpanded = expanded; }

    public boolean isCashQuantityMode() { return m_isCashQuantityMode; }
    public void isCashQuantityMode(boolean cashQuantityMode) { m_isCashQuantityMode = cashQuantityMode; }

    public boolean chartTraderShown() { return m_chartTraderShown; }
    public void chartTraderShown(boolean shown) { m_chartTraderShown = shown; }

    /** The quantity control the user changed last, or null. */
    public BaseOrderEntryDataHolder.ControlType lastModifiedQuantityControl() { return m_lastModifiedQuantityControl; }
    public void lastModifiedQuantityControl(BaseOrderEntryDataHolder.ControlType control) { m_lastModifiedQuantityControl = control; }

    public BaseOrderEntryDataHolder.OrderTypeDropDownMode orderTypeDropDownMode() { return m_orderTypeDropDownMode; }
    public void orderTypeDropDownMode(BaseOrderEntryDataHolder.OrderTypeDropDownMode mode) { m_orderTypeDropDownMode = mode; }

    /** The simplified view's state as the form gave it (a value a Parcel holds), or null. */
    @SuppressWarnings("unchecked")
    public <S> S simpleViewCompatibilityState() { return (S) m_simpleViewCompatibilityState; }
    /**
     * Stored as given and not checked here; an unsupported type fails only later, when
     * writeToParcel runs.
     */
    public void simpleViewCompatibilityState(Object state) { m_simpleViewCompatibilityState = state; }
}
