package com.welvedor.tas;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.Vector;

/**
 * An <code>User</code> object represents a VIC user on the TAS. Most of
 * the information given by an <code>User</code> object are coming from
 * the database. A VIC user belong to at least one VIC group. Each VIC
 * group provide access to various host applications. Host applications
 * are accessed from VIC sessions. VIC sessions are contained in an
 * <code>Session</code> object.
 * <p>An <code>User</code> object will typically be returned by an
 * <code>Authentication</code>  object when an VIC user has been 
 * authenticated successfully.
 *
 * @see com.welvedor.tas.Authentication#authenticate(java.lang.String, java.lang.String)
 * @see com.welvedor.tas.Group
 * @see com.welvedor.tas.Session
 */
public final class User {
    
	/**
	 * Used for every document request and passed on to each Group and Session built from this
	 * user.
	 */
	private Authentication authentication;
	
    private long idUser;     // IDUSER
    private long idGroup;    // IDGROUP
    private long idSvr;      // IDSVR
    private long idProf;     // IDPROF
    private int ties;       // TIES
    private int login;      // login
    private int droit;      // droit
    private int level;      // level: administration access rights (0 to 5)
    private int palierMax;  // PalierMax
    private long sessionID;  // SessionID
    private int locked;   // Locked: 1 account locked; 0 account unlocked
    private int toutService; // toutservice: access launch level (0, 1 or 2)
    private String groupName;      // Group
    private String userName;     // UserName
    private String password; // Password

    private String vicUser;  // VICUser
    private String vicPassword; // VICPassword
    private String description; // Description
    private String langue;  // Langue
    private String emuls; // EMULS
    private String appelee; // Appelee
    private String appelante; // Appelante
 
    /**
     * Filled only by getUser, from the GROUP blocks that follow the USER block.
     */
    private Vector groups;
    
    private String privateData;        
    private String certificat;
    
    /**
     * Gets the user id.
     *
     * @return The user's id.
     */
    public long getID() {
        return idUser;
    }
    
    /**
     * Gets the user's group id.
     *
     * @return The user's group id.
     */
    public long getGroupID() {
        return idGroup;
    }
    
    /**
     * Gets the user's server id.
     *
     * @return The user's server id.
     */
    public long getServerID() {
        return idSvr;
    }
    
    /**
     * Gets the user's profile id.
     *
     * @return The user's profile id.
     */
    public long getProfileID() {
        return idProf;
    }
    
    /**
     * Gets the user's type.
     *
     * @return The user's type : 0 means VIC user, 1 means Windows user.
     */
    public int getType() {
        return ties;
    }
    
    /**
     * The login level varies from 0 to 2 (from lower to higher):
     * <p>- 0: no login<br>
     * <p>- 1: asks for user's telnet login and password then connects the telnet session with
     * theses new parameters<br>
     * <p>- 2: asks for user's telnet login and password then displays a popup window with the
     * terminal applet. This popup window must be closed by the caller if another telnet
     * session should be displayed.<br>
     * <br>
     * At the moment, this parameter will be ignored. A future version may take into account.
     *
     * @return The user's login level (0,1 or 2).
     */
    public int getLoginLevel() {
        return login;
    }
        
    /**
     * Gets the phone number used in order to initiate the host connections for services
     * provided by this user's login (applies to PAD boxes only).
     * <p>This parameter will be ignored by a TAS application. A future version may take it into account.
     *
     * @return User phone number (applies to PAD boxes only).
     */
    public String getCalledAddress() {
        return appelee;
    }
    
    
    /**
     * Gets the source address to be set on the PAD box before the call is initiated (applies to
     * PAD boxes only).
     * <p>This parameter will be ignored by a TAS application. A future version may take it into account.
     *
     * @return User Source address (applies to PAD boxes only).
     */
    public String getCallingAddress() {
        return appelante;
    }
    
    
    /**
     * Tells if the login must be displayed in order to authorize the creation of new sessions.
     * <p>0 values means no login dialog box displays,<br>1 means a login dialog must be
     * displayed.
     * <p>This parameter will be ignored by a TAS application. A future version may take it into account.
     *
     * @return The login type indicator (0 or 1).
     */
    public int getLoginType() {
        return droit;
    }
    
