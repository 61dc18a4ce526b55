package com.welvedor.tas;

import java.util.Properties;

/**
 * A <code>Session</code> object represents a VIC service a user may launch, as read from a
 * [SERVICE] block of the TAS, or made ad hoc by {@link User#createGoSession}.
 *
 * @see com.welvedor.tas.User#getSessions()
 */
public final class Session {
    
    /**
     * Used to tell the TAS when this session is stopped.
     */
    private Authentication authentication;
    
    private long idServ;        // IDSERV: 0 for an ad hoc session
    private long idCnx;         // IDCNX
    private String serviceName; // NomService
    private String serviceCode; // CodeService
    
    /**
     * IDSERV and IDCNX are required: a missing or invalid value is reported as
     * IllegalArgumentException naming the key.
     */
    protected Session(Authentication authentication, Properties sessProps) throws IllegalArgumentException {
        this.authentication = authentication;
        idServ = Util.getRequiredLong(sessProps, "IDSERV");
        idCnx = Util.getRequiredLong(sessProps, "IDCNX");
        serviceName = sessProps.getProperty("NomService");
        serviceCode = sessProps.getProperty("CodeService");
    }
    
    /**
     * Gets the service id of this session.
     *
     * @return The service's id, 0 for an ad hoc session.
     */
    public long getID() {
        return idServ;
    }
    
    /**
     * Gets the service name, also used as the terminal window's title.
     *
     * @return The service's name.
     */
    public String getName() {
        return serviceName;
    }
    
    /**
     * Gets the service code.
     *
     * @return The service's code.
     */
    public String getCode() {
        return serviceCode;
    }
    
    /**
     * Tells the TAS to end this session's connection.
     *
     * @throws ParsingException If the TAS answer can't be retrieved.
     * @throws ApplicationException If the TAS refuses to stop the session.
     */
    public void stop() throws ParsingException, ApplicationException, SQLException {
        // Offline, Stop.txt is read as getSessions reads Serv.txt.
        String documentName = authentication.isOnLine() ? "Stop.asp" : "Stop.txt";
        Util.parseDocument(authentication, documentName, "IDSERV=" + idServ + "&IDCNX=" + idCnx);
    }
}
