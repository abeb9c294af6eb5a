package links;

import java.util.List;
import java.util.Map;

/** Callback of a links request. */
public interface ILinksProcessor {
    /** @param links link type to the links of that type; the map may be changed by the callee */
    void onLinks(Map<String, List<LinkData>> links);

    void fail(String reason);
}
