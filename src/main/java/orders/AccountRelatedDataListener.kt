package orders

/**
 *  Holds listener + set of keys that are requested by the listener
 */
data class AccountRelatedDataListener(
    val keys: Set<*>,
    val processor: IAccountRelatedDataProcessor,
)
