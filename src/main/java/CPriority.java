/*
 * Changes or reads the control priority of one identifier through a Community built from the
 * service and local ports, which default to 8087 and 8089. Options are scanned first; the first
 * other argument is the identifier and the next one, if present, the priority, so "CPriority app7
 * 3" sets 3 while "CPriority app7" only reads it.
 */
import calrozo.Community;
import calrozo.util.Display;

/**
 * Modify (or get) control priority of an application
 */
public class CPriority {
    
    static public void main(String args[])
    {

	// intermediate variables
	int         i=0;
	String      realSyntax = "syntax: java CPriority [-service #port] [-ip | -dns] [-local #port] identifier [priority]";
	int         localPort = 8089;
	int         servicePort = 8087;
	String      identifier = "";
	// -1 means no priority was given and selects the read branch below, so a priority is only set
	// when it is zero or more.
	int         priority = -1;

	// analyzing options
	while (i < args.length) {
	    if (args[i].equals("-local")) {
		if (++i >= args.length) Display.fatal(realSyntax);
		localPort = Display.intValue(args[i++], "-local");
		// Ports are accepted only from 1 to 65535; the same check guards -service.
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
		// building identifier attribute
		if (i != args.length) identifier = new String(args[i++]);
		// building priority attribute
		if (i != args.length) priority = Display.intValue(args[i++], "priority");
	    }
	}
    
	if (identifier.equals(""))  Display.fatal(realSyntax);
	
	try {
	    Community calrozo = new Community(servicePort, localPort);
	    
	    // Modify control priority
	    if (priority >= 0) {
		calrozo.setPriority(identifier, priority);
		Display.infoNoDate("Priority of " + identifier + " changed to "+ priority + ".");
	    } else {
		Display.infoNoDate("Priority: "+calrozo.getPriority(identifier)+".");
	    }
	    calrozo.shutdown();
	}
	catch (Exception e) {
	    System.err.println(e.getMessage());
	}
    }
}
