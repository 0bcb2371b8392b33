/*
 * Holds one static flag shared by the card chooser and the no-card screen.
 */
package app.util;

/**
 * Set while a new card asked for from the card chooser (operation 37) is on its way; the no-card
 * screen clears it when the answer comes.
 */
public class NewCardState {

    public static boolean isNewCard;
}
