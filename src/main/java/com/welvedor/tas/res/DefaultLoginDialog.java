/*
 * Supplies the default login-dialog text as a ListResourceBundle. ResourceBundle lookups by the
 * key constants go through getContents to this table. It also acts as the parent bundle when a
 * locale-specific one lacks a key.
 */
package com.welvedor.tas.res;

import java.util.ListResourceBundle;

public class DefaultLoginDialog extends ListResourceBundle{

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
     * Each row pairs a key with its display text. The trailing spaces in the label values are part
     * of the shown text.
     */
    static final Object[][] contents = {
        {DIALOG_TITLE, "Login"},
        {LABEL_USERNAME, "User name: "},
        {LABEL_USERPASSWORD, "User password: "},
        {BUTTON_OK, "OK"},
        {BUTTON_CANCEL, "Cancel"}
    };
	
}
