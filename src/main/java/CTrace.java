/*
 * Prints the trace log of one component without opening a Community. The log is located through
 * Context after the base home is set from the service port. With -wait it keeps polling the log
 * every 500 ms until the result file for the same identifier exists, then prints whatever lines
 * remain.
 */
import calrozo.network.Config;
import calrozo.util.Context;
import calrozo.util.Display;
import calrozo.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * Trace an application
 */
public class CTrace {
    
    static public void main(String args[])
    {

	// intermediate variables
	int           i=0;
	String        realSyntax = "syntax: java CTrace [-service #port] [-wait] identifier";
	String        iid = "";
	int           servicePort = 8087;
	boolean       waiting = false;

	// analyzing options
	while (i < args.length) {
	    if (args[i].equals("-service")) {
		if (++i >= args.length) Display.fatal(realSyntax);
		servicePort = Display.intValue(args[i++], "-service");
		if ((servicePort <= 0) || (servicePort > 65535))
		    Display.fatal("Incorrect port number");
	    }
	    else if (args[i].equals("-wait")) {
		++i;
		waiting = true;
	    }
	    else {
		if (i == args.length) Display.fatal(realSyntax);
		iid = new String(args[i++]);
		if (i != args.length) Display.fatal(realSyntax);
	    }
	}

	if (iid.equals(""))  Display.fatal(realSyntax);
	
	Context.setBaseHome(Config.getHome(servicePort));

	File file = Context.getLogFile(iid);

	if (!file.exists()) {
	    Display.fatal("No trace available for "+iid);
	}

	try {
	    BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));

	    String line = br.readLine();

	    while (line != null) {
		Display.infoNoDate(line);
		line = br.readLine();
	    }	    

	    // Without -wait, only the lines present in the log at this moment are printed.
	    if (!waiting){
		br.close();
		return;
	    }

	    File rFile = Context.getResultFile(iid);
	
	    // keep following the log until the result file appears
	    while (rFile.exists()==false){
		line = br.readLine();
		while (line != null) {
		    Display.infoNoDate(line);
		    line = br.readLine();
		}
		Util.sleep(500L);
	    }

	    // Prints the lines written between the last poll and the appearance of the result file.
	    line = br.readLine();
	    while (line != null) {
		Display.infoNoDate(line);
		line = br.readLine();
	    }
	    
	    br.close();
	}
	catch(Exception e) {
	    Display.error("Receiving answer", e);
	}

    }
}
