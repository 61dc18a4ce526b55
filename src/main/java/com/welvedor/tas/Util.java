/*
 * Turns a TAS text document into a Vector of Properties, one per section, in document order. A
 * section opens with a bracketed header line, and its key=value lines are stored with a propType
 * entry naming that header. An [SQLERROR] or [TASERROR] header stops parsing instead: the rest of
 * the document is loaded as properties and thrown as SQLException or ApplicationException. The
 * three-argument parseDocument fetches the document through Authentication.getDocument before
 * parsing it. getRequiredLong reads one numeric property.
 */
package com.welvedor.tas;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.Properties;
import java.util.Vector;

/**
 * This class is reserved for TAS internal usage.
 * It contains parsing informations common to the {@link User} and {@link Session}
 * classes.
 *
 * @see com.welvedor.tas.User
 * @see com.welvedor.tas.Session
 */
public final class Util
{    
    /**
     * Parses the document and return the informations given.
     *
     * @param documentBufferedReader The reader the document is read from.
     * @throws ParsingException If the document can't be parsed by this method.
     */
    static Vector parseDocument(BufferedReader documentBufferedReader) throws ParsingException, ApplicationException, SQLException
    {
        String line;
        // Set once the current section has buffered a line. A header saves the previous section
        // only when this is set, so the first header, or two headers in a row, adds no empty
        // entry.
        boolean bWritten = false;
        // Starts empty, so lines placed before any header are saved as a section whose propType is
        // "".
        String propType = "";
        Vector resu = new Vector();
        StringWriter resuProps = null;
        ByteArrayOutputStream errorSection = null;
        
        try {
            while ((line = documentBufferedReader.readLine()) != null) {
                // Headers must match exactly. A header with other case or trailing spaces is kept
                // as an ordinary line of the current section.
                if (line.equals("[SQLERROR]")) {
                    errorSection = new ByteArrayOutputStream();
                    // Reads to the end of the document, so any section after an error header is
                    // dropped along with the sections parsed so far.
                    while ((line = documentBufferedReader.readLine()) != null) {
                        line += "\n";
                        errorSection.write(line.getBytes());
                    }
                    Properties p = new Properties();
                    p.load(new ByteArrayInputStream(errorSection.toByteArray()));

                    throw new SQLException(p);
                } else if (line.equals("[TASERROR]")) {
                    errorSection = new ByteArrayOutputStream();
                    while ((line = documentBufferedReader.readLine()) != null) {
                        line += "\n";
                        errorSection.write(line.getBytes());
                    }
                    Properties p = new Properties();
                    p.load(new ByteArrayInputStream(errorSection.toByteArray()));
                    
                    throw new ApplicationException(p);
                } else if (line.equals("[USER]")) {
                    // Saves the previous section under its own type before switching. For
                    // "[USER]", "IDUSER=5", "[GROUP]", "Name=A", this step adds {IDUSER=5,
                    // propType=USER}, and the final flush adds {Name=A, propType=GROUP}.
                    if (bWritten) {
                        Properties p = new Properties();
                        p.load(new ByteArrayInputStream(resuProps.toString().getBytes()));
                        p.put("propType", propType);
                        resu.addElement(p);

                        // Cleared so that the next section's lines start a new buffer rather than
                        // adding to the saved one.
                        resuProps = null;
                        bWritten = false;
                    }
                    
                    propType = "USER";
                } else if (line.equals("[SERVICE]")) {
                    if (bWritten) {
                        Properties p = new Properties();
                        p.load(new ByteArrayInputStream(resuProps.toString().getBytes()));
                        p.put("propType", propType);
                        resu.addElement(p);

                        resuProps = null;
                        bWritten = false;
                    }
                    
                    propType = "SERVICE";
                } else if (line.equals("[GROUP]")) {
                    if (bWritten) {
                        Properties p = new Properties();
                        p.load(new ByteArrayInputStream(resuProps.toString().getBytes()));
                        p.put("propType", propType);
                        resu.addElement(p);

                        resuProps = null;
                        bWritten = false;
                    }
                    
                    propType = "GROUP";
                } else if (line.equals("[INSCRIPTION]")) {
                    if (bWritten) {
                        Properties p = new Properties();
                        p.load(new ByteArrayInputStream(resuProps.toString().getBytes()));
                        p.put("propType", propType);
                        resu.addElement(p);

                        resuProps = null;
                        bWritten = false;
                    }
                    
                    propType = "INSCRIPTION";
                } else {
                    // Created on the first line after a header, since each header clears it.
                    if (resuProps == null)
                        resuProps = new StringWriter();

                    try{
                        resuProps.write(line + "\n");
                        bWritten = true;
                    }
                    catch (NullPointerException e){
                    }
                }
            }

            // The last section has no following header to save it, so it is saved here.
            if (bWritten) {
                Properties p = new Properties();
                p.load(new ByteArrayInputStream(resuProps.toString().getBytes()));
                p.put("propType", propType);
                resu.addElement(p);
            }
        } 
        catch (IOException e) {
          // Read failures are reported as ParsingException, and the reader is still closed by the
          // finally block.
          throw new ParsingException("Unable to parse the document: " + e.getMessage());
        }
        finally {
            // Closed here, since error sections and read failures leave before the document's end.
            try {
                documentBufferedReader.close();
            }
            catch (IOException e) {
            }
        }
        return resu;
    }
    
    /**
     * Fetches a document from the TAS and parses it. Any failure while fetching is rethrown as
     * ParsingException carrying the original message, as User does.
     */
    static Vector parseDocument(Authentication authentication, String documentName, String postQuery) throws ParsingException, ApplicationException, SQLException
    {
        BufferedReader documentBufferedReader;
        try {
            InputStream documentInputStream = authentication.getDocument(documentName, postQuery);
            documentBufferedReader = new BufferedReader(new InputStreamReader(documentInputStream));
        }
        catch (Exception e) {
            throw new ParsingException("Unable to retrieve the document from the TAS: " + e.getMessage());
        }
        // The reader is closed by the parsing call, so nothing is closed here.
        return parseDocument(documentBufferedReader);
    }
    
    /**
     * Reads a required number. A missing or invalid value is reported as IllegalArgumentException
     * naming the key, as User's constructor does.
     */
    static long getRequiredLong(Properties props, String key) throws IllegalArgumentException
    {
        try {
            // Long.parseLong throws NumberFormatException for null as well as for text such as
            // "12a". Both an absent key and a bad value therefore produce the same message.
            return Long.parseLong(props.getProperty(key));
        }
        catch (NumberFormatException e) {
            throw new IllegalArgumentException("the '" + key + "' property is missing or invalid");
        }
    }
}
