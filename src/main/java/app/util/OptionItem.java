/*
 * Holds one public name field for a drawer row.
 */
package app.util;

/**
 * One drawer row of OptionsAdapter.
 */
public class OptionItem {

    public String name;
}
