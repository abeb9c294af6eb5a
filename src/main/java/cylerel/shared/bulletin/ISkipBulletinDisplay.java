package cylerel.shared.bulletin;

/**
 * Marks a screen over which bulletins are not shown (the login and second-factor screens).
 */
public interface ISkipBulletinDisplay {
}
