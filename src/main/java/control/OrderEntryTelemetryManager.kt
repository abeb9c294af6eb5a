package control

import contract.SecType

/**
 * Telemetry of one order ticket: the contract kind, the ticket's mode and side, each input the
 * user touched (and how), the order's conditions and OCA group; sent as one "OrderEntry" event
 * when the order is submitted, then started afresh.
 */
object OrderEntryTelemetryManager {
    /** How an input was changed. */
    enum class TouchedBy { Keyboard, Spinner, Dropdown, Charttrader }

    /** The input that was changed. */
    enum class InputId { Limit, Size }

    private var secType: SecType? = null
    private var simpleOrderType = false
    private var simpleTtlOptions = false
    private var simpleMode = false
    private var side: Char? = null
    private val actions = mutableListOf<String>()
    private var conditions: String? = null
    private var ocaGroupId: String? = null

    @Synchronized
    fun initOrderEntryHolder(secType: SecType?, isSimpleOrderType: Boolean, isSimpleTtlOptions: Boolean, side: Char) {
        this.secType = secType
        simpleOrderType = isSimpleOrderType
        simpleTtlOptions = isSimpleTtlOptions
        this.side = side
        actions.clear()
        conditions = null
        ocaGroupId = null
    }

    @Synchronized
    fun onOrderAction(inputId: InputId, touchedBy: TouchedBy) {
        actions.add("$inputId:$touchedBy")
    }

    @Synchronized
    fun setSimpleMode(isSimple: Boolean) {
        simpleMode = isSimple
    }

    @JvmStatic
    @Synchronized
    fun setConditionListJsonString(conditions: String?) {
        this.conditions = conditions
    }

    @Synchronized
    fun setOcaGroupId(ocaGroupId: String?) {
        this.ocaGroupId = ocaGroupId
    }

    @Synchronized
    fun onOrderSubmit() {
        Control.instance().telemetryManager.sendEvent(
            "OrderEntry",
            "secType", secType?.key(),
            "side", side?.toString(),
            "simpleMode", simpleMode.toString(),
            "simpleOrderType", simpleOrderType.toString(),
            "simpleTtlOptions", simpleTtlOptions.toString(),
            "actions", actions.joinToString(","),
            "conditions", conditions,
            "ocaGroup", ocaGroupId
        )
        actions.clear()
        conditions = null
        ocaGroupId = null
    }
}
