/*
 * Exercises User and Authentication end to end over HTTP. It covers logging on by password, by
 * session key and offline from a folder of .txt files, then reading groups and sessions, launching
 * and ending sessions, changing passwords and moving files. Each test gets its own TasServer
 * loaded from stubs/tas.txt, so expected ids and names follow from that file. The ids helper
 * flattens groups or sessions into a Vector of Long, so a whole list can be checked with one
 * string comparison.
 */
package com.welvedor.tas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Vector;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import stubs.TasServer;

/**
 * Logs on to the TAS stand-in, started on a free loopback port for each test since some change
 * its data, and works with the users it gives.
 */
public class UserTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private TasServer tas;

    @Before
    public void startTas() throws IOException {
        // The data file path is relative, so tests must run from the project root; port 0 has the
        // system pick a free port, which getRoot then reads back into tasRoot.
        tas = new TasServer(0, "stubs/tas.txt");
        tas.start();
    }

    @After
    public void stopTas() {
        // stop(0) closes at once and frees the port; the TasServer holds accounts, session keys
        // and uploads only in memory, so nothing carries over to the next test.
        tas.stop();
    }

    /**
     * Builds an Authentication with no applet, setting only tasRoot and tasLoginPage; the page
     * name is what the refusal test varies.
     */
    private Authentication authentication(String tasRoot, String loginPage) {
        Properties props = new Properties();
        props.put("tasRoot", tasRoot);
        props.put("tasLoginPage", loginPage);
        return new Authentication(new TasProperties(null, props));
    }

    /**
     * Each call is a fresh logon, so the TasServer hands out a new session key every time,
     * counting up from 1001.
     */
    private User alice() throws TASException {
        return authentication(tas.getRoot(), "login.asp").authenticate("alice", "wonder");
    }

    /**
     * Anything that is not a Group is cast to Session, so a list of other objects throws
     * ClassCastException; wrapping each id in Long lets Vector.toString print a list like [10,
     * 11].
     */
    private static Vector ids(Vector list) {
        Vector ids = new Vector();
        for (int i = 0; i < list.size(); i++)
            ids.addElement(new Long(list.elementAt(i) instanceof Group
                    ? ((Group) list.elementAt(i)).getID() : ((Session) list.elementAt(i)).getID()));
        return ids;
    }

    @Test
    public void logsOnThroughLoginPageWithGroups() throws Exception {
        User user = alice();

        assertEquals("alice", user.getName());
        assertEquals(1, user.getID());
        assertEquals("Accounting", user.getMainGroupName());
        // Session keys from the TasServer start at 1001, so any successful logon gives a positive
        // number.
        assertTrue(user.getASPSessionID() > 0);
        assertNull("no host login in the record", user.getTelnetName());
        assertNull(user.getTelnetPassword());
        Vector groups = user.getGroups();
        assertEquals("[10, 11]", ids(groups).toString());
        assertEquals("Payroll", ((Group) groups.elementAt(1)).getName());
    }

    @Test
    public void logsOnThroughDefaultPage() throws Exception {
        // On default.asp the TasServer ignores any SESSKEY and always checks the name and
        // password.
        User user = authentication(tas.getRoot(), "default.asp").authenticate("bob", "builder");

        assertEquals("bob", user.getName());
        assertEquals("[20]", ids(user.getGroups()).toString());
    }

    @Test
    public void logsOnWithSessionKey() throws Exception {
        Authentication authentication = authentication(tas.getRoot(), "login.asp");
        // The key comes from a separate logon by alice; the TasServer accepts it because that
        // logon stored it in its session table, and it answers with the same user and groups.
        User user = authentication.authenticate(String.valueOf(alice().getASPSessionID()));

        assertEquals("alice", user.getName());
        assertEquals("[10, 11]", ids(user.getGroups()).toString());
        try {
            // 999 is below the first key the TasServer gives out, 1001, so it is never registered
            // and gets refused.
            authentication.authenticate("999");
            fail();
        } catch (ApplicationException e) {
            assertEquals("Unknown session key", e.getMessage());
        }
    }

    @Test
    public void refusesWrongPasswordAndUnknownLoginPage() throws Exception {
        try {
            authentication(tas.getRoot(), "login.asp").authenticate("alice", "wrong");
            fail();
        } catch (ApplicationException e) {
            assertEquals("Wrong username or password!", e.getMessage());
        }
        try {
            // The TasServer serves no index.asp, yet the expected failure is an
            // IllegalArgumentException naming the property, not a TAS error or an HTTP 404.
            authentication(tas.getRoot(), "index.asp").authenticate("alice", "wonder");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("The tasLoginPage property is invalid", e.getMessage());
        }
    }

    @Test
    public void reportsSqlErrorOfTheTas() throws Exception {
        try {
            // Calls Util.parseDocument directly. The TasServer fails to parse IDUSER=x as a number
            // and answers with an [SQLERROR] section, which is expected to surface as SQLException
            // with its SQL_ERRMSG text.
            Util.parseDocument(authentication(tas.getRoot(), "login.asp"), "Serv.asp", "IDUSER=x");
            fail();
        } catch (SQLException e) {
            assertEquals("IDUSER is not a number", e.getMessage());
        }
    }

    @Test
    public void logsOnOfflineFromFolder() throws Exception {
        // Offline, the document is read as it stands, since getDocument sends postQuery only when
        // online. This file holds no [TASERROR], yet a wrong password below is expected to fail
        // with the same message as online.
        write("login.txt", "[USER]\nIDUSER=1\nIDGROUP=10\nIDSVR=1\nIDPROF=1\nTIES=0\nlogin=0\ndroit=0\nlevel=0\n"
                + "Locked=0\ntoutservice=0\nPalierMax=0\nSessionID=5\nVICUser=alice\nVICPassword=wonder\n"
                + "[GROUP]\nIDGROUP=10\nGroup=Accounting\n");
        // Serv.txt takes the place of Serv.asp, giving the one service whose code the test reads
        // back.
        write("Serv.txt", "[SERVICE]\nIDSERV=100\nIDCNX=7\nNomService=General ledger\nCodeService=GL01\n");
        // A file: root makes isOnLine false, and getDocument appends a slash and the document
        // name, reading folder/login.txt.
        Authentication authentication = authentication("file:" + folder.getRoot().getAbsolutePath(), "login.asp");

        assertFalse(authentication.isOnLine());
        User user = authentication.authenticate("alice", "wonder");
        assertEquals("[10]", ids(user.getGroups()).toString());
        assertEquals("GL01", ((Session) user.getSessions().elementAt(0)).getCode());
        try {
            authentication.authenticate("alice", "wrong");
            fail();
        } catch (ApplicationException e) {
            assertEquals("Wrong username or password!", e.getMessage());
        }
    }

    private void write(String name, String text) throws IOException {
        FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), name));
        out.write(text.getBytes("ISO-8859-1"));
        out.close();
    }

    @Test
    public void findsSessions() throws Exception {
        User user = alice();

        assertEquals("[100, 101]", ids(user.getSessions()).toString());
        // Lookups by name, code and id return the matching Session or null; the Payroll and
        // payroll pair shows the name match is case-sensitive.
        assertEquals(101, user.getSessionByName("Payroll").getID());
        assertEquals(100, user.getSessionByCode("GL01").getID());
        assertEquals("PAY1", user.getSessionById(101).getCode());
        assertNull(user.getSessionByName("payroll"));
        assertNull(user.getSessionById(200));
    }

    @Test
    public void createsGoSessionOnlyForAllowedEmulator() throws Exception {
        User user = alice();

        // An allowed launch returns a new Session with id 0, taking the given name and host as its
        // name and code; a refused one returns null rather than throwing.
        Session session = user.createGoSession(12, "Ad hoc", "host1");
        assertEquals(0, session.getID());
        assertEquals("Ad hoc", session.getName());
        assertEquals("host1", session.getCode());
        assertNull("2 only appears inside 12", user.createGoSession(2, "Ad hoc", "host1"));
        User bob = authentication(tas.getRoot(), "login.asp").authenticate("bob", "builder");
        assertNull("access launch level 0", bob.createGoSession(12, "Ad hoc", "host1"));
    }

    @Test
    public void endsActiveSessionsThroughTheTas() throws Exception {
        // endSessions is expected to stop each active session through Stop.asp. The TasServer
        // accepts IDSERV 0 from the ad hoc session and 100 from alice's services, so this first
        // call succeeds.
        User user = alice();
        user.getActiveSessions().addElement(user.getSessionByCode("GL01"));
        user.getActiveSessions().addElement(user.createGoSession(30, "Ad hoc", "host1"));
        user.endSessions();

        Properties unknown = new Properties();
        unknown.put("IDSERV", "999");
        unknown.put("IDCNX", "1");
        // The protected constructor is reachable because the test shares the package. No account
        // holds IDSERV 999, so the TasServer answers a [TASERROR] with Unknown service, which
        // endSessions is expected to pass on as ApplicationException.
        user.getActiveSessions().addElement(new Session(authentication(tas.getRoot(), "login.asp"), unknown));
        try {
            user.endSessions();
            fail();
        } catch (ApplicationException e) {
            assertEquals("Unknown service", e.getMessage());
        }
    }

    @Test
    public void requiresNumericIds() {
        Properties props = new Properties();
        props.put("IDSERV", "1");
        // IDSERV is valid, so the message names IDCNX, the first key that fails.
        props.put("IDCNX", "x");
        try {
            new Session(authentication(tas.getRoot(), "login.asp"), props);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("the 'IDCNX' property is missing or invalid", e.getMessage());
        }
    }

    @Test
    public void changesPassword() throws Exception {
        User user = alice();
        // The TasServer splits the posted body on & and URL-decodes each value, so this password
        // survives only if its &, + and % are form-encoded before sending.
        user.changePassword("wonder", "1&2+3%45");

        assertEquals("1&2+3%45", user.getPassword());
        Authentication authentication = authentication(tas.getRoot(), "login.asp");
        assertEquals("alice", authentication.authenticate("alice", "1&2+3%45").getName());
        // Neither the old password nor 1, the part before the first &, may still log alice on.
        String[] refused = { "wonder", "1" };
        for (int i = 0; i < refused.length; i++) {
            try {
                authentication.authenticate("alice", refused[i]);
                fail(refused[i]);
            } catch (ApplicationException e) {
                assertEquals("Wrong username or password!", e.getMessage());
            }
        }
    }

    @Test
    public void refusesTooLongOrWrongPassword() throws Exception {
        User user = alice();
        try {
            // Nine characters are expected to be refused as too long. The four-character 1234
            // below passes that check and is refused only for the wrong old password.
            user.changePassword("wonder", "123456789");
            fail();
        } catch (TooLongPasswordException e) {
        }
        try {
            user.changePassword("wrong", "1234");
            fail();
        } catch (BadPasswordException e) {
        }
        // A fresh logon still finds wonder, so neither refused call changed the TasServer's
        // record.
        assertEquals("wonder", alice().getPassword());
    }

    @Test
    public void uploadsAndDownloadsEveryByte() throws Exception {
        User user = alice();
        // All 256 byte values are sent; the TasServer keeps uploads as the ISO-8859-1 bytes of the
        // decoded data field, so this checks that no byte value is altered on the way up or down.
        byte[] data = new byte[256];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) i;
        // The space and é in the name check that the file name, which the TasServer keys uploads
        // by along with IDUSER, is sent and matched intact.
        File file = new File(folder.getRoot(), "data é.bin");

        user.upload(file.getPath(), new ByteArrayInputStream(data));
        user.download(file.getPath(), null);

        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        try {
            // Nothing was uploaded under this name, so the TasServer answers 404; the test expects
            // an IOException and no empty file left behind.
            user.download(new File(folder.getRoot(), "missing.bin").getPath(), null);
            fail();
        } catch (IOException e) {
            assertFalse(new File(folder.getRoot(), "missing.bin").exists());
        }
    }
}
