/*
 * Builds the startup parameters for the option chain and combo screens and carries them across
 * Android parcels. Static factory methods pick a ComboWebAppStartupMode and fill the shared base
 * fields: underlying, symbol and an optional contract to roll with its price. They also fill each
 * subclass's own fields, and the constructors then apply any defaults. writeToParcel and the
 * Parcel constructors must keep the same order, base fields first and then subclass fields,
 * because reading is purely positional. Two static helpers decide whether the option wizard
 * replaces the chain and whether a contract is a combo made only of options.
 */
package cylerel.shared.options;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.connection.util.BaseUtils;

import contract.ConidEx;
import contract.SecType;

import control.Control;
import control.Record;

import cylerel.shared.persistent.Config;

import java.util.Collection;
import java.util.Objects;

public abstract class OptionsUtils {
    /**
     * Parameters for the option chain screen. On top of the base fields, it adds a flag that opens
     * the screen's settings and an optional contract to show.
     */
    public static class SSOptionChainStartParams extends OptionUtilStartupParams {
        public final boolean m_openSettings;
        public final ConidEx m_contractToShow;

        /**
         * The record is treated as the underlying: its conid-exchange and underlying symbol fill
         * the base fields, and there is no contract to show or roll.
         */
        public static SSOptionChainStartParams prepareParamsRegularMode(Record contract, boolean openSettings) {
            return prepareParamsRegularMode(contract.conidExchObj(), contract.underlying(), openSettings);
        }

        public static SSOptionChainStartParams prepareParamsRegularMode(ConidEx underlyingConidExchObj, String underlying, boolean openSettings) {
            return new SSOptionChainStartParams(ComboWebAppStartupMode.REGULAR, underlyingConidExchObj, underlying, null, null, openSettings);
        }

        /**
         * Uses REGULAR mode like the regular factory, but sets a contract to show and keeps
         * settings closed. The two factories differ only in which optional field is set.
         */
        public static SSOptionChainStartParams prepareParamsShowContract(ConidEx underlyingConidExchObj, final String underlying, final ConidEx contractToShowConidExch) {
            return new SSOptionChainStartParams(ComboWebAppStartupMode.REGULAR, underlyingConidExchObj, underlying, contractToShowConidExch, null, false);
        }

        /**
         * The (contract, price) pair becomes the base m_contractToRoll. Settings stay closed and
         * no contract is shown.
         */
        public static SSOptionChainStartParams prepareParamsRollOverMode(ConidEx underlyingConidExchObj, final String underlying, Pair<ConidEx, Double> contractToRoll) {
            return new SSOptionChainStartParams(ComboWebAppStartupMode.ROLLOVER, underlyingConidExchObj, underlying, null, contractToRoll, false);
        }

        public SSOptionChainStartParams(ComboWebAppStartupMode startupMode, ConidEx underlyingConidExchObj, String underlying, ConidEx contractToShowConidExchObj, Pair<ConidEx, Double> contractToAdd, boolean openSettings) {
            super(startupMode, underlyingConidExchObj, underlying, contractToAdd);
            m_openSettings = openSettings;
            m_contractToShow = contractToShowConidExchObj;
        }

        /**
         * Reads in exactly the order writeToParcel writes: the base fields through super, then the
         * settings flag, then the contract-to-show string.
         */
        public SSOptionChainStartParams(Parcel parcel) {
            super(parcel);
            // Parcel.readBoolean exists only from API level Q, so older devices read the flag back
            // as text. writeToParcel checks the same level, so writer and reader agree on one
            // device.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                m_openSettings = parcel.readBoolean();
            } else {
                // parseBoolean yields true only for the text true, in any case, which is what
                // Boolean.toString writes for true.
                m_openSettings = Boolean.parseBoolean(parcel.readString());
            }
            final String contractToShowConidExchStr = parcel.readString();
            // A ConidEx is rebuilt only when BaseUtils.isNotNull accepts the string; otherwise the
            // field stays null.
            m_contractToShow = BaseUtils.isNotNull(contractToShowConidExchStr) ? new ConidEx(contractToShowConidExchStr) : null;
        }

