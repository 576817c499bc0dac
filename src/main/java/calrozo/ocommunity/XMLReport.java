/*
 * Polls a community observer and rewrites one XML file, at a fixed period, with the state of its
 * jobs and nodes. The constructor starts a Listener on the given port, and execute registers it
 * with Call.addObserver. Execute then loops: it sleeps, then calls createXMLPage, which reads the
 * listener's node and instance vectors, writes them out and reports whether either held anything.
 * After the fourth round that found nothing, a last page is written and the listener is shut down.
 * The delay field is set by execute and read when each page header is written, so execute must run
 * before createXMLPage.
 */
package calrozo.ocommunity;

import calrozo.daemon.Call;
import calrozo.network.Config;
import calrozo.util.Display;
import calrozo.util.Util;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Vector;

/**
 * Execution J2SE de l'application d'observateur de communaute capable de produire un fichier XML de suivi du grid.
 */
public class XMLReport
{
    /**
     * Period in seconds, copied from execute's freq argument; it is used only for the frequency
     * attribute of the header.
     */
    private int delay;
    private Listener listener;
    
    /**
     * Construit un XMLReport en initialisant le port d'ecoute et la connexion.
     * 
     * @param thePort Port d'ecoute.
     */
    public XMLReport(int thePort)
    {
        // No window is passed here, so the listener's node and instance vectors are the only
        // source read for the report.
        listener= new Listener(null, thePort);
    }
    
    /**
     * Runs until the community has looked empty four times; socname is the address handed to
     * Call.addObserver, freq the seconds between reports, and file the path overwritten each
     * round.
     */
    public void execute(String socname, int freq, String file)
    {
        int iteration= 0;
        Display.showVersion();
        
        // With no name given, the address from Config is used with port 8087 appended.
        if(socname == null)
            socname= Util.StringNew(Config.getAddress() + ":" + 8087);
            
        delay= freq;
        
        // Activation de l'observateur
        try
        {
            Call.addObserver(socname, freq);
        }
        catch(Exception theEx)
        {
            Display.fatal(theEx.getMessage());
        }
        
        // Production du fichier XML et condition d'arret
        while(iteration <= 3)
        {
            // The counter is never reset, so the loop ends after the fourth round where
            // createXMLPage returned false, consecutive or not; with freq 5 and no data at all
            // that is about 20 seconds. The sleep converts seconds to milliseconds.
            Util.sleep(freq * 1000);
            Display.infoNoDateNL(".");
            if(!createXMLPage(file))
                iteration++;
        }
        
        // Produit le dernier fichier XML et s'arrete
        createXMLPage(file);
        // The listener is stopped only after the final page, so that page still reflects the
        // latest state it received.
        listener.shutdown();
        
        Display.infoNoDate("");
    }
    
