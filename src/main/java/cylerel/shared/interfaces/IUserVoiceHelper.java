/*
 * Adds no members; it is an ISimpleStartHelper under its own type, and ISharedFactory returns it.
 */
package cylerel.shared.interfaces;

public interface  IUserVoiceHelper extends ISimpleStartHelper {
}
