/*
 * Builds the connection settings from the command line, then logs on with the second and third
 * arguments as the name and password. The first argument becomes tasRoot, the login page is fixed
 * to login.asp, and no applet is given to TasProperties. A refusal reported as
 * ApplicationException prints its message and returns normally, while any other TASException or
 * I/O failure escapes main. On success, groups and sessions are read back from raw Vectors by
 * index and cast to Group and Session.
 */
import com.welvedor.tas.ApplicationException;
import com.welvedor.tas.Authentication;
import com.welvedor.tas.Group;
import com.welvedor.tas.Session;
import com.welvedor.tas.TasProperties;
import com.welvedor.tas.User;
import java.util.Properties;
import java.util.Vector;

/**
 * Logs a user on to the TAS, then prints his groups and his sessions.
 * <p>Run from the root, after the build:
 * <code>java -cp target/classes example/Login.java TASROOT USER PASSWORD</code>
 */
public class Login {

    public static void main(String[] args) throws Exception {
        Properties props = new Properties();
        // Fewer than three arguments make an args index throw ArrayIndexOutOfBoundsException,
        // which main does not catch.
        props.put("tasRoot", args[0]);
        props.put("tasLoginPage", "login.asp");
        Authentication authentication = new Authentication(new TasProperties(null, props));

        User user;
        try {
            user = authentication.authenticate(args[1], args[2]);
        } catch (ApplicationException e) {
            System.out.println("The TAS refused the login: " + e.getMessage());
            return;
        }

        System.out.println("User: " + user.getName());
        System.out.println("Main group: " + user.getMainGroupName());
        Vector groups = user.getGroups();
        for (int i = 0; i < groups.size(); i++) {
            Group group = (Group) groups.elementAt(i);
            System.out.println("Group " + group.getID() + ": " + group.getName());
        }
        Vector sessions = user.getSessions();
        for (int i = 0; i < sessions.size(); i++) {
            Session session = (Session) sessions.elementAt(i);
            System.out.println("Session " + session.getID() + " [" + session.getCode() + "]: " + session.getName());
        }
    }
}
