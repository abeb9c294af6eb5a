package AlvoVik;

/** The IB Key server an IBKey instance works against. */
public enum ServerEnvironment {
    PROD,
    HK,
    HANDYKEY,
    HANDYKEY_HK,
    QA,
    INTERNAL
}
