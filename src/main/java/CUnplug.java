/*
 * Unplugs one component by identifier through a Community on the service and local ports (8087 and
 * 8089 by default), prints a quoted confirmation and shuts the Community down.
 */
import calrozo.Community;
import calrozo.util.Display;

/**
 * unplug an application
 */
public class CUnplug {
    
    static public void main(String args[])
    {

	// intermediate variables
	int         i=0;
	String      realSyntax = "syntax: java CUnplug [-service #port] [-local #port] identifier";
	int         localPort = 8089;
	String      identifier = "";
	int         servicePort = 8087;

	// analyzing options
	while (i < args.length) {
	    if (args[i].equals("-local")) {
		if (++i >= args.length) Display.fatal(realSyntax);
		localPort = Display.intValue(args[i++], "-local");
		if ((localPort <= 0) || (localPort > 65535))
		    Display.fatal("Incorrect port number");
	    }
	    else if (args[i].equals("-service")) {
		if (++i >= args.length) Display.fatal(realSyntax);
		servicePort = Display.intValue(args[i++], "-service");
		if ((servicePort <= 0) || (servicePort > 65535))
		    Display.fatal("Incorrect port number");
	    }
	    else {
		if (i == args.length) Display.fatal(realSyntax);
		identifier = new String(args[i++]);
		// The identifier must come last; an option placed after it, as in "CUnplug app7 -local
		// 9000", gets the syntax message.
		if (i != args.length) Display.fatal(realSyntax);		
	    }
	}

	if (identifier.equals(""))  Display.fatal(realSyntax);
	
	try {
	    Community calrozo = new Community(servicePort, localPort);
	    
	    // Unplug task
	    calrozo.unplug(identifier);
	    Display.infoNoDate("Component '" + identifier + "' unplugged.");
	    // Reached only if unplug threw nothing; otherwise the catch prints just the exception
	    // message and shutdown is skipped.
	    calrozo.shutdown();
	}
	catch (Exception e) {
	    System.err.println(e.getMessage());
	}
    }
}
