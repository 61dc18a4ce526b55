/*
 * A stand-in for the TAS (Terminal Access Server), which can't be had here; it is not the real
 * server. It serves one virtual server, /TAS1/, on 127.0.0.1 with the JDK's HTTP server, and
 * computes every answer from the request and from a data file in the login document's own
 * format: [USER] blocks, each followed by its [GROUP] and [SERVICE] blocks (see tas.txt).
 *
 * Run alone: java stubs/TasServer.java PORT DATAFILE
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class TasServer implements HttpHandler {
    
    /** The virtual server's name, the last path segment of tasRoot. */
    public static final String VIRTUAL_SERVER = "TAS1";
    
    /** A user of the data file, with his groups and services. */
    private static class Account {
        Properties user = new Properties();
        Vector groups = new Vector();
        Vector services = new Vector();
    }
    
    private HttpServer server;
    private Vector accounts = new Vector();
    /** The account logged on under each SessionID given out. */
    private Hashtable sessions = new Hashtable();
    /** Uploaded bytes, under IDUSER + "/" + the file name. */
    private Hashtable files = new Hashtable();
    private long lastSessionID = 1000;
    
    /**
     * Reads the data file and binds to 127.0.0.1 on the given port; 0 takes a free one.
     */
    public TasServer(int port, String dataFile) throws IOException {
        BufferedReader in = new BufferedReader(new FileReader(dataFile));
        Account account = null;
        Properties block = null;
        String line;
        while ((line = in.readLine()) != null) {
            if (line.equals("[USER]")) {
                account = new Account();
                accounts.addElement(account);
                block = account.user;
            } else if (line.equals("[GROUP]") || line.equals("[SERVICE]")) {
                block = new Properties();
                (line.equals("[GROUP]") ? account.groups : account.services).addElement(block);
            } else if (block != null)
                block.load(new StringReader(line));
        }
        in.close();
        
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/" + VIRTUAL_SERVER + "/", this);
    }
    
    public void start() {
        server.start();
    }
    
    public void stop() {
        server.stop(0);
    }
    
    /** The tasRoot of the virtual server, such as http://127.0.0.1:8080/TAS1. */
    public String getRoot() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + VIRTUAL_SERVER;
    }
    
    public void handle(HttpExchange exchange) throws IOException {
        String page = exchange.getRequestURI().getPath().substring(VIRTUAL_SERVER.length() + 2);
        Properties query = new Properties();
        String[] pairs = new String(readAll(exchange.getRequestBody()), "ISO-8859-1").split("&");
        for (int i = 0; i < pairs.length; i++) {
            int index = pairs[i].indexOf('=');
            if (index != -1)
                query.put(pairs[i].substring(0, index), URLDecoder.decode(pairs[i].substring(index + 1), "ISO-8859-1"));
        }
        
        String answer = "";
        byte[] bytes = null;
        int status = 200;
        if (page.equals("login.asp") || page.equals("default.asp")) {
            String sessKey = query.getProperty("SESSKEY");
            Account account = null;
            if (sessKey != null && page.equals("login.asp"))
                account = (Account) sessions.get(sessKey);
            else {
                sessKey = null;
                for (int i = 0; i < accounts.size(); i++) {
                    Account a = (Account) accounts.elementAt(i);
                    if (a.user.getProperty("VICUser").equals(query.getProperty("user"))
                            && a.user.getProperty("VICPassword").equals(query.getProperty("password")))
                        account = a;
                }
            }
            if (account == null)
                answer = tasError(1, sessKey == null ? "Wrong username or password!" : "Unknown session key");
            else {
                if (sessKey == null) {
                    sessKey = String.valueOf(++lastSessionID);
                    sessions.put(sessKey, account);
                }
                Properties user = (Properties) account.user.clone();
                user.put("SessionID", sessKey);
                Vector userBlock = new Vector();
                userBlock.addElement(user);
                answer = blocks("[USER]", userBlock) + blocks("[GROUP]", account.groups);
            }
        } else if (page.equals("Serv.asp")) {
            try {
                Account account = findAccount(Long.parseLong(query.getProperty("IDUSER")));
                if (account != null)
                    answer = blocks("[SERVICE]", account.services);
            } catch (NumberFormatException e) {
                answer = "[SQLERROR]\nSQL_ERRCODE=245\nSQL_ERRMSG=IDUSER is not a number\n";
            }
        } else if (page.equals("Stop.asp")) {
            String idServ = query.getProperty("IDSERV");
            boolean known = "0".equals(idServ);
            for (int i = 0; i < accounts.size(); i++) {
                Vector services = ((Account) accounts.elementAt(i)).services;
                for (int j = 0; j < services.size(); j++)
                    known |= ((Properties) services.elementAt(j)).getProperty("IDSERV").equals(idServ);
            }
            if (!known)
                answer = tasError(3, "Unknown service");
        } else if (page.equals("Password.asp")) {
            Account account = findAccount(Long.parseLong(query.getProperty("IDUSER")));
            if (account != null && account.user.getProperty("VICPassword").equals(query.getProperty("password")))
                account.user.put("VICPassword", query.getProperty("newpassword"));
            else
                answer = tasError(4, "Wrong password");
        } else if (page.equals("Upload.asp"))
            files.put(query.getProperty("IDUSER") + "/" + query.getProperty("file"), query.getProperty("data").getBytes("ISO-8859-1"));
        else if (page.equals("Download.asp")) {
            bytes = (byte[]) files.get(query.getProperty("IDUSER") + "/" + query.getProperty("file"));
            if (bytes == null)
                status = 404;
        } else
            status = 404;
        
        if (bytes == null)
            bytes = status == 200 ? answer.getBytes("ISO-8859-1") : new byte[0];
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
    
    private Account findAccount(long idUser) {
        for (int i = 0; i < accounts.size(); i++) {
            Account account = (Account) accounts.elementAt(i);
            if (Long.parseLong(account.user.getProperty("IDUSER")) == idUser)
                return account;
        }
        return null;
    }
    
    private static String tasError(int code, String message) {
        return "[TASERROR]\nTAS_ERRCODE=" + code + "\nTAS_ERRMSG=" + message + "\n";
    }
    
    /** One block under the header for each of the given Properties. */
    private static String blocks(String header, Vector list) throws IOException {
        StringWriter out = new StringWriter();
        for (int i = 0; i < list.size(); i++) {
            out.write(header + "\n");
            ((Properties) list.elementAt(i)).store(out, null);
        }
        return out.toString();
    }
    
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1)
            out.write(buffer, 0, n);
        return out.toByteArray();
    }
    
    public static void main(String[] args) throws IOException {
        TasServer tas = new TasServer(Integer.parseInt(args[0]), args[1]);
        tas.start();
        System.out.println("TAS stand-in serving tasRoot " + tas.getRoot());
    }
}
