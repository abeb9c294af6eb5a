/*
 * Marker interface that declares no methods for its implementers.
 */
package cylerel.shared.activity.main;

public interface IMainProvider
{
}
