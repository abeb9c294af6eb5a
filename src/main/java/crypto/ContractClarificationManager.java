package crypto;

import com.connection.util.BaseUtils;

/**
 * Decides whether a contract clarification (an explanation the server names by its type) can be
 * asked for.
 */
public class ContractClarificationManager {
    private static final ContractClarificationManager s_instance = new ContractClarificationManager();

    public static ContractClarificationManager getInstance() {
        return s_instance;
    }

    /**
     * Whether a clarification of that type can be requested from that origin: any named type.
     */
    public boolean canBeRequested(String clarificationType, ContractClarificationOrigin origin) {
        return BaseUtils.isNotNull(clarificationType) && origin != null;
    }
}
