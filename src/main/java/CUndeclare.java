/*
 * Removes a declared template by its public name through a Community on the service and local
 * ports (8087 and 8089 by default), then prints a confirmation and shuts the Community down. The
 * public name must be the last argument.
 */
import calrozo.Community;
import calrozo.util.Display;

/**
 * undeclare a template
 */
public class CUndeclare {
    
    static public void main(String args[])
    {

	// intermediate variables
	int         i=0;
	int         localPort = 8089;
	String      realSyntax = "syntax: java CUndeclare [-service #port] [-local #port] publicname";
	String      publicName = "";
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
		publicName = new String(args[i++]);
		// Anything after the public name, such as "CUndeclare tpl -local 9000", gets the syntax
		// message instead of being parsed as an option.
		if (i != args.length) Display.fatal(realSyntax);
	    }
	}

	if (publicName.equals(""))  Display.fatal(realSyntax);
	
	try {
	    Community calrozo = new Community(servicePort, localPort);
	    // Undeclare template
	    calrozo.undeclare(publicName);
	    Display.infoNoDate("Template '" + publicName + "' undeclared.");

	    // Reached only when undeclare threw nothing; on failure only the exception message reaches
	    // standard error and shutdown is skipped.
	    calrozo.shutdown();
	}
	catch (Exception e) {
	    System.err.println(e.getMessage());
	}
    }
}
