package crypto;

/**
 * Where a contract clarification is asked for: a position or order list, a contract screen, an
 * order ticket.
 */
public enum ContractClarificationOrigin {
    POSITION,
    CONTRACT,
    ORDER
}
