/*
 * Fetches the result of one component as a string from a Community on the service and local ports
 * and prints it. The -keep flag is passed to getStringResult as its second argument.
 */
import calrozo.Community;
import calrozo.util.Display;

/**
 * get result of a task
 */
public class CResult {
    
    static public void main(String args[])
    {

	// intermediate variables
	int         i=0;
	String      realSyntax = "syntax: java CResult [-service #port] [-ip | -dns] [-local #port] [- keep] identifier";
	int         localPort = 8089;
	int         servicePort = 8087;
	String      identifier = "";
	boolean     keep = false;

	// analyzing options
	while (i < args.length) {
	    if (args[i].equals("-keep")) {
		++i;
		keep = true;
	    }
	    else if (args[i].equals("-local")) {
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
		// The identifier must be the last argument: "CResult app7 -keep" is refused here with the
		// syntax message, because i is 1 while two arguments were given, so -keep has to come
		// before the identifier.
		if (i != args.length) Display.fatal(realSyntax);		
	    }
	}

	if (identifier.equals(""))  Display.fatal(realSyntax);
	
	try {
	    Community calrozo = new Community(servicePort, localPort);
	    
	    // Get result of task
	    Display.infoNoDate("Result: " + calrozo.getStringResult(identifier, keep));
	    calrozo.shutdown();
	}
	catch (Exception e) {
	    System.err.println(e.getMessage());
	}
    }
}
