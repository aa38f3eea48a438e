package app.unity;

/**
 * What an activity bridge tells when its Unity player view exists; UnityViewListener says how.
 */
public interface PlayerCallback {
}
