package portfolio;

/** Sign checks on a position given as formatted text ("1,200", "-5", "0.5"). */
public final class PositionUtils {
    private PositionUtils() {
    }

    /** Anything that holds a position. */
    public interface IPositionProvider {
        String position();
    }

    public static boolean positionNotZero(IPositionProvider provider) {
        return positionNotZero(provider.position());
    }

    /** False for a missing or unreadable position. */
    public static boolean positionNotZero(String position) {
        return parse(position) != 0;
    }

    public static boolean positionBiggerThanZero(IPositionProvider provider) {
        return parse(provider.position()) > 0;
    }

    public static boolean positionLessThanZero(IPositionProvider provider) {
        return parse(provider.position()) < 0;
    }

    /** The position as a number: 0 when missing or not a number. Grouping commas are ignored. */
    private static double parse(String position) {
        if (position == null) {
            return 0;
        }
        String text = position.replace(",", "").trim();
        if (text.isEmpty()) {
            return 0;
        }
        try {
            double value = Double.parseDouble(text);
            return Double.isNaN(value) ? 0 : value;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Whether the server offers the exit-strategy tool for the record's contract (not while it has not said). */
    public static boolean isExitStrategyAvailable(control.Record record) {
        return Boolean.TRUE.equals(record.exitStrategyAvailable());
    }

    /**
     * Whether the user may exercise or lapse the record's position: an option or future option
     * held, where option exercise is allowed and not turned off for the user.
     */
    public static boolean exercisable(control.Record record) {
        final control.AllowedFeatures features = control.Control.instance().allowedFeatures();
        return features.allowOptionExercise() && !features.disableOptionExercise()
                && contract.SecType.isOptionOrFOP(record.secTypeObj()) && positionNotZero(record);
    }
}