    /**
     * Gets the level of access rights to this web administration which allows proceeding with
     * modifications to be performed on VIC levels and services.
     *
     * @return The administration access rights (0,1,2,3,4,5)
     */
    public int getAdminAccessRights() {
        return level;
    }
    
    /**
     * Gets the maximum stage for this user (source code for TAS modules).
     *
     * @return The maximum stage for this user.
     */
    public int getMaximumStage() {
        return palierMax;
    }
    
    /**
     * Gets the session id assigned to the user.
     *
     * @return The session id.
     */
    public long getASPSessionID() {
        return sessionID;
    }
    
    /**
     * Gets the user blocking level.
     *
     * @return <tt>true</tt> if the user is blocked, <tt>false</tt> otherwise.
     */
    public boolean isLocked() {
        // Any value other than 1, including unexpected codes, counts as unlocked.
        return locked == 1;
    }
    
    /**
     * Gets the permission to access all services. This allows the possibility of launching
     * services directly via the addresses list.<br>
     * The following three levels exist:<br>
     * <p>- 0: user will not have access to services list for the level set,
     * <p>- 1: user will not access the VIC tree Structure but can launch sessions  using
     * the addresses list,
     * <p>- 2: user has access to all services including those not listed in  his access list.
     *
     * @return The permission level (0,1 or 2).
     */
    public int getAccessLaunchLevel() {
        return toutService;
    }
    
    /**
     * Gets the main group name the user belong to.
     *
     * @return The main group name.
     */
    public String getMainGroupName() {
        return groupName;
    }
        
    /**
     * Gets the telnet user name associated with this user. This name is designed to
     * log on the host platform. This information is stored in database.
     *
     * @return The user's telnet name.
     */
    public String getTelnetName() {
        return userName;
    }
    
    /**
     * Gets the telnet user password associated with this user. This password is designed to
     * log on the host platform. This information is stored in database.
     *
     * @return The user's telnet password.
     */
    public String getTelnetPassword() {
        return password;
    }
    
    /**
     * Gets this user's actual name.
     *
     * @return This user's name.
     */
    public String getName() {
        return vicUser;
    }
    
    /**
     * Gets this user's VIC password. This should probably never be used
     * since this is the VIC specific password which is used during the
     * authentication process.
     *
     * @return This user's VIC password.
     */
    public String getPassword() {
        return vicPassword;
    }
    
    /**
     * Gets this user description.
     *
     * @return This user's description.
     */
    public String getDescription() {
        return description;
    }
    
    /**
     * Gets this user's language setting.
     *
     * @return This user's language. Available languages depend on the given applet
     * and telnet resources. See {@link java.util.ResourceBundle#getBundle} for
     * more informations.
     */
    public String getLanguage() {
        return langue;
    }
    
    /**
     * Gets a list of <i>emulator</i> ids this user is allowed to use.
     *
     * @return A List of <i>emulator ids</i>.
     */
    public Vector getEmulatorIDs() {
        // Parses the comma-separated EMULS text and silently skips tokens that are not numbers.
        // For example, "3,x,7" gives [3, 7]. Throws NullPointerException when EMULS was absent.
        Vector emulatorIDVector = new Vector();
        int lastCommaPos = 0;
        int commaPos = 0;
        
        // On the final pass commaPos is -1, so the substring call throws and is swallowed. The last
        // id is therefore added after the loop.
        while (commaPos != -1) {
            commaPos = emuls.indexOf(",", lastCommaPos);
            try {
                emulatorIDVector.addElement(new Long(emuls.substring(lastCommaPos, commaPos)));
            }
            catch (Exception e) {}
            // skip to the next id, even when the current one is not a number
            if (commaPos != -1)
                lastCommaPos = commaPos + 1;
        }
        try {
            emulatorIDVector.addElement(new Long(emuls.substring(lastCommaPos)));
        }
        catch (Exception e) {}
        
        return emulatorIDVector;
    }
    
