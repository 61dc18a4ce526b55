/*
 * Gives French text for the same login-dialog keys. ResourceBundle.getBundle chooses this class
 * for a French locale through the _fr suffix. Any key not found here falls back to the base
 * DefaultLoginDialog bundle.
 */
package com.welvedor.tas.res;

import java.util.ListResourceBundle;

public class DefaultLoginDialog_fr extends ListResourceBundle {
    public static final String DIALOG_TITLE = "DIALOG_TITLE";
    public static final String LABEL_USERNAME = "LABEL_USERNAME";
    public static final String LABEL_USERPASSWORD = "LABEL_USERPASSWORD";
    public static final String BUTTON_OK = "BUTTON_OK";
    public static final String BUTTON_CANCEL = "BUTTON_CANCEL";

    @Override
    public Object[][] getContents() {
        return contents;
    }

    /**
     * Each key string must match the base bundle's key exactly. A key that differs is never found
     * by lookups, so the English value is shown instead.
     */
    static final Object[][] contents = {
            {DIALOG_TITLE, "Identification"},
            {LABEL_USERNAME, "Nom d'utilisateur : "},
            {LABEL_USERPASSWORD, "Mot de passe : "},
            {BUTTON_OK, "OK"},
            {BUTTON_CANCEL, "Annuler"}
    };
}
