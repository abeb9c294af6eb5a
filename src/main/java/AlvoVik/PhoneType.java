package AlvoVik;

/** The kind of a phone number registered with IB Key. */
public enum PhoneType {
    MOBILE,
    MOBILE_WORK,
    MOBILE_OTHER
}