    /**
     * Gets the groups this user belong to.
     *
     * @return A <tt>Vector</tt> of <tt>Group</tt> objects.
     * @see Group
     */
    public Vector getGroups() {
        // A shallow copy, so callers may change the Vector without affecting this user. The Group
        // objects themselves are shared.
        return (Vector) groups.clone();
    }
    
    /**
     * Retrieves user's private data. There is no concrete information about
     * this ID since this <tt>String</tt>
     * field has not been fully documented yet. Check internal TAS VIC documentation
     * for further informations. This information is stored in database.
     *
     * @return The user's private data.
     */
    public String getPrivateData() {
        return this.privateData;
    }
    
    /**
     * Retrieves user's certificat. This information is stored in database.
     *
     * @return The user's certificat.
     */
    public String getCertificate() {
        return certificat;
    }
    
    private Vector activeSessions = new Vector();
    
    /**
     * Gets all the sessions that are currently running.
     *
     * @return A list of all active sessions.
     */
    public Vector getActiveSessions() {
        // Returns the live Vector, not a copy; endSessions iterates this same instance.
        return activeSessions;
    }
    
    /**
     * Every numeric key read below is required. A missing key gives a null string, and new
     * Long(null) or new Integer(null) throws NumberFormatException. That is reported as
     * IllegalArgumentException naming the key.
     */
    protected User(Authentication authentication, Properties userProps) throws IllegalArgumentException {
    	
        if (authentication == null)
            throw new IllegalArgumentException("authentication == null");
    	this.authentication = authentication;
    	this.groups = new Vector();
        
        // A null userProps fails on the first getProperty call. That NullPointerException is
        // reported as "userProps == null".
        try {
            try {
                idUser = new Long(userProps.getProperty("IDUSER")).longValue();
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("the 'IDUSER' property is missing or invalid");
            }
            try {
                idGroup = new Long(userProps.getProperty("IDGROUP")).longValue();
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("the 'IDGROUP' property is missing or invalid");
            }
            try {
                idSvr = new Long(userProps.getProperty("IDSVR")).longValue();
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("the 'IDSVR' property is missing or invalid");
            }
            try {
                idProf = new Long(userProps.getProperty("IDPROF")).longValue();
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("the 'IDPROF' property is missing or invalid");
            }
            try {
                ties = new Integer(userProps.getProperty("TIES")).intValue();
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("the 'TIES' property is missing or invalid");
            }
            try {
                login = new Integer(userProps.getProperty("login")).intValue();
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("the 'login' property is missing or invalid");
            }
            try {
                droit = new Integer(userProps.getProperty("droit")).intValue();
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("the 'droit' property is missing or invalid");
            }
            try {
                level = new Integer(userProps.getProperty("level")).intValue();
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("the 'level' property is missing or invalid");
            }
            try {
                locked = new Integer(userProps.getProperty("Locked")).intValue();
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("the 'Locked' property is missing or invalid");
            }
            try {
                toutService = new Integer(userProps.getProperty("toutservice")).intValue();
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("the 'toutservice' property is missing or invalid");
            }
            try {
                palierMax = new Integer(userProps.getProperty("PalierMax")).intValue();
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("the 'PalierMax' property is missing or invalid");
            }
            try {
                sessionID = new Long(userProps.getProperty("SessionID")).longValue();
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("the 'SessionID' property is missing or invalid");
            }
            // String fields are optional and stay null when absent, except Langue, which falls back
            // to French. Without UserName and Password the host login is asked of the user.
            certificat = userProps.getProperty("Certificat");
            
            userName = userProps.getProperty("UserName");
            password = userProps.getProperty("Password");
            
            description = userProps.getProperty("Description");
            vicUser = userProps.getProperty("VICUser");
            vicPassword = userProps.getProperty("VICPassword");
            langue = userProps.getProperty("Langue", "French");
            privateData = userProps.getProperty("Private");
            emuls = userProps.getProperty("EMULS");
            appelee = userProps.getProperty("Appelee");
            appelante = userProps.getProperty("Appelante");
            groupName = userProps.getProperty("Group");
        } catch (NullPointerException e) {
            throw new IllegalArgumentException("userProps == null");
        }
        
    }
        
