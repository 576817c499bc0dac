/*
 * Command-line tool that parses port, user, application and detail options, asks a Community built
 * on the service and local ports for usage records filtered by user or application, closes it,
 * then prints the durations. main picks one of six printers from the detail flag and from which
 * filter was given. Each printer sums the record lengths, shows them divided by 1000 with an "s."
 * suffix, and prints nothing when the result is empty. The grouped printers expect the records of
 * one user to be adjacent.
 */
import calrozo.Community;
import calrozo.UsageInfo;
import calrozo.util.Display;

public class CUsage {
  public static void main(String[] args) {
    String application = null;
    boolean detailled = false;
    int lPort = 8089;
    int sPort = 8087;
    String syntax = "syntax: java CUsage [-service #port] [-local #port] { [-user name] | [-application name] } [-long]";
    String user = null;
    
    // Each option that takes a value advances i twice, once past the flag and once past its value;
    // an unknown word or a missing value leads to the syntax message.
    int i = 0;
    while (i < args.length) {
      if (args[i].equals("-application")) {
        // -user and -application exclude each other; whichever comes second triggers the error,
        // because the first has already set its variable.
        if (user != null) {
          Display.fatal("Incompatible options.");
        }
        i++;
        if (i >= args.length) {
          Display.fatal(syntax);
        }
        application = new String(args[i]);
        i++;
        continue;
      }
      if (args[i].equals("-local")) {
        i++;
        if (i >= args.length) {
          Display.fatal(syntax);
        }
        lPort = Display.intValue(args[i], "-local");
        i++;
        // Accepted ports run from 1 to 65535; without -local the default 8089 is kept, and 8087
        // without -service.
        if ((lPort <= 0) || (lPort >= 65536)) {
          Display.fatal("Incorrect port number");
        }
        continue;
      }
      if (args[i].equals("-long")) {
        i++;
        detailled = true;
        continue;
      }
      if (args[i].equals("-service")) {
        i++;
        if (i >= args.length) {
          Display.fatal(syntax);
        }
        sPort = Display.intValue(args[i], "-service");
        i++;
        if ((sPort <= 0) || (sPort >= 65536)) {
          Display.fatal("Incorrect port number");
        }
        continue;
      }
      if (args[i].equals("-user")) {
        if (application != null) {
          Display.fatal("Incompatible options.");
        }
        i++;
        if (i >= args.length) {
          Display.fatal(syntax);
        }
        user = new String(args[i]);
        i++;
        continue;
      }
      Display.fatal(syntax);
    }
    
    try {
      Community community = new Community(sPort, lPort);
      
      // A null user or application means no filter on that side; the community is shut down before
      // printing, so the printers work only from the returned array.
      UsageInfo[] result = community.getUsages(user, application);
      community.shutdown();
      if (detailled) {
        if (application != null) {
          displayApplicationDetailled(result);
        }
        else if (user != null) {
          displayUserDetailled(result);
        }
        else {
          displayDetailled(result);
        }
      }
      else if (application != null) {
        displayApplicationSimplified(result);
      }
      else if (user != null) {
        displayUserSimplified(result);
      }
      else {
        displaySimplified(result);
      }
    }
    catch(Exception e) {
      System.err.println(e.getMessage());
    }
  }
  
  private static void displayApplicationDetailled(UsageInfo[] info) {
    
    long sum = 0;
    
    for (int i = 0; i < info.length; i++) {
      Display.infoNoDate(info[i].user + ": " + ((float)info[i].length / 1000) + "s.");
      sum += info[i].length; 
    }
    
    // The guard skips the total on an empty result, which also keeps info[0] from being read; the
    // application name is taken from the first record.
    if (info.length > 0) {
      Display.infoNoDate("TOTAL " + info[0].application + ": " + (float)(sum / 1000) + "s.");
    }
  }
  
  private static void displayApplicationSimplified(UsageInfo[] info) {
    long sumGlo = 0;
    
    for (int i = 0; i < info.length; i++) {
      sumGlo += info[i].length;
    }
    
    if (info.length > 0) {
      Display.infoNoDate(info[0].application + ": " + (float)(sumGlo / 1000) + "s.");
    }
  }
  
  private static void displayDetailled(UsageInfo[] info) {
    String oldUsr = "";
  
    long sumGlo = 0;
    long sumUsr = 0;
    
    // A new subtotal starts whenever the user differs from the previous record: users a, a, b
    // print a's total when b is reached. A user appearing in two separate runs gets two subtotals.
    for (int i = 0; i < info.length; i++) {
      if (!info[i].user.equals(oldUsr)) {
        if (!oldUsr.equals(""))  Display.infoNoDate("    TOTAL " + oldUsr + ": " + (float)(sumUsr / 1000) + "s.");
        oldUsr = info[i].user;
        sumUsr = 0;
        Display.infoNoDate("User " + oldUsr + ":");
      }
      Display.infoNoDate("    " + info[i].application + ": " + (float)(info[i].length / 1000) + "s.");
      sumUsr += info[i].length; 
      sumGlo += info[i].length;
    }
    
    // After the loop the last user's subtotal is still pending, so it is printed here before the
    // grand total.
    if (info.length > 0) {
      Display.infoNoDate("    TOTAL " + oldUsr + ": " + (float)(sumUsr / 1000) + "s.");
      Display.infoNoDate("TOTAL: " + (float)(sumGlo / 1000) + "s.");
    }
  }
  
  private static void displaySimplified(UsageInfo[] info) {
    String oldUsr = "";

    long sumGlo = 0;
    long sumUsr = 0;
    
    for (int i = 0; i < info.length; i++) {
      if (!info[i].user.equals(oldUsr)) {
        if (!oldUsr.equals("")) Display.infoNoDate(oldUsr + ": " + (float)(sumUsr / 1000) + "s.");
        oldUsr = info[i].user;
        sumUsr = 0;
      }
      sumUsr += info[i].length; 
      sumGlo += info[i].length;
    }
    
    if (info.length > 0) {
      Display.infoNoDate(oldUsr + ": " + (float)(sumUsr / 1000) + "s.");
      Display.infoNoDate("TOTAL: " + (float)(sumGlo / 1000) + "s.");
    }
  }
  
  private static void displayUserDetailled(UsageInfo[] info) {
    long sum = 0;
    
    for (int i = 0; i < info.length; i++) {
      Display.infoNoDate(info[i].application + ": " + (float)(info[i].length / 1000) + "s.");
      sum += info[i].length; 
    }
    
    if (info.length > 0) {
      Display.infoNoDate("TOTAL " + info[0].user + ": " + (float)(sum / 1000) + "s.");
    }
  }
  
  private static void displayUserSimplified(UsageInfo[] info) {
    long sumGlo = 0;
    
    for (int i = 0; i < info.length; i++) {
      sumGlo += info[i].length;
    }
    
    if (info.length > 0) {
      Display.infoNoDate(info[0].user + ": " + (float)(sumGlo / 1000) + "s.");
    }
  }
}
