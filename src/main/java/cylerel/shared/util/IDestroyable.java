package cylerel.shared.util;

public interface IDestroyable {
    /**
     * Destructor, need to be always called for an object that implements this interface!
     */
    void destroy();
}