    /**
     * Online, posts the name and password to the configured login page. Offline, reads login.txt
     * instead. Returns the user with its groups attached.
     */
    static User getUser(Authentication authentication, String userName, String userPassword) throws IllegalArgumentException, ParsingException, SQLException, ApplicationException {
    	
        if (authentication == null)
            throw new IllegalArgumentException("authentication == null");
        
        String tasRoot = authentication.tasProperties.getProperty("tasRoot");
        String loginPage = authentication.tasProperties.getProperty("tasLoginPage");
        String tasVServer = authentication.tasProperties.getProperty("tasVirtualServer", "");
        String postQuery = "", tasPServer = "";
        
        if (authentication.isOnLine()) {
            // Online, only these two login pages are accepted, and each takes a different query.
            // The credentials are encoded, so that '&', '+' or '%' in them stay part of them.
            if (loginPage.equals("login.asp"))
                postQuery = "Java=1&fromlogin=1&user=" + encode(userName) + "&password=" + encode(userPassword);
            else if (loginPage.equals("default.asp"))
                postQuery = "Java=1&user=" + encode(userName) + "&password=" + encode(userPassword);
            else
                throw new IllegalArgumentException("The tasLoginPage property is invalid");
            
            // Retrieve TAS server where the user is logged on
            int index;
            // The last path segment of tasRoot names the physical server, e.g. ".../TAS1" gives
            // "TAS1". Without any '/', nothing is logged and svr is never sent.
            if ((index = tasRoot.lastIndexOf("/")) != -1) {
                tasPServer = tasRoot.substring(index+1);
                
                // svr is sent only when a virtual server is configured and differs,
                // case-insensitively, from the physical one.
                if (tasVServer.equals("") || tasVServer.equalsIgnoreCase(tasPServer))
                    System.out.println("Authentication: user '" + userName + "' logging on virtual server '" + tasPServer + "'...");
                else {
                    postQuery += "&svr=" + tasVServer;
                    System.out.println("Authentication: user '" + userName + "' logging on virtual server '" + tasVServer + "'...");
                }
            }
        }
        else {
            // TAS is off line : we get informations for debuging from a local file.
            if (loginPage.endsWith(".asp"))
                loginPage = "login.txt";
        }
        
        BufferedReader documentBufferedReader;
        try {
            // Any failure while fetching, including a runtime exception, is rethrown as
            // ParsingException carrying the original message.
            InputStream documentInputStream = authentication.getDocument(loginPage, postQuery);
            documentBufferedReader = new BufferedReader(new InputStreamReader(documentInputStream));
        }
        catch (Exception e){
        	throw new ParsingException("Unable to retrieve the document from the TAS: " + e.getMessage());
            }
        
        // Util throws SQLException or ApplicationException when the document holds an error
        // section.
        Vector resu = Util.parseDocument(documentBufferedReader);
        
        if (resu.size() < 1)
            throw new ParsingException("Incorrect data returned from the TAS");
        
        // The first block must be the USER block. Later blocks are attached in order when they are
        // GROUP blocks and skipped otherwise.
        Properties userProps = (Properties) resu.elementAt(0);
        
        // The offline file is not filtered by credentials, so the name and password are compared
        // here. A mismatch is reported like a TAS error with code -1.
        if (!authentication.isOnLine() && (!userProps.getProperty("VICUser").equals(userName) || !userProps.getProperty("VICPassword").equals(userPassword))) {
            Properties p = new Properties();
            p.put("TAS_ERRCODE", "-1");
            p.put("TAS_ERRMSG", "Wrong username or password!");
            throw new ApplicationException(p);
        }
        
        if (!userProps.getProperty("propType").equalsIgnoreCase("USER"))
            throw new ParsingException("Incorrect data returned from the TAS");
        // propType is removed so it is not kept among the user's own properties.
        userProps.remove("propType");
        
        User user = new User(authentication, userProps);
        
        if (user != null)
            for (int i = 1; i < resu.size(); i++) {
            Properties groupProps = (Properties) resu.elementAt(i);
            
            if (groupProps.getProperty("propType").equalsIgnoreCase("GROUP")) {
                groupProps.remove("propType");
                user.groups.addElement(new Group(authentication, groupProps));
            }
        }
        
        return user;
        }
    
