package messages.tags;

/** One tag of a wire message: its description (numeric id and value type) and its value. */
public interface IFixTag<T> {
    int fixId();

    T value();

    FixTags.FixTagDescription<T> tagDescription();
}
