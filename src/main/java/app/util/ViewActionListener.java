/*
 * A two-method callback: the picked Calendar comes through one, the other carries no data.
 */
package app.util;

import java.util.Calendar;

/**
 * Told by a date picker what the user did: a date chosen, or the picker closed without one, so
 * the screen can restyle its field.
 */
public interface ViewActionListener {

    void onCalendarChanged(Calendar calendar);

    void onPasswordFieldRefresh();
}