    /**
     * Same flow as the credential login, but authenticates by session key. Online it always posts
     * to login.asp. Offline it reads login.txt without any credential check.
     */
    static User getUser(Authentication authentication, String sessKey) throws IllegalArgumentException, ParsingException, SQLException, ApplicationException {
    	
        if (authentication == null)
            throw new IllegalArgumentException("authentication == null");
        
        String tasRoot = authentication.tasProperties.getProperty("tasRoot");
        String tasVServer = authentication.tasProperties.getProperty("tasVirtualServer", "");
        String postQuery = "", loginPage = "", tasPServer = "";
        
        if (authentication.isOnLine()) {
            postQuery = "Java=1&SESSKEY=" + sessKey;
            loginPage = "login.asp";
            
            // Retrieve TAS server where the user is logged on
            int index;
            if ((index = tasRoot.lastIndexOf("/")) != -1) {
                tasPServer = tasRoot.substring(index+1);
                
                if (tasVServer.equals("") || tasVServer.equalsIgnoreCase(tasPServer))
                    System.out.println("Authentication: TAS user with sesskey logging on virtual server '" + tasPServer + "'...");
                else {
                    postQuery += "&svr=" + tasVServer;
                    System.out.println("Authentication: TAS user with sesskey logging on virtual server '" + tasVServer + "'...");
                }
            }
        }
        else
            // TAS is off line : we get informations for debuging from a local file.
            loginPage = "login.txt";
        
        BufferedReader documentBufferedReader;
        try{
            InputStream documentInputStream = authentication.getDocument(loginPage, postQuery);
            documentBufferedReader = new BufferedReader(new InputStreamReader(documentInputStream));
        }
        catch (Exception e){
        	throw new ParsingException("Unable to retrieve the document from the TAS: " + e.getMessage());
            }
        
        Vector resu = Util.parseDocument(documentBufferedReader);
        
        if (resu.size() < 1)
            throw new ParsingException("Incorrect data returned from the TAS");
        
        Properties userProps = (Properties) resu.elementAt(0);
        
        if (!userProps.getProperty("propType").equalsIgnoreCase("USER"))
            throw new ParsingException("Incorrect data returned from the TAS");
        userProps.remove("propType");
        
        User user = new User(authentication, userProps);
        
        if (user != null)
            for (int i = 1; i < resu.size(); i++) {
            Properties groupProps = (Properties) resu.elementAt(i);
            
            if (groupProps.getProperty("propType").equalsIgnoreCase("GROUP")) {
                groupProps.remove("propType");
                user.groups.addElement(new Group(authentication, groupProps));
            }
        }
        
        return user;
    }
    
    /**
     * Retrieve the list of sessions available to this user.
     *
     * @return A list of <tt>Session</tt> objects.
     * @throws ParsingException If an unexpected error occured during document parsing.
     * @see Session
     */
    public Vector getSessions() throws ParsingException, SQLException, ApplicationException {
        Vector sessionVector = new Vector();
        // The list is downloaded again on every call, from Serv.txt when offline. Only SERVICE
        // blocks become Session objects.
        String documentName = authentication.isOnLine() ? "Serv.asp" : "Serv.txt";
        String postQuery = "IDUSER=" + idUser;
        BufferedReader documentBufferedReader;
        try{
            InputStream documentInputStream = authentication.getDocument(documentName, postQuery);
            documentBufferedReader = new BufferedReader(new InputStreamReader(documentInputStream));
        }
        catch (Exception e){
        	throw new ParsingException("Unable to retrieve the document from the TAS: " + e.getMessage());
            }
        
        Vector resu = Util.parseDocument(documentBufferedReader);
        
        for (int i = 0; i < resu.size(); i++) {
            Properties sessProps = (Properties) resu.elementAt(i);
            
            if (sessProps.getProperty("propType").equalsIgnoreCase("SERVICE")) {
                sessProps.remove("propType");
                sessionVector.addElement(new Session(authentication, sessProps));
            }
        }
        
        return sessionVector;
    }
    
