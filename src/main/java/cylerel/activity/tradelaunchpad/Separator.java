/*
 * Immutable list item that marks a separator in the trade page counter list, identified by an id
 * and an inline flag. It reports the Separator list item type. Equality and hashing use both
 * fields, so two separators with the same id but different inline flags are not equal.
 */
package cylerel.activity.tradelaunchpad;

public final class Separator implements TradePageCounterColumn {

    public final int id;
    public final boolean isInline;

    public Separator(int id, boolean isInline) {
        this.id = id;
        this.isInline = isInline;
    }

    @Override
    public int getListItemType() {
        return Type.Separator.getId();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Separator)) {
            return false;
        }
        Separator separator = (Separator) o;
        if (id != separator.id) {
            return false;
        }
        return isInline == separator.isInline;
    }

    public final int getId() {
        return id;
    }

    @Override
    public int hashCode() {
        int result = Integer.hashCode(id);
        // Combines the two fields with the usual 31 multiplier; for example, id 3 inline gives 3 *
        // 31 + 1 = 94.
        result = 31 * result + (isInline ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Separator(id=" + id + ", isInline=" + isInline + ')';
    }

}
