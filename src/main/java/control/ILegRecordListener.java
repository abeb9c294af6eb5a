package control;

/** Listener put on the leg records of a combo; it keeps flags of its own per leg. */
public interface ILegRecordListener extends IRecordListener {
    /** Forgets the flags kept for the legs; called once the listener left all leg records. */
    void clearStoredFlags();
}