    /**
     * Retrieve the session corresponding to the given session's <i>Name</i>.
     *
     * @return A <tt>Session</tt> object if there is a match, <tt>null</tt> otherwise.
     * @throws ParsingException If an unexpected error occured during document parsing.
     * @see Session
     */
    public Session getSessionByName(String sessionName) throws ParsingException, SQLException, ApplicationException {
        Session s = null;
        // Each lookup downloads the full list through getSessions. The first exact, case-sensitive
        // name match is returned.
        Vector sessionVector = getSessions();
        
        for (int i = 0; i < sessionVector.size(); i++) {
            s = (Session) sessionVector.elementAt(i);
            
            if (s.getName().equals(sessionName))
                return s;
        }
        
        return null;
    }
    
    /**
     * Retrieve the session corresponding to the given session's <i>Code</i>.
     *
     * @return A <tt>Session</tt> object if there is a match, <tt>null</tt> otherwise.
     * @throws ParsingException If an unexpected error occured during document parsing.
     * @see Session
     */
    public Session getSessionByCode(String sessionCode) throws ParsingException, SQLException, ApplicationException {
        Session s = null;
        // Downloads the full list. The first exact, case-sensitive code match is returned.
        Vector sessionVector = getSessions();
        
        for (int i = 0; i < sessionVector.size(); i++) {
            s = (Session) sessionVector.elementAt(i);
            
            if (s.getCode().equals(sessionCode))
                return s;
        }
        
        return null;
    }
    
    /**
     * Retrieve the session for the specified VIC service.
     *
     * @param sessionId The session's Id.
     * @return A <tt>Session</tt> object, null if no session with that Id exists.
     * @throws ParsingException If an unexpected error occured during document parsing.
     * @see Session
     */
    public Session getSessionById(long sessionId) throws ParsingException, SQLException, ApplicationException {
        // Downloads the full list. The first session whose id equals sessionId is returned.
        Vector sessionVector = getSessions();
        Session s = null;
        
        for (int i = 0; i < sessionVector.size(); i++) {
            s = (Session) sessionVector.elementAt(i);
            
            if (s.getID() == sessionId)
                return s;
        }
        
        return null;
    }

    /**
     * Create a session using parameters given.
     *
     * @param emulCode The emulator's id to use to create the session.
     * @param sessionTitle The title to give to the terminal window
     * @param sessionCode The telnet server host address
     * @return A <tt>Session</tt> object if enabled, null if the user may not launch any service
     * or is not allowed to use the specified emulator id.
     * 
     * @see Session
     */
    public Session createGoSession(int emulCode, String sessionTitle, String sessionCode){
        // Only access launch level 2 may create an ad hoc session. It is built locally with
        // service id 0 and zero costs, without contacting the TAS.
        if (toutService >= 2) {
        	// The emulator id must be one of getEmulatorIDs(). Throws NullPointerException when
        	// EMULS was absent.
        	if (getEmulatorIDs().contains(new Long(emulCode))) {
				Properties sessProps = new Properties();
				sessProps.put("IDSERV", "0");
				sessProps.put("IDSVR", String.valueOf(idSvr));
				sessProps.put("IDEMUL", String.valueOf(emulCode));
				sessProps.put("IDCNX", "0");
				sessProps.put("CoutCnx", "0");
				sessProps.put("CoutMinute", "0");
				sessProps.put("Icone", "");
				sessProps.put("NomService", sessionTitle);
				sessProps.put("CodeService", sessionCode);
				sessProps.put("Description", sessionTitle);
				return new Session(authentication, sessProps);
        	}
        }
        
        return null;
    }
    
