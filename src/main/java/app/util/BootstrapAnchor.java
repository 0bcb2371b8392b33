package app.util;

/**
 * Stand-in for the protection runtime's anchor class: the Application class only asks it for its
 * class loader.
 */
public class BootstrapAnchor {
}