        public ConidEx contractToShow() {
            return m_contractToShow;
        }

        @Override
        public void writeToParcel(final Parcel parcel, final int flags) {
            super.writeToParcel(parcel, flags);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                parcel.writeBoolean(m_openSettings);
            } else {
                parcel.writeString(Boolean.toString(m_openSettings));
            }

            // With no contract to show, an empty string is written. The slot is therefore always
            // present, and any reads after it stay aligned.
            final String contractToShowField = m_contractToShow != null ? m_contractToShow.conIdExchange() : "";
            parcel.writeString(contractToShowField);
        }

        /**
         * Android rebuilds parcelled objects through this static CREATOR. Each subclass declares
         * its own, so the concrete type is recreated rather than the abstract base.
         */
        public static final Creator<SSOptionChainStartParams> CREATOR = new Creator<SSOptionChainStartParams>() {
            @Override
            public SSOptionChainStartParams createFromParcel(Parcel parcel) {
                return new SSOptionChainStartParams(parcel);
            }

            @Override
            public SSOptionChainStartParams[] newArray(int size) {
                return new SSOptionChainStartParams[size];
            }
        };

        public boolean openSettings() {
            return m_openSettings;
        }
    }

    /**
     * Parameters for the combo builder screen. It adds the underlying's security type and the
     * security type of the legs to pick.
     */
    public static class ComboWebAppStartParams extends OptionUtilStartupParams {
        public final SecType m_underlyingSecType;
        public final SecType m_secType;

        /**
         * The record is used as the underlying and its own security type becomes the underlying
         * type. secType is passed as null so the constructor derives it.
         */
        public static ComboWebAppStartParams prepareParamsRegularMode(Record contract, boolean showInactiveLegsPopupOnActivation) {
            return prepareParamsRegularMode(contract.conidExchObj(), contract.underlying(), contract.secTypeObj(), null, showInactiveLegsPopupOnActivation);
        }

        public static ComboWebAppStartParams prepareParamsRegularMode(ConidEx underlyingConidExchObj, String underlying, SecType underlyingSecType, SecType secType, boolean showInactiveLegsPopupOnActivation) {
            return new ComboWebAppStartParams(ComboWebAppStartupMode.REGULAR, underlyingConidExchObj, underlying, underlyingSecType, secType, null, showInactiveLegsPopupOnActivation);
        }

        public static ComboWebAppStartParams prepareParamsRollOverMode(ConidEx underlyingConidExchObj, String underlying, SecType underlyingSecType, Pair<ConidEx, Double> contractToAdd, boolean showInactiveLegsPopupOnActivation) {
            return new ComboWebAppStartParams(ComboWebAppStartupMode.ROLLOVER, underlyingConidExchObj, underlying, underlyingSecType, null, contractToAdd, showInactiveLegsPopupOnActivation);
        }

        /**
         * This factory and the multiple-selection one take the same arguments and differ only in
         * the startup mode they pass.
         */
        public static ComboWebAppStartParams prepareParamsSingleSelectMode(ConidEx underlyingConidExchObj, String underlying, SecType underlyingSecType, SecType secType, boolean showInactiveLegsPopupOnActivation) {
            return new ComboWebAppStartParams(ComboWebAppStartupMode.SINGLE_SELECTION, underlyingConidExchObj, underlying, underlyingSecType, secType, null, showInactiveLegsPopupOnActivation);
        }

        public static ComboWebAppStartParams prepareParamsMultipleSelectMode(ConidEx underlyingConidExchObj, String underlying, SecType underlyingSecType, SecType secType, boolean showInactiveLegsPopupOnActivation) {
            return new ComboWebAppStartParams(ComboWebAppStartupMode.MULTIPLE_SELECTION, underlyingConidExchObj, underlying, underlyingSecType, secType, null, showInactiveLegsPopupOnActivation);
        }

        /**
         * showInactiveLegsPopupOnActivation is neither stored nor parcelled. It only decides
         * whether this construction sends a telemetry event.
         */
        public ComboWebAppStartParams(ComboWebAppStartupMode startupMode, ConidEx underlyingConidExchObj, String underlying, SecType underlyingSecType, SecType secType, Pair<ConidEx, Double> contractToAdd, boolean showInactiveLegsPopupOnActivation) {
            super(startupMode, underlyingConidExchObj, underlying, contractToAdd);
            m_underlyingSecType = underlyingSecType;
            // When SecType.isNULL flags secType as unset, it is derived from the underlying. An
            // underlying accepted by SecType.isFutOrFOP yields FOP, and any other yields OPT.
            if (SecType.isNULL(secType)) {
                if (SecType.isFutOrFOP(underlyingSecType)) {
                    secType = SecType.FOP;
                } else {
                    secType = SecType.OPT;
                }
            }
            m_secType = secType;
            if (showInactiveLegsPopupOnActivation) {
                // underlyingConidEx() is already set here because the base constructor ran first.
                // With the flag true, the underlying must be non-null, since it is dereferenced.
                Control.instance().getTelemetryManager().sendComboBuilderEvent("ComboUI", underlyingConidEx().conIdExchange());
            }
        }

        public SecType underlyingSecType() {
            return m_underlyingSecType;
        }

        public SecType secType() {
            return m_secType;
        }

        /**
         * Rebuilding from a parcel sends no telemetry, because the flag is not in the parcel. The
         * two type keys are read after the base fields, in the order writeToParcel writes them.
         */
        public ComboWebAppStartParams(Parcel parcel) {
            super(parcel);
            m_underlyingSecType = SecType.get(parcel.readString());
            m_secType = SecType.get(parcel.readString());
        }

        @Override
        public void writeToParcel(final Parcel parcel, final int flags) {
            super.writeToParcel(parcel, flags);

            // Both security types are written through key(), so both must be non-null when
            // parcelling. SecType.get maps the keys back when reading.
            parcel.writeString(m_underlyingSecType.key());
            parcel.writeString(m_secType.key());
        }

        public static final Creator<ComboWebAppStartParams> CREATOR = new Creator<ComboWebAppStartParams>() {
            @Override
            public ComboWebAppStartParams createFromParcel(Parcel parcel) {
                return new ComboWebAppStartParams(parcel);
            }

            @Override
            public ComboWebAppStartParams[] newArray(int size) {
                return new ComboWebAppStartParams[size];
            }
        };

        @Override
        public String toString() {
            return "ComboWebAppStartParams@" + hashCode() + " m_startupMode=[" + startupMode() + "] m_underlyingConidEx=[" + underlyingConidEx()
                    + "] m_underlyingSecType=[" + m_underlyingSecType + "] m_secType=[" + m_secType + "] m_contractToRoll=[" + contractToRoll() + "] ";
        }
    }

    /**
     * Fields shared by both screens' parameters. Subclasses call super first in both constructors
     * and in writeToParcel, and that fixes the parcel layout.
     */
    public static abstract class OptionUtilStartupParams implements Parcelable {
        public final ComboWebAppStartupMode m_startupMode;
        public final ConidEx m_underlyingConidEx;
        public final String m_underlyingSymbol;
        public final Pair<ConidEx, Double> m_contractToRoll;

        /**
         * contractToAdd is stored as m_contractToRoll. Every factory passes null here except the
         * two rollover factories, which pass a pair.
         */
        public OptionUtilStartupParams(ComboWebAppStartupMode startupMode, ConidEx underlyingConidExchObj, String underlying, Pair<ConidEx, Double> contractToAdd) {
            m_startupMode = startupMode;
            m_underlyingConidEx = underlyingConidExchObj;
            m_underlyingSymbol = underlying;
            m_contractToRoll = contractToAdd;
        }

        public OptionUtilStartupParams(Parcel parcel) {
            // If the mode code name is unknown or missing, byCodeName returns null and
            // requireNonNull throws a NullPointerException. A successful read therefore always has
            // a mode.
            m_startupMode = Objects.requireNonNull(ComboWebAppStartupMode.byCodeName(parcel.readString()));
            m_underlyingConidEx = new ConidEx(parcel.readString());
            m_underlyingSymbol = parcel.readString();
            final String contractToRollConidStr = parcel.readString();
            // The price is read even when no roll contract was written, which keeps the subclass
            // fields after it aligned.
            final double contractToRollPrice = parcel.readDouble();
            // Both parts must be present, with NaN marking a missing price. A pair whose own price
            // is NaN therefore also reads back as null.
            if (BaseUtils.isNotNull(contractToRollConidStr) && !Double.isNaN(contractToRollPrice)) {
                m_contractToRoll = new Pair<>(new ConidEx(contractToRollConidStr), contractToRollPrice);
            } else {
                m_contractToRoll = null;
            }
        }

        public ComboWebAppStartupMode startupMode() {
            return m_startupMode;
        }

        public ConidEx underlyingConidEx() {
            return m_underlyingConidEx;
        }

        public String underlyingSymbol() {
            return m_underlyingSymbol;
        }

        public Pair<ConidEx, Double> contractToRoll() {
            return m_contractToRoll;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel parcel, final int flags) {
            // This order defines the layout the Parcel constructor reads: mode code name,
            // underlying, symbol, roll conid string, roll price.
            parcel.writeString(m_startupMode.codeName());
            // The underlying is dereferenced unconditionally, so parcelling needs a non-null
            // underlying.
            parcel.writeString(m_underlyingConidEx.conIdExchange());
            parcel.writeString(m_underlyingSymbol);
            final String contractToRollConidField = m_contractToRoll != null ? m_contractToRoll.first.conIdExchange() : "";
            parcel.writeString(contractToRollConidField);
            // NaN marks a missing pair. The reader checks it together with the conid string.
            final double contractToRollPriceField = m_contractToRoll != null ? m_contractToRoll.second : Double.NaN;
            parcel.writeDouble(contractToRollPriceField);
        }
    }

    /**
     * codeName is the string stored in parcels. Changing a code name changes what byCodeName
     * accepts; renaming a constant does not.
     */
    public enum ComboWebAppStartupMode {
        SINGLE_SELECTION("single_selection"),
        MULTIPLE_SELECTION("multiple_selection"),
        REGULAR("regular"),
        ROLLOVER("rollover");

        private final String m_codeName;

        ComboWebAppStartupMode(String text) {
            m_codeName = text;
        }

        /**
         * Matches code names exactly and case-sensitively. It returns null both for input that
         * BaseUtils.isNull flags and for any name not listed.
         */
        public static ComboWebAppStartupMode byCodeName(String codeName) {
            if (BaseUtils.isNull(codeName)) {
                return null;
            }
            for (ComboWebAppStartupMode launcherSource : ComboWebAppStartupMode.values()) {
                if (launcherSource.m_codeName.equals(codeName)) {
                    return launcherSource;
                }
            }
            return null;
        }

        public String codeName() {
            return m_codeName;
        }
    }

    /**
     * True only when the allowed features permit the option wizard and the config does not make
     * the chain the default.
     */
    public static boolean isOptionWizardInsteadOptionChain() {
        return Control.instance().allowedFeatures().allowOptionWizard() && !Config.INSTANCE.impactOptionsDefaultToChain();
    }

    /**
     * selectedContract must be non-null and getLegsList must return non-null, because both are
     * dereferenced.
     */
    public static boolean isOptionsCombo(Record selectedContract) {
        SecType selectedContractSecType = selectedContract.secTypeObj();
        Collection<Record> legs = selectedContract.getLegsList();

        // allMatch over an empty leg collection is true, so a combo with no legs counts as an
        // options combo. Any single non-option leg makes the result false.
        return SecType.isCombo(selectedContractSecType)
                && legs.stream().allMatch(leg -> SecType.isOption(leg.secTypeObj()));
    }

}