    /**
     * Modify this user's password.
     *
     * @param previousPassword The <tt>String</tt> representing the previous password.
     * @param newPassword The <tt>String</tt> representing the new password.
     * @throws IllegalArgumentException If one of the given arguments is <tt>null</tt>.
     * @throws TooLongPasswordException If the new password is longer than 8 characters.
     * @throws BadPasswordException If the previous provided password is wrong.
     * @throws ParsingException If the TAS answer can't be retrieved.
     */
    public void changePassword(String previousPassword, String newPassword) throws TooLongPasswordException,
    BadPasswordException, SQLException, ParsingException, IllegalArgumentException {
        if (previousPassword == null)
            throw new IllegalArgumentException("previousPassword == null");
        
        if (newPassword == null)
            throw new IllegalArgumentException("newPassword == null");
        
        // At most 8 characters; exactly 8 is accepted.
        if (newPassword.length() > 8)
            throw new TooLongPasswordException();
        
        // Offline, Password.txt is read as getSessions reads Serv.txt. The TAS answers a wrong
        // previous password with a [TASERROR] section.
        String documentName = authentication.isOnLine() ? "Password.asp" : "Password.txt";
        try {
            Util.parseDocument(authentication, documentName, "IDUSER=" + idUser + "&password=" + encode(previousPassword) + "&newpassword=" + encode(newPassword));
        }
        catch (ApplicationException e) {
            throw new BadPasswordException();
        }
        vicPassword = newPassword;
    }
    
    /**
     * Upload a local file to the remote host, using the user's resources list.
     *
     * @param fileName The name (on disk) of the file to upload.
     * @param inputStream The InputStream used to read from data to transmit.
     * 
     * @throws IOException If an I/O exception occurs.
     */
    public void upload(String fileName, InputStream inputStream) throws IOException {
        // ISO-8859-1 maps each byte to one character, so every byte comes through the form.
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        copy(inputStream, content);
        String postQuery = "IDUSER=" + idUser + "&file=" + encode(fileName)
            + "&data=" + encode(content.toString("ISO-8859-1"));
        authentication.getDocument("Upload.asp", postQuery).close();
    }
    
    /**
     * Download a remote file from the host to the local disk, using the user's resources list.
     *
     * @param fileName The name of the file on the remote host to transfer locally.
     * @param inputStream Not used: the data comes from the TAS.
     * 
     * @throws IOException If an I/O exception occurs, or the TAS does not hold the file.
     */
    public void download(String fileName, InputStream inputStream) throws IOException {
        // The file is created only once the TAS has answered, so a missing one leaves no empty file.
        InputStream in = authentication.getDocument("Download.asp", "IDUSER=" + idUser + "&file=" + encode(fileName));
        OutputStream out = new FileOutputStream(fileName);
        try {
            copy(in, out);
        }
        finally {
            in.close();
            out.close();
        }
    }
    
    /**
     * Copies the input stream to its end.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1)
            out.write(buffer, 0, n);
    }
    
    /**
     * Encodes a form value as the TAS reads it: getDocument posts the form in ISO-8859-1.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "ISO-8859-1");
        }
        catch (UnsupportedEncodingException e) {
            // Every Java platform supports ISO-8859-1.
            throw new IllegalStateException(e.getMessage());
        }
    }
    
    /**
     * Ends all the sessions started by this user (active sessions).<br>
     * It is recommended that the caller NOT assume that this method succeeded, due
     * to possible errors and TAS lags.
     */
    public void endSessions() throws ParsingException, ApplicationException, SQLException {
        // Sessions are stopped in list order. The first exception from stop ends the loop, leaving
        // the later sessions unstopped.
        for (int i = 0; i < activeSessions.size(); i++) {
            Session s = (Session) activeSessions.elementAt(i);
            s.stop();
        }
    }
}
