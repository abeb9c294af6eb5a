package account

/**
 * An account code or allocation group id, as Account.accountOrAllocId() gives it. Kotlin callers
 * name it by this alias; to Java it is a plain String.
 */
typealias AccountOrAllocId = String
