/*
 * Checked exception carrying the EditText that failed a check, so a caller can point the user to
 * it. The constructor leaves errorView null.
 */
package app.util;

import android.view.View;
import android.widget.EditText;

public class InvalidFieldException extends Exception {

    private EditText errorField;
    private View errorView;

    public InvalidFieldException(EditText errorField) {
        this.errorField = errorField;
    }

    public EditText getErrorField() {
        return errorField;
    }

    public View getErrorView() {
        return errorView;
    }
}
