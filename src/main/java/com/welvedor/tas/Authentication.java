package com.welvedor.tas;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * An <code>Authentication</code> object logs VIC users on to the TAS described by a
 * <code>TasProperties</code> object, and fetches the TAS documents for the objects it returns.
 * <p>The TAS is on line when the tasRoot property is an http or https URL. Otherwise tasRoot is
 * the file: URL of a folder holding the documents as .txt files (login.txt, Serv.txt, ...).
 *
 * @see com.welvedor.tas.User
 * @see com.welvedor.tas.TasProperties
 */
public class Authentication {
    
    /**
     * Read by User for tasRoot, tasLoginPage and tasVirtualServer.
     */
    TasProperties tasProperties;
    
    /**
     * Creates an <code>Authentication</code> object for the given connection properties.
     *
     * @param tasProperties The connection properties.
     * @throws IllegalArgumentException If tasProperties is <tt>null</tt>.
     */
    public Authentication(TasProperties tasProperties) throws IllegalArgumentException {
        if (tasProperties == null)
            throw new IllegalArgumentException("tasProperties == null");
        this.tasProperties = tasProperties;
    }
    
    /**
     * Logs a user on with his name and password, through the tasLoginPage property's page.
     *
     * @param userName The VIC user's name.
     * @param userPassword The VIC user's password.
     * @return The authenticated user, with his groups.
     * @throws ParsingException If the TAS answer can't be retrieved or is incorrect.
     * @throws ApplicationException If the TAS refuses the user.
     */
    public User authenticate(String userName, String userPassword) throws IllegalArgumentException, ParsingException, SQLException, ApplicationException {
        return User.getUser(this, userName, userPassword);
    }
    
    /**
     * Logs a user on with the session key of a session he already opened.
     *
     * @param sessKey The session key.
     * @return The authenticated user, with his groups.
     * @throws ParsingException If the TAS answer can't be retrieved or is incorrect.
     * @throws ApplicationException If the TAS refuses the session key.
     */
    public User authenticate(String sessKey) throws IllegalArgumentException, ParsingException, SQLException, ApplicationException {
        return User.getUser(this, sessKey);
    }
    
    /**
     * Tells if the TAS is reached over HTTP.
     *
     * @return <tt>true</tt> if tasRoot is an http or https URL, <tt>false</tt> otherwise.
     */
    public boolean isOnLine() {
        String tasRoot = tasProperties.getProperty("tasRoot", "").toLowerCase();
        return tasRoot.startsWith("http://") || tasRoot.startsWith("https://");
    }
    
    /**
     * Online, posts postQuery as a form to the document and returns the answer. Offline, reads
     * the document from the tasRoot folder, and postQuery is not used.
     */
    InputStream getDocument(String documentName, String postQuery) throws IOException {
        URL url = new URL(tasProperties.getProperty("tasRoot") + "/" + documentName);
        URLConnection connection = url.openConnection();
        
        if (isOnLine()) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(postQuery.getBytes("ISO-8859-1"));
            out.close();
        }
        return connection.getInputStream();
    }
}
