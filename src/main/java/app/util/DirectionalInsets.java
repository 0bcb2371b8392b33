/*
 * Resolves a pair of horizontal insets against layout direction. The left and right fields hold
 * the start-side and end-side values, and the getters swap them in right-to-left mode. setRelative
 * sets direction-relative defaults, and setAbsolute sets physical sides that setRtl maps back onto
 * start and end whenever the direction flips.
 */
package app.util;

public class DirectionalInsets {
    private boolean hasExplicit;
    private int defaultLeft = 0;
    private int defaultRight = 0;
    private boolean isRtl = false;
    private int left = 0;
    private int right = 0;
    /**
     * Integer.MIN_VALUE marks a side as unspecified, both here and in the setter arguments, so
     * that side falls back to its default or current value.
     */
    private int explicitLeft = Integer.MIN_VALUE;
    private int explicitRight = Integer.MIN_VALUE;

    public DirectionalInsets() {
        this.hasExplicit = false;
    }

    public int getLeft() {
        // In right-to-left mode the start value lies on the right, so the physical left is read
        // from the end field.
        return this.isRtl ? this.right : this.left;
    }

    public int getRight() {
        return this.isRtl ? this.left : this.right;
    }

    /**
     * Physical left becomes the end value in right-to-left mode and the start value otherwise, and
     * any unspecified argument leaves its side unchanged.
     */
    public void setAbsolute(int left, int right) {
        this.explicitLeft = left;
        this.explicitRight = right;
        this.hasExplicit = true;
        if (this.isRtl) {
            if (right != Integer.MIN_VALUE) {
                this.left = right;
            }
            if (left != Integer.MIN_VALUE) {
                this.right = left;
            }
        } else {
            if (left != Integer.MIN_VALUE) {
                this.left = left;
            }
            if (right != Integer.MIN_VALUE) {
                this.right = right;
            }
        }
    }

    /**
     * Clearing hasExplicit makes later direction changes fall back to these start and end
     * defaults.
     */
    public void setRelative(int start, int end) {
        this.hasExplicit = false;
        if (start != Integer.MIN_VALUE) {
            this.left = start;
            this.defaultLeft = start;
        }
        if (end != Integer.MIN_VALUE) {
            this.right = end;
            this.defaultRight = end;
        }
    }

    public void setRtl(boolean isRtl) {
        // Returning early on an unchanged direction keeps values set after the last flip from
        // being overwritten.
        if (isRtl == this.isRtl) {
            return;
        }
        this.isRtl = isRtl;
        if (this.hasExplicit) {
            if (isRtl) {
                // Example: explicit left 10, right unspecified, defaults 4 and 6, switching to
                // right-to-left gives start 4 and end 10, so getLeft returns 10.
                this.left = this.explicitRight != Integer.MIN_VALUE ? this.explicitRight : this.defaultLeft;
                this.right = this.explicitLeft != Integer.MIN_VALUE ? this.explicitLeft : this.defaultRight;
                return;
            }
            this.left = this.explicitLeft != Integer.MIN_VALUE ? this.explicitLeft : this.defaultLeft;
            this.right = this.explicitRight != Integer.MIN_VALUE ? this.explicitRight : this.defaultRight;
            return;
        }
        this.left = this.defaultLeft;
        this.right = this.defaultRight;
    }
}
