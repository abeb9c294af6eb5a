/*
 * Gives text-valued tags their own type; both constructors hand the description, value and extra
 * text to FixTag unchanged.
 */
package messages.tags;

/** A tag whose value is text. */
public class StringTag extends FixTag<String> {
    public StringTag(FixTags.FixTagDescription<String> description, String value) {
        super(description, value);
    }

    public StringTag(FixTags.FixTagDescription<String> description, String value, String text) {
        super(description, value, text);
    }
}
