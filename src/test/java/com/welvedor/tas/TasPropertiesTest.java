/*
 * Feeds TasProperties hand-built Properties, and once an Applet, then reads back through
 * getProperty which keys come out expanded, derived, dropped or kept. Counted lists such as NumCli
 * with its Client entries are expected to be split into key=value properties of their own. Applet
 * parameters are expected to win over the given Properties, and addKey to skip empty keys and null
 * values.
 */
package com.welvedor.tas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.util.Properties;
import org.junit.Test;

public class TasPropertiesTest {

    @Test
    public void expandsPropertiesAndKeepsLeftoversHeldAsDefaults() {
        Properties defaults = new Properties();
        defaults.put("tasRoot", "http://127.0.0.1/TAS1");
        // tasRoot lives only in the defaults of props, not as a put entry; the last assertion
        // checks that it still reaches the TasProperties.
        Properties props = new Properties(defaults);
        // NumCli 2 covers Client1 and Client2; each holds one key=value pair, which is expected to
        // become its own property (Host, Port), while Client1 itself disappears.
        props.put("NumCli", "2");
        props.put("Client1", "Host=mainframe");
        props.put("Client2", "Port=23");
        props.put("NumServ", "1");
        // Proxy=gate=1 is split at the first equals sign only, so Proxy gets gate=1.
        props.put("Server1", "Proxy=gate=1");
        // HSPT1 is expected to keep its own value, F1, unlike the Client entries, which vanish.
        props.put("numHSPT", "1");
        props.put("HSPT1", "F1");
        // From this Group value the test expects IDSVR 1 and IDSESS 6 to be derived, with Group
        // itself kept unchanged.
        props.put("Group", "Sales@1,2,3,4,5,6");

        TasProperties tas = new TasProperties(null, props);

        assertEquals("mainframe", tas.getProperty("Host"));
        assertEquals("23", tas.getProperty("Port"));
        assertEquals("gate=1", tas.getProperty("Proxy"));
        assertEquals("F1", tas.getProperty("HSPT1"));
        assertEquals("Sales@1,2,3,4,5,6", tas.getProperty("Group"));
        assertEquals("1", tas.getProperty("IDSVR"));
        assertEquals("6", tas.getProperty("IDSESS"));
        assertNull(tas.getProperty("Client1"));
        assertEquals("http://127.0.0.1/TAS1", tas.getProperty("tasRoot"));
    }

    @Test
    public void readsAppletParametersAndItsCodeBase() throws Exception {
        final Properties params = new Properties();
        params.put("NumServ", "1");
        params.put("Server1", "Proxy=gate");
        params.put("Emulator", "VT220");
        // Applet's constructor throws HeadlessException in a headless JVM, so this test needs a
        // graphics environment.
        Applet applet = new Applet();
        // The AppletStub answers getParameter from params and getCodeBase with a fixed URL; its
        // other methods return constants.
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return null; }
            public URL getCodeBase() {
                try {
                    return new URL("http://127.0.0.1/vic/");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            public String getParameter(String name) { return params.getProperty(name); }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) {}
        });
        Properties props = new Properties();
        // Emulator is set here and also as an applet parameter; the applet's VT220 is expected to
        // win.
        props.put("Emulator", "ignored");
        props.put("tasRoot", "http://127.0.0.1/TAS1");

        TasProperties tas = new TasProperties(applet, props);

        assertEquals("gate", tas.getProperty("Proxy"));
        assertEquals("VT220", tas.getProperty("Emulator"));
        assertEquals("http://127.0.0.1/TAS1", tas.getProperty("tasRoot"));
        // CodeBaseURL is no parameter at all: it is expected to be the applet's code base written
        // as a string.
        assertEquals("http://127.0.0.1/vic/", tas.getProperty("CodeBaseURL"));
    }

    @Test
    public void addKeyIgnoresEmptyKeysAndNullValues() {
        TasProperties tas = new TasProperties(null, new Properties());
        tas.addKey("tasRoot", "file:/tmp");
        // A null value must not erase the earlier tasRoot, and an empty key must not be stored at
        // all.
        tas.addKey("tasRoot", null);
        tas.addKey("", "x");

        assertEquals("file:/tmp", tas.getProperty("tasRoot"));
        assertFalse(tas.containsKey(""));
    }
}
