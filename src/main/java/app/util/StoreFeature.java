/*
 * Holds one feature as a value. Only the tick can change.
 */
package app.util;

/**
 * One row of the store-feature filter: the server's feature code, the name shown, its icon and
 * whether the row is ticked.
 */
public class StoreFeature {

    /**
     * This code is what StoreFeatureAdapter and SessionInfo keep in their code lists.
     */
    private final String code;
    private final String name;
    private final int iconResId;
    /**
     * Changed by StoreFeatureAdapter.toggleSelection as the row is tapped.
     */
    private boolean selected;

    public StoreFeature(String code, String name, int iconResId, boolean selected) {
        this.code = code;
        this.name = name;
        this.iconResId = iconResId;
        this.selected = selected;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getIconResId() {
        return iconResId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
