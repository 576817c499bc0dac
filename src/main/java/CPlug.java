import calrozo.Community;
import calrozo.util.Display;

/**
 * plug a new task
 */
public class CPlug {
    
    static public void main(String args[])
    {

	// intermediate variables
	int         i=0;
	String      realSyntax = "syntax: java CPlug [-service #port] [-local #port] class ...";
	int         localPort = 8089;
	int         servicePort = 8087;
	String      className = "";
	int         first=0;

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
		first=i;
		// The first argument that is not a known option is the class name. Parsing stops there, so
		// any later "-local" or "-service" is passed to the program.
		i = args.length +1; // to stop the loop
	    }
	}
    
	// building class name attribute
	if (i == args.length) Display.fatal(realSyntax);
	className = new String(args[first]);

	// building arguments attributes
	String realArgs[] = new String[args.length - first - 1  ];

	// Everything after the class name goes to the program. For example, "-local 9000 Foo a b"
	// gives first = 2, class Foo and realArgs {a, b}.
	for (i=first+1; i < args.length; i++) // for each program arguments
	    realArgs[i-(first+1)] = new String(args[i]);

	if (className.equals("")) Display.fatal(realSyntax);
	
	// running
	try {
	    Community calrozo = new Community(servicePort, localPort);
	
	    String iid = calrozo.plug(className, realArgs);
	    byte   mode= calrozo.mode(iid);
	
	    // stream modes 7, 6 and 14 are waited for; mode 3 reports its block count
	    if ((mode == 7)   ||
		(mode == 6)  ||
		(mode == 14)) {
		calrozo.wait(iid);
	    }
	    else
		if (mode == 3)
		    Display.infoNoDate("identifier = " + iid + 
				       " (" + calrozo.nbBlocks(iid) + " blocks)");
		else 
		    Display.infoNoDate("identifier = " + iid);

	    // Shutdown runs only after calrozo.wait has returned for the waited modes.
	    calrozo.shutdown();
	}
	catch (Exception e) {
	    System.err.println(e.getMessage());
	}
    }
}
