package com.welvedor.tas;

import java.applet.Applet;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * An <code>TasProperties</code> object contains connection properties used
 * by Terminal objects.
 * <p>There are 2 different kinds of informations which can be found in a
 * <code>TasProperties</code> object:
 *
 * <ul>
 * <li><strong>Applet parameters</strong>. Applet parameters from an applet container.
 * <li><strong>Terminal connection parameters</strong>. Several informations needed by
 * a terminal to connect to a host.
 * </ul>
 * 
 * @see com.welvedor.tas.Terminal
 */
public class TasProperties extends Properties {
    
    /**
     * Each name is read from the applet parameters, or from the given properties when there is no
     * applet. NumCli, NumServ, numHSPT and Group also pull in further keys.
     */
    private static final String[] params = {"CodeBaseURL","TerminalClass","CaretShape","DisabledKeyboard",
    "ReplayFile","RawPrinter","TimeOut","AutoConnect","CommDevice","HttpTelnetPort","DteAddress","ServiceCode",
    "KeyValue","Emulator","Ident","Group","VicUser","DureeMax","SessionNameTitle","CustomRootCertificatesURL",
    "ClientCertificateURL","USEOBJCACHE","NumServ","NumCli","NumMap","numHSPT","HSPTMATCH"};

    /**
     * Filled in this order from the comma-separated list after '@' in the Group value. For
     * example, "G@1,2,3,4,5,6" gives IDSVR=1 through IDSESS=6.
     */
    private static final String[] ids = {"IDSVR","IDUSER","IDPROF","IDEMUL","IDSERV","IDSESS"};
    
    /** The applet which loaded this page. */
    private Applet m_applet;
    private Properties m_props;
    
    /**
     * Creates a <code>TasProperties</code> object from a specified applet.
     *
     * @throws IllegalArgumentException If the applet parameter is <tt>null</tt>
     * and properties parameter isn't defined.
     */
    public TasProperties(Applet applet, Properties properties) throws IllegalArgumentException{        
        super();

        // At least one source is required. When both are given, only the applet is read for the
        // listed parameters.
        if (applet == null && properties == null)
            throw new IllegalArgumentException("applet == null and properties == null");

        m_applet = applet;
        // When properties is non-null, props below is this same object, so the removals alter the
        // caller's Properties too.
        m_props = properties;
        
        // Dump to memory unused properties and clean used properties
        Properties props = properties != null ? properties : new Properties();

        // Read else parameters
        for (int i=0;i<params.length;i++) {
            String strParam = params[i];
            String strVal = null;
            
            if (m_applet != null)
                strVal = m_applet.getParameter(strParam);
            else
                strVal = m_props.getProperty(strParam);
            
            // Absent parameters add nothing. Present ones are removed from props so that the final
            // copy of leftover properties does not repeat them.
            if(strVal != null) {
                // remove corresponding property
                props.remove(strParam);
                
                if (strParam.equalsIgnoreCase("NumCli")) {
                    put(strParam, strVal);
                    
                    // NumCli must be a decimal integer, or NumberFormatException leaves the
                    // constructor. Zero or a negative count reads no ClientN entries.
                    int j = Integer.parseInt(strVal);
                    for (int k=1; k<=j; k++) {
                        strParam = "Client"+k;
                        if (m_applet != null)
                            strVal = m_applet.getParameter(strParam);
                        else
                            strVal = m_props.getProperty(strParam);
                        
                        if (strVal != null) {
                            // remove corresponding property
                            props.remove(strParam);

                            // Each ClientN value is split at its first '=' and stored under its
                            // own key, not under ClientN. A value without '=' makes substring(0,
                            // -1) throw.
                            int index = strVal.indexOf('=');
                            String key = strVal.substring(0, index);
                            String value = strVal.substring(index+1); 
                            put(key, value);
                        }
                    }
                }
                else if (strParam.equalsIgnoreCase("NumServ")) {
                    put(strParam, strVal);
                    
                    // Same rules as NumCli, for the ServerN entries: the count must be numeric and
                    // each value is split at its first '='.
                    int j = Integer.parseInt(strVal);
                    for (int k=1; k<=j; k++) {
                        strParam = "Server"+k;
                        if (m_applet != null)
                            strVal = m_applet.getParameter(strParam);
                        else
                            strVal = m_props.getProperty(strParam);
                        
                        if (strVal != null) {
                            // remove corresponding property
                            props.remove(strParam);
                            
                            int index = strVal.indexOf('=');
                            String key = strVal.substring(0, index);
                            String value = strVal.substring(index+1); 
                            put(key, value);
                        }
                    }
                }
                else if (strParam.equalsIgnoreCase("numHSPT")) {
                    put(strParam, strVal);
                    
                    int j = Integer.parseInt(strVal);
                    for (int k=1; k<=j; k++) {
                        // HSPTn values are stored unchanged under their own HSPTn name.
                        strParam = "HSPT"+k;
                        if (m_applet != null)
                            strVal = m_applet.getParameter(strParam);
                        else
                            strVal = m_props.getProperty(strParam);
                        
                        if (strVal != null) {
                            // remove corresponding property
                            props.remove(strParam);
                            
                            put(strParam, strVal);
                        }
                    }
                }
                else if (strParam.equalsIgnoreCase("Group")) {
                    put(strParam, strVal);
                    
                    // Only a value containing '@' is split. The ids beyond the tokens given after
                    // the first '@' are not set.
                    int j = strVal.indexOf("@");
                    if(j != -1) {
                        StringTokenizer st = new StringTokenizer(strVal.substring(j+1),",");
                        for (int k=0; k<ids.length; k++) {
                            strParam = ids[k];
                            strVal = st.hasMoreTokens() ? st.nextToken() : null;
                            if (strVal != null) {
                                // remove corresponding property
                                props.remove(strParam);
                                
                                put(strParam, strVal);
                            }
                        }
                    }
                }
                else {
                    // remove corresponding property
                    props.remove(strParam);
                    
                    put(strParam, strVal);
                }
            }
        }
        
        // complete props from remaining properties
        putAllProps(props);

        // CodeBaseURL property
        if (m_applet != null)
            put("CodeBaseURL", m_applet.getCodeBase().toString());
    }

    /**
     * Adds or replace a property.
     *
     * @param key The key name.
     * @param value The key value.
     */
    public void addKey(String key, String value) {
        // A null or empty key, or a null value, is ignored rather than stored.
        if (key != null && !key.equalsIgnoreCase("") && value != null)
            put(key,value);
    }

    /**
     * Add all the properties from the specified properties objects.
     *
     * @param props The properties to copy.
     */
    public synchronized void putAllProps(Properties props) {
        // propertyNames also lists keys held only in the defaults of props, and getProperty reads
        // those too.
        Enumeration enumPropsNames = props.propertyNames();
        while(enumPropsNames.hasMoreElements()) {
            String key = (String) enumPropsNames.nextElement();
            String value = props.getProperty(key);
            put(key, value);
        }
    }
}
