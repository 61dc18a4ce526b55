/*
 * Looks up DefaultLoginDialog strings through its key constants, in the French bundle and in the
 * base bundle. Asking for Locale.ROOT returns the base bundle whatever the JVM's default locale
 * is, so the English expectations also hold on a French machine.
 */
package com.welvedor.tas.res;

import static org.junit.Assert.assertEquals;

import java.util.Locale;
import java.util.ResourceBundle;
import org.junit.Test;

public class DefaultLoginDialogTest {

    private static final String NAME = "com.welvedor.tas.res.DefaultLoginDialog";

    @Test
    public void givesFrenchAndDefaultStrings() {
        ResourceBundle french = ResourceBundle.getBundle(NAME, Locale.FRENCH);
        ResourceBundle plain = ResourceBundle.getBundle(NAME, Locale.ROOT);

        assertEquals("Annuler", french.getString(DefaultLoginDialog.BUTTON_CANCEL));
        assertEquals("Mot de passe : ", french.getString(DefaultLoginDialog.LABEL_USERPASSWORD));
        assertEquals("Cancel", plain.getString(DefaultLoginDialog.BUTTON_CANCEL));
        assertEquals("Login", plain.getString(DefaultLoginDialog.DIALOG_TITLE));
    }
}
