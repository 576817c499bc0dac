/*
 * Opens the SOCommunity Swing observer on port 8088, or on the -port value, and makes it visible;
 * any other argument gets the syntax message.
 */
import calrozo.ocommunity.SOCommunity;
import calrozo.util.Display;

/**
 * Create Swing observer for community
 */
public class CSOCommunity {

    public static void main(String args[])
    {

	int port = 8088;
	String syntax = "syntax: java CSOCommunity [-ip | -dns] [-port #port]";

	for (int i=0; i< args.length;){
	    if (args[i].equals("-port")) {
		if ((++i) >= args.length) Display.fatal(syntax);
		port = Display.intValue(args[i++], "-port");
		// Ports outside 1 to 65535 are refused.
		if ((port <=0) || (port >= 65536))
		    Display.fatal("Invalid port number");
	    }
	    else
		Display.fatal(syntax);
	}

	Display.infoNoDate("Initializing Swing interface on port "+port+", please wait..");

	SOCommunity sObserver = new SOCommunity(port);

	sObserver.setVisible(true);
    }
}
