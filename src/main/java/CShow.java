/*
 * Prints the per-block results of one component. The blocks are fetched from a Community on the
 * service and local ports, and each non-null block is printed with its index. The identifier must
 * be the last argument, after any -service or -local option.
 */
import calrozo.Community;
import calrozo.util.Display;

import java.io.Serializable;

/**
 * show results per block
 */
public class CShow {
    
    static public void main(String args[])
    {

	// intermediate variables
	int         i=0;
	String      realSyntax = "syntax: java CShow [-service #port] [-ip | -dns] [-local #port] identifier";
	int         localPort = 8089;
	int         servicePort = 8087;
	String      identifier = "";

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
		if (i != args.length) Display.fatal(realSyntax);
	    }
	}

	if (identifier.equals(""))  Display.fatal(realSyntax);
	
	try {
	    Community calrozo = new Community(servicePort, localPort);

	    Serializable blocks[] = calrozo.getBlocks(identifier);

	    for (i=0; i<blocks.length; i++) {
		// Null entries are skipped but indices are kept, so blocks {a, null, c} print "0 : a" and
		// "2 : c", leaving the missing block as a visible gap.
		if (blocks[i] != null)
		    System.out.println(i + " : " + blocks[i]);
	    }

	    calrozo.shutdown();
	}
	catch (Exception e) {
	    System.err.println(e.getMessage());
	}
    }
}
