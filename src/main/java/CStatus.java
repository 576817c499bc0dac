/*
 * Lists component instances from a Community on the service and local ports. With no identifier
 * every instance is printed; otherwise only the instance whose identifier matches. Each entry
 * shows the identifier, component type, owner, class name and arguments, then a status label and
 * how many blocks are done.
 */
import calrozo.Community;
import calrozo.InstanceInfo;
import calrozo.util.Display;

/**
 * Show community status
 */
public class CStatus {
    
    static public void main(String args[])
    {

	// intermediate variables
	int         i=0;
	String      realSyntax = "syntax: java CStatus [-service #port] [-ip | -dns] [-local #port] [identifier]";
	int         localPort = 8089;
	// Stays empty when no identifier is given, and the empty string then acts as "match all" in
	// the filter below.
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
		if (i != args.length) Display.fatal(realSyntax);
	    }
	}

	try {
	    Community calrozo = new Community(servicePort, localPort);
	    
	    InstanceInfo result[] = calrozo.getInstances(false);

	    for (i=0; i<result.length; i++) {
		if ((result[i].identifier.equals(identifier)) || (identifier.equals(""))) {
		    Display.infoNoDateNL("  " + result[i].identifier + "(" + result[i].componentType + ")["+result[i].owner+"] : " + result[i].className);
		    for(int j=0;j<result[i].args.length;j++) Display.infoNoDateNL(" " + result[i].args[j]);
		    Display.infoNoDate("");
		    // Status codes map -2 to ABORTED, -1 to SUSPENDED, 0 to NEW, 1 to READY, 2 to RUNNING
		    // and 3 to TERMINATED; any other value prints no label and goes straight to the
		    // counts.
		    switch (result[i].status) {
		    case -2 : Display.infoNoDateNL("      ABORTED: "); break;
		    case -1 : Display.infoNoDateNL("      SUSPENDED: "); break;
		    case 0  : Display.infoNoDateNL("      NEW: "); break;
		    case 3  : Display.infoNoDateNL("      TERMINATED: "); break;
		    case 1  : Display.infoNoDateNL("      READY: "); break;
		    case 2  : Display.infoNoDateNL("      RUNNING: "); break;
		    }
		    // For example, nbDone 3 and nbBlocks 10 print "3/10 done.".
		    Display.infoNoDate(result[i].nbDone+"/"+result[i].nbBlocks+" done.");
		}
	    }
	    calrozo.shutdown();
	}
	catch (Exception e) {
	    System.err.println(e.getMessage());
	}
    }
}
