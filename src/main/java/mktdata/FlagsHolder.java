package mktdata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

/** The market-data fields (MktDataField numbers) a listener wants, each once, in adding order. */
public class FlagsHolder extends LinkedHashSet<Integer> {
    /** A holder asking for nothing. Shared: callers must not add to it. */
    public static final FlagsHolder EMPTY_HOLDER = new FlagsHolder();

    public FlagsHolder() {
    }

    public FlagsHolder(Integer... flags) {
        super(Arrays.asList(flags));
    }

    public FlagsHolder(Collection<Integer> flags) {
        super(flags);
    }

    /** The fields as a list, in adding order; a copy. */
    public List<Integer> flags() {
        return new ArrayList<>(this);
    }

    /** Adds the market data field; returns this holder, so adds can be chained. */
    public FlagsHolder add(int flag) {
        super.add(flag);
        return this;
    }
}
