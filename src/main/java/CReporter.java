/*
 * Starts a Reporter on port 8088, or the -port value, and passes it a node address, a delay in
 * seconds and an output file name that is index.html unless -out is given.
 */
import calrozo.ocommunity.Reporter;
import calrozo.util.Display;
import calrozo.util.Util;

/**
 * Create Reporter web server
 */
public class CReporter {

    public CReporter(){}

    static public void main(String args[]){

	int delay = 60;
	int port = 8088;
	// Stays null unless -node supplies an address, and is passed to execute as it is.
	String host = null;
	String fileName = new String("index.html");

	// analyzing options
	for (int i=0; i < args.length;) {
	    if (args[i].equals("-delay")) {
		if (++i >= args.length) displaySyntax();
		delay = Util.intValue(args[i++], "-delay");
		// The delay is accepted only from 1 to 65535 seconds.
		if (delay <= 0  || (delay >= 65536))
		    Display.fatal("Delay must be positive");
	    }
	    else if (args[i].equals("-node")) {
		if (++i >= args.length) displaySyntax();
		host = Util.StringNew(args[i++]);
	    }
	    else if (args[i].equals("-port")) {
		if (++i >= args.length) displaySyntax();
		port = Util.intValue(args[i++], "-port");
		if ((port <= 0) || (port >= 65536))
		    Display.fatal("Incorrect port number");
	    }
	    else if (args[i].equals("-out")) {
		if (++i >= args.length) displaySyntax();
		fileName = Util.StringNew(args[i++]);
	    }
	    else{
		// Any argument that is not one of the four options gets the syntax message.
		displaySyntax();
	    }
	}

	Reporter rep = new Reporter(port);
	rep.execute(host, delay, fileName);

    }

    private static void displaySyntax(){
	Display.fatal("syntax: java CReporter [-node address] [-port #port] [-delay #seconds] [-out fileName]");
    }

}
