package app.util;

/**
 * Stand-in for the protection runtime's cipher helper that the Application class builds from its
 * encoded class bytes and hands to DecryptingInputStream. It holds nothing here.
 */
public class ReflectiveLoader {
}