    /**
     * Returns true when the listener held at least one node or instance. r is set before the file
     * is opened, so a write that fails afterwards still returns true, while a failure reading the
     * listener returns false.
     */
    private boolean createXMLPage(String theFile)
    {
        InstItem inst;
        NodeIItem nodeI;
        NodeItem node;
        Vector nodes;
        Vector insts;
        int i, j;
        PrintWriter pw= null;
        boolean r= false;
        
        try
        {
            nodes= listener.getNodes();
            insts= listener.getInstances();
            r= ! nodes.isEmpty() || ! insts.isEmpty();
            // FileOutputStream without append truncates the file, so each round replaces the
            // previous report; autoflush pushes every println out at once.
            pw= new PrintWriter(new FileOutputStream(theFile), true);
            
            // En-tete
            pw.println("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
            pw.println("");
            pw.println("<info updated=\"" + Util.string(Util.now()) + 
                           "\" frequency=\"" + delay + "\">");
            pw.println("   <jobs>");
            
            // Processus
            for(i= 0; i < insts.size(); i++)
            {
                inst= (InstItem)insts.elementAt(i);
                pw.println("      <job id=\"" + inst.iid + "\">");
                pw.println("         <mode>" + stringMode(inst.mode) + "</mode>");
                pw.println("         <priority>" + stringPriority(inst.priority) + "</priority>");
                pw.println("         <owner>" + escapeXml(inst.username) + "</owner>");
                pw.println("         <launchDate>" + Util.stringDate(new Date(inst.getBegin().getTime())) + "</launchDate>");

                // Selon le status de la tache
                if(inst.status == -2 || inst.status == 3)
                {
                    // Statuses -2 and 3 get an end date when one is known; other statuses get a
                    // remaining time instead, except in mode 13. For example, speed 2.5, nbTask 10
                    // and 4 done give a remaining time of 15 seconds after truncation.
                    if(inst.getEnd() != null) // Si la date de fin est connue
                        pw.println("         <endDate>" + Util.stringDate(new Date(inst.getEnd().getTime())) + "</endDate>");
                }
                else if(inst.mode != 13)
                    pw.println("         <remainingTime unit=\"s\">" + (int)(inst.speed * (inst.nbTask - inst.getNbDone())) + "</remainingTime>");

                // Class name and arguments are joined with a space and escaped together, as the
                // owner is above.
                pw.println("         <application>" + escapeXml(inst.className + " " + inst.getArgs()) + "</application>");
                pw.println("         <status>" + stringStatus(inst.status) + "</status>");
                pw.println("         <nbTasks>" + inst.nbTask + "</nbTasks>");
                pw.println("         <computedTasks>" + inst.getNbDone() + "</computedTasks>");
                // This is integer percent, truncated: 7 of 30 gives 23. A job of no task counts one,
                // as CProgress draws it.
                pw.println("         <progress>" + (inst.getNbDone() * 100) / (inst.nbTask == 0 ? 1 : inst.nbTask) + "</progress>");
                pw.println("         <taskTime unit=\"s/t\">" + inst.speed + "</taskTime>");
                pw.println("      </job>");
            }
            pw.println("   </jobs>");
            
            // Noeuds
            pw.println("   <nodes>");
            for(i= 0; i < nodes.size(); i++)
            {
                node= (NodeItem)nodes.elementAt(i);
                // Node ids come from the position in the vector, so the same node can get a
                // different id in a later report if the order changes.
                pw.println("      <node id=\"node" + i + "\">");
                pw.println("         <name>" + node.name + "</name>");
                pw.println("         <acceptGlobal>" + stringBoolean(node.acceptGlobal) + "</acceptGlobal>");
                pw.println("         <acceptLocal>" + stringBoolean(node.acceptLocal) + "</acceptLocal>");
                pw.println("         <acceptUsers>" + stringBoolean(node.acceptUsers) + "</acceptUsers>");
                pw.println("         <system>" + node.systemVersion + "</system>");
                pw.println("         <next>" + node.nextNode + "</next>");
                pw.println("         <procs>" + node.nbThread + "</procs>");
                pw.println("         <beginDate>" + Util.stringDate(new Date(node.begin.getTime())) + "</beginDate>");
                // Dividing by 1000 and truncating turns an idle time of 65400 into 65.
                pw.println("         <idleTime unit=\"s\">" + (int)(node.idleTime / 1000) + "</idleTime>");

                for(j= 0; j < node.instances.size(); j++)
                {
                    nodeI= (NodeIItem)node.instances.elementAt(j);
                    pw.println("         <instance id=\"" + nodeI.iid + "\">");
                    pw.println("            <status>" + stringStatus(nodeI.status) + "</status>");
                    pw.println("            <computedTasks>" + nodeI.nbLocalTask + "</computedTasks>");
                    pw.println("            <duplicatedTasks>" + nodeI.nbDuplicate + "</duplicatedTasks>");
                    pw.println("            <taskTime unit=\"s/t\">" + nodeI.speed + "</taskTime>");
                    pw.println("            <localTime unit=\"s\">" + (int)(nodeI.localLength / 1000) + "</localTime>");
                    pw.println("         </instance>");
                }
                pw.println("      </node>");
            }
            pw.println("   </nodes>");
              
            // Pied
            pw.println("</info>");
            pw.close();
            nodes.clear();
            insts.clear();
        }
        catch(Exception theEx)
        {
            // Exceptions and Errors are printed, not rethrown, so execute keeps looping; the
            // finally block closes the writer again, which has no effect once it is already
            // closed.
            theEx.printStackTrace();
        }
        catch(Error theErr)
        {
            theErr.printStackTrace();
        }
        finally
        {
            if(pw != null)
                pw.close();
        }
        
        return r;
    }
    
    // Echappe les caracteres speciaux XML d'un texte fourni par l'utilisateur
    private String escapeXml(String theText)
    {
        // String.valueOf turns null into the text "null"; for example "a<b & c" becomes "a&lt;b
        // &amp; c".
        String text= String.valueOf(theText);
        StringBuilder sb= new StringBuilder(text.length());
        
        for(int k= 0; k < text.length(); k++)
        {
            char c= text.charAt(k);
            switch(c)
            {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                default:
                    sb.append(c);
            }
        }
        
        return sb.toString();
    }
    
    private String stringBoolean(boolean theValue)
    {
        if(theValue)
            return new String("yes");
        
        return new String("no");
    }
    
    private String stringMode(byte theMode)
    {
        // Modes 7, 6, 3, 5 and 14 are written as their own number; any other value, 13 included,
        // is written as 13.
        if(theMode == 7)
            return new String("7");
        if(theMode == 6)
            return new String("6");
        if(theMode == 3)
            return new String("3");
        if(theMode == 5)
            return new String("5");
        if(theMode == 14)
            return new String("14");
        
        return new String("13");
    }
    
    private String stringPriority(int thePriority)
    {
        // Priorities 0 to 3 are written as they are; any other value becomes 4.
        if(thePriority == 0)
            return new String("0");
        if(thePriority == 1)
            return new String("1");
        if(thePriority == 2)
            return new String("2");
        if(thePriority == 3)
            return new String("3");
        
        return new String("4");
    }
    
    private String stringStatus(byte theStatus)
    {
        // Statuses 0, 1 and 2 are all written as 2; -2, -1 and 3 keep their value, and anything
        // else is written as Erreur.
        switch(theStatus)
        {
            case -2:
                return new String("-2");
                
            case -1:
                return new String("-1");
                
            case 0:
                return new String("2");
                
            case 1:
                return new String("2");
                
            case 2:
                return new String("2");
                
            case 3:
                return new String("3");
                
            default:
                return "Erreur";
        }
    }
}
