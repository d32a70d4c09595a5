package tech.belnevex.core.interfaces;

/**
 * Implemented by the stage pages; the page's context module calls it to load the page again.
 */
public interface ActivityCallbacks {
    void reload();
}
