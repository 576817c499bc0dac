/*
 * Reporter registers as an observer with a supervisor, then keeps rewriting an HTML status page of
 * the grid from data gathered by its Listener. execute drives the cycle: it registers through
 * Call.addObserver and hands the reply to the Listener. Then, every nbSec seconds, it calls
 * createWebPage, which reads the Listener's node vector, instance vector and topology and writes
 * three tables: nodes with their per-instance rows, instances with their per-node rows, and the
 * topology. Small helpers turn status codes, modes, speeds and dates into cell text. Pages built
 * during the loop carry a refresh tag using the shared delay field, and after enough empty rounds
 * a final static page is written and the Listener is shut down.
 */
package calrozo.ocommunity;

import calrozo.daemon.Call;
import calrozo.network.Config;
import calrozo.network.Message;
import calrozo.util.Display;
import calrozo.util.UDate;
import calrozo.util.Util;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Vector;

public class Reporter 
{
	/**
	 * Colour values keep their surrounding double quotes so they can be concatenated straight
	 * after an attribute name such as bgcolor=. ERROR is used only for the "Incomplet" topology
	 * label.
	 */
	private static final String ERROR = "\"#ff0000\"";
	private static final String BACK = "\"#f1e3d2\"";
	private static final String LIGHT = "\"#d9c1b2\"";
	private static final String MEDIUM = "\"#dea17f\"";
	private static final String DARK = "\"#b65c61\"";
		
	/**
	 * Refresh period in seconds. execute sets it before the first page, and it is printed both in
	 * the Refresh meta tag and in the "updated every" note, so it always equals the polling
	 * period.
	 */
	private int delay;
	/**
	 * Source of every node, instance and topology value on the page. It is created in the
	 * constructor but only fed after execute registers.
	 */
	private Listener listener;
	
	
	
	public Reporter (int thePort)
	{
		// The Listener is bound to thePort here, before registration, so it already exists when
		// execute passes it the supervisor's reply.
		listener = new Listener (null, thePort);
		
	}
		
	
	
	/**
	 * Blocks until the grid has looked empty for four polling rounds. nbSec is both the sleep
	 * interval and the value sent to the supervisor, and fileName is overwritten on every round.
	 */
	public void execute (String hostName, int nbSec, String fileName)
	{
		Message answer;
		// Counts rounds with neither nodes nor instances. It is never reset, so the loop ends
		// after the fourth such round even if busy rounds fall between them: values 0 to 3 pass
		// the test and 4 stops it.
		int nbIdle = 0;
		
		// Affichage de la version.
		Display.showVersion ();
	
		// Adresse locale par défaut.
		if (hostName == null)
			hostName = Util.StringNew (Config.getAddress () + ":" + 8087);
		
		delay = nbSec;
		
		// Enregistre le Reporter auprès du superviseur. Démarre le Listener.
		try
		{
			// Registration must come first, since processRegisterAnswer is what receives the
			// supervisor's reply. Any exception from either call is passed to Display.fatal with
			// its message.
			answer = Call.addObserver (hostName, nbSec);
			listener.processRegisterAnswer (answer);
		}
			
		catch (Exception e)
		{
			Display.fatal (e.getMessage ());
		}
		
		// Attend que la supervision s'arrête.
		while (nbIdle <= 3)
		{
			// Converts seconds to milliseconds, so nbSec = 5 sleeps 5000 ms. One dot is printed
			// per round as a progress mark.
			Util.sleep (nbSec * 1000);
			Display.infoNoDateNL (".");
			
			// Compte les tours sans aucun noeud ni aucune instance.
			if (!createWebPage (fileName, true))
				nbIdle++;
		}
		
		// Dernière page, résultats finaux.
		createWebPage (fileName, false);
		
		// Shut down only after the final page, because createWebPage still reads from the
		// Listener.
		listener.shutdown ();
		Display.infoNoDate ("");
	}




	/**
	 * Writes the whole page and returns true when at least one node or instance exists. Every
	 * Exception or Error is swallowed, so a failure before the Listener is read leaves result
	 * false and counts as an empty round in execute.
	 */
	private boolean createWebPage (String fileName, boolean automatic)
	{
		Vector <NodeItem> nodes = null;
		Vector <InstItem> insts = null;
		int i, j;
		boolean result = false;
		
		try
		{
			nodes = listener.getNodes ();
			insts = listener.getInstances ();
			// Computed before any writing, so a later write failure does not change the value
			// execute uses to count idle rounds.
			result = !nodes.isEmpty () || !insts.isEmpty ();
			
			// FileOutputStream truncates the file on each call, so every round replaces the
			// previous page. Autoflush pushes each println to the file.
			PrintWriter pw = 
				new PrintWriter (new FileOutputStream (fileName), true);
			
			// En-tête de la page
			pw.print ("<html><head>");
			pw.println ("<title>&Eacute;tat de la grille CALROZO</title>");
			
			// Only periodic pages get the browser refresh tag. The final page from execute passes
			// false so that it stays static.
			if (automatic)
				pw.println ("<META HTTP-EQUIV=\"Refresh\" CONTENT=\"" + delay + ";URL=" + fileName + "\"></head>\n");
					
			pw.println ("<body bgcolor=" + BACK + ">");
			pw.println("<table border=\"0\" bgcolor=" + LIGHT + " width=\"" + 800 + "\">");
			pw.print ("<tr align=\"center\">");
			pw.println ("<td valign=\"center\"><h1>&Eacute;tat de la grille CALROZO</h1></td></tr>");
			pw.println ("</table>");

			// Timestamp of this rendering. The refresh note follows on the same line only for
			// automatic pages.
			pw.print ("<font size=\"-2\">" + Util.string (Util.now ()));
			
			if (automatic)
				pw.println (" (Mise &agrave; jour toutes les " + delay + " secondes)");
			
			pw.println ("</font>.<br>");
			pw.println ("<br>");
			
			
			// NODES
			
			// En-tête de la section
			pw.println ("<table border=\"0\" bgcolor=" + DARK + " width=\"" + 800 + "\"><tr align=\"center\"><td valign=\"center\"><font color=" + BACK + " size=\"+1\"><b>Noeuds</b></font></td></tr></table>");
			
			// Ligne juste au-dessus des lignes de noeud
			pw.println ("<table border=\"0\" cellpadding=\"3\" width=\"" + 800 + "\"><tr align=\"center\" bgcolor=" + MEDIUM + "><td align=\"left\" width=\"250\"><font size=\"-1\"><b>Nom (suivant)" + "</b></font></td><td align=\"left\" width=\"333\"><font size=\"-1\"><b>Syst&egrave;me" + "</b></font></td><td width=\"47\"><font size=\"-1\"><b>CPU" + "</b></font></td><td width=\"65\"><font size=\"-1\"><b>D&eacute;but" + "</b></font></td><td width=\"65\"><font size=\"-1\"><b>Inactivit&eacute;" + "</b></font></td></tr></table>");
			
			// Ligne juste au-dessus des lignes d'instance de chaque noeud
			pw.println ("<table border=\"0\" cellpadding=\"3\" width=\"" + 800 + "\"><tr align=\"center\" bgcolor=" + LIGHT + "><td bgcolor=" + BACK + " width=\"159\"> " + "</td><td align=\"left\" width=\"150\"><font size=\"-1\"><b>Instance Id" + "</b></font></td><td width=\"140\"><font size=\"-1\"><b>&Eacute;tat (avancement)" + "</b></font></td><td width=\"65\"><font size=\"-1\"><b>D&eacute;but" + "</b></font></td><td width=\"47\"><font size=\"-1\"><b>Loc." + "</b></font></td><td width=\"47\"><font size=\"-1\"><b>Dup." + "</b></font></td><td width=\"65\"><font size=\"-1\"><b>Calc. local" + "</b></font></td><td width=\"65\"><font size=\"-1\"><b>Vitesse" + "</b></font></td></tr></table>");
			
			// Pour chaque noeud
			if (nodes.size () > 0)
			{
				// Each row is its own table, so the column widths 250/333/47/65/65 used in this
				// loop must match the header row above. Otherwise the columns no longer line up.
				for (i = 0 ; i < nodes.size () ; i++)
				{
					// Idle time is divided by 1000 and truncated, so 4500 prints as 4 s. Each
					// UDate is rebuilt as a java.util.Date from getTime before being passed to
					// Util.stringDate.
					NodeItem node = (NodeItem) nodes.elementAt (i);
					
					// Noeud
					pw.println ("<table border=\"0\" cellpadding=\"3\" width=\"" + 800 + "\"><tr align=\"center\" bgcolor=" + MEDIUM + "><td width=\"250\" align=\"left\"><font size=\"-1\">" + node.alias + " (" + node.nextAlias + ")</font></td><td width=\"333\" align=\"left\"><font size=\"-1\">" + node.systemVersion + "</font></td><td width=\"47\"><font size=\"-1\">" + node.nbThread + "</font></td><td width=\"65\"><font size=\"-1\">" + Util.stringDate (new Date (node.begin.getTime ())) + "</font></td><td width=\"65\"><font size=\"-1\">" + (int)(node.idleTime / 1000) + " s." + "</font></td></tr></table>");
				
					// Lignes NodeI associées.
					for (j = 0 ; j < node.instances.size () ; j++)
					{
						// A node's instance rows are indented by an empty 159-wide cell in the
						// background colour. They show done over total tasks, for example 12/40.
						NodeIItem nodeI = (NodeIItem) node.instances.elementAt (j);
												
						pw.println ("<table border=\"0\" cellpadding=\"3\" width=\"" + 800 + "\"><tr align=\"center\" bgcolor=" + LIGHT + "><td width=\"159\" bgcolor=" + BACK + ">" + " " + "</td><td width=\"150\" align=\"left\"><font size=\"-1\">" + nodeI.iid + "</font></td><td width=\"140\"><font size=\"-1\">" + stringStatus (nodeI.status) + " (" + nodeI.nbDone + "/" + nodeI.nbTask + ")</font></td><td width=\"65\"><font size=\"-1\">" + Util.stringDate (new Date (nodeI.getBegin ().getTime ())) + "</font></td><td width=\"47\"><font size=\"-1\">" + nodeI.nbLocalTask + "</font></td><td width=\"47\"><font size=\"-1\">" + nodeI.nbDuplicate + "</font></td><td width=\"65\"><font size=\"-1\">" + (int)(nodeI.localLength / 1000) + " s." + "</font></td><td width=\"65\"><font size=\"-1\">" + stringSpeed (nodeI.speed, nodeI.status) + "</font></td></tr></table>");
					}
				}
			}
			else
			{
				// A placeholder row keeps the section visible when the Listener reports no node.
				pw.println ("<table border=\"0\" bgcolor=" + MEDIUM + " width=\"" + 800 + "\"><tr align=\"left\"><td valign=\"center\"><font size=\"-1\"><b>Aucun." + "</b></font></td></tr>\n</table>");
			}
			
			pw.println ("<br>");
			
			
			
			// INSTANCES
			
			// En-tête de la section
			pw.println ("<table border=\"0\" bgcolor=" + DARK + " width=\"" + 800 + "\">");
			pw.print ("<tr align=\"center\"><td valign=\"center\"><font color=" + BACK + " size=\"+1\"><b>Instances</b></font></td></tr>");
			pw.println ("</table>");
			
			// Ligne juste au-dessus des instances.
			pw.println ("<table border=\"0\" cellpadding=\"3\" width=\"" + 800 + "\"><tr align=\"center\" bgcolor=" + MEDIUM + "><td align=\"left\" width=\"353\"><font size=\"-1\"><b>Instance Id" + "</b></font><font size=\"-3\"> *" + "</font><font size=\"-1\"><b> [Cr&eacute;ateur] (Application)" + "</b></font></td><td width=\"109\"><font size=\"-1\"><b>&Eacute;tat (avancement)" + "</b></font></td><td width=\"65\"><font size=\"-1\"><b>D&eacute;but" + "</b></font></td><td width=\"65\"><font size=\"-1\"><b>Fin" + "</b></font><font size=\"-3\"> **" + "</font></td><td width=\"89\"><font size=\"-1\"><b>Dur&eacute;e" + "</b></font><font size=\"-3\"> **" + "</font></td><td width=\"65\"><font size=\"-1\"><b>Vitesse" + "</b></font></td></tr></table>");
			
			// Ligne juste au-dessus des lignes de noeud de chaque instance
			pw.println ("<table border=\"0\" cellpadding=\"3\" width=\"" + 800 + "\"><tr align=\"center\" bgcolor=" + LIGHT + "><td bgcolor=" + BACK + " width=\"159\"> " + "</td><td align=\"left\" width=\"150\"><font size=\"-1\"><b>Noeud" + "</b></font></td><td width=\"140\"><font size=\"-1\"><b>&Eacute;tat (avancement)" + "</b></font></td><td width=\"65\"><font size=\"-1\"><b>D&eacute;but" + "</b></font></td><td width=\"47\"><font size=\"-1\"><b>Loc." + "</b></font></td><td width=\"47\"><font size=\"-1\"><b>Dup." + "</b></font></td><td width=\"65\"><font size=\"-1\"><b>Calc. local" + "</b></font></td><td width=\"65\"><font size=\"-1\"><b>Vitesse" + "</b></font></td></tr></table>");
			
			// Pour chaque instance
			if (insts.size () > 0)
			{
				// Same layout as the node section: one MEDIUM row per instance, followed by LIGHT
				// rows for each node working on it.
				for (i = 0 ; i < insts.size () ; i++)
				{
					// For unfinished instances, the remaining count nbTask - getNbDone() and the
					// speed feed stringEnd and stringLength. For example, 40 tasks with 12 done
					// passes 28.
					InstItem inst = (InstItem) insts.elementAt (i);
					
					// Ligne de l'instance
					pw.println ("<table border=\"0\" cellpadding=\"3\" width=\"" + 800 + "\"><tr align=\"center\" bgcolor=" + MEDIUM + "><td width=\"353\" align=\"left\"><font size=\"-1\">" + stringMode (inst.mode) + inst.iid + " [" + inst.username + "] (" + stringApplication (inst.className, inst.getArgs ()) + ")" + "</font></td><td width=\"109\"><font size=\"-1\">" + stringStatus (inst.status) + " (" + inst.getNbDone () + "/" + inst.nbTask + ")" + "</font></td><td width=\"65\"><font size=\"-1\">" + Util.stringDate (new Date (inst.getBegin ().getTime ())) + "</font></td><td width=\"65\"><font size=\"-1\">" + stringEnd (inst.getEnd (), inst.nbTask - inst.getNbDone (), inst.speed) + "</font></td><td width=\"89\"><font size=\"-1\">" + stringLength (inst.getBegin (), inst.getEnd (), inst.nbTask - inst.getNbDone (), inst.speed) + "</font></td><td width=\"65\"><font size=\"-1\">" + stringSpeed (inst.speed, inst.status) + "</font></td></tr></table>");
					
					// Lignes InstN associées.
					for (j = 0 ; j < inst.nodes.size () ; j++)
					{
						InstNItem instN = (InstNItem) inst.nodes.elementAt (j);
						
						// Same cells as the per-node instance rows, seen from the instance side:
						// the node alias replaces the instance id.
						pw.println ("<table border=\"0\" cellpadding=\"3\" width=\"" + 800 + "\"><tr align=\"center\" bgcolor=" + LIGHT + "><td width=\"159\" bgcolor=" + BACK + ">" + " " + "</td><td width=\"150\" align=\"left\"><font size=\"-1\">" + instN.alias + "</font></td><td width=\"140\"><font size=\"-1\">" + stringStatus (instN.status) + " (" + instN.nbDone + "/" + instN.nbTask + ")" + "</font></td><td width=\"65\"><font size=\"-1\">" + Util.stringDate (new Date (instN.getBegin ().getTime ())) + "</font></td><td width=\"47\"><font size=\"-1\">" + instN.nbLocalTask + "</font></td><td width=\"47\"><font size=\"-1\">" + instN.nbDuplicate + "</font></td><td width=\"65\"><font size=\"-1\">" + (int)(instN.localLength / 1000) + " s." + "</font></td><td width=\"65\"><font size=\"-1\">" + stringSpeed (instN.speed, instN.status) + "</font></td></tr></table>");
					}
				}
			}
			else
			{
				pw.print ("<table border=\"0\" bgcolor=" + MEDIUM + " width=\"" + 800 + "\"><tr align=\"left\">");
				pw.println ("<td valign=\"center\"><font size=\"-1\"><b>Aucune." + "</b></font></td></tr>" + "\n" + "</table>");
			}
			
			// The "espace" text is drawn in the page background colour, so it acts as an invisible
			// spacer between the two footnotes.
			pw.println ("<font size=\"-2\">" + "* Les instances interactives sont pr&eacute;fix&eacute;es par un 'I', les instances <i>batch</i> par un 'B'." + "</font>" + "<font color=" + BACK + " size=\"-2\">" + "espace" + "</font>" + "<font size=\"-2\">" + "** Pour les instances non termin&eacute;es, la fin et la dur&eacute;e sont une estimation (en italique)." + "</font>" + "<br>");
			
			pw.println( "<br>");
			
			
			
			// TOPOLOGIE
			
			// En-tête de la section
			pw.print ("<table border=\"0\" bgcolor=" + DARK + " width=\"" + 800 + "\">");
			pw.println ("<tr align=\"center\"><td valign=\"center\"><font color=" + BACK + " size=\"+1\"><b>Topologie</b></font></td></tr></table>");
			
			// Ligne juste au-dessus de la topologie
			pw.println ("<table border=\"0\" cellpadding=\"3\" width=\"" + 800 + "\"><tr align=\"center\" bgcolor=" + MEDIUM + "><td width=\"80\"><font size=\"-1\"><b>&Eacute;tat" + "</b></font></td><td width=\"715\"><font size=\"-1\"><b>Liste ordonn&eacute;e des noeuds" + "</b></font></td></tr></table>");
			
			// Topologie
			if (nodes.size () > 0)
			{
				// Topology is printed only when nodes exist. isValid picks the Complet label in
				// the background colour or the Incomplet label in the error colour, and the
				// topology string is inserted as is.
				if (listener.isValid)
					{
					// Topologie complète
					pw.println ("<table border=\"0\" cellpadding=\"3\" width=\"" + 800 + "\"><tr align=\"center\" bgcolor=" + LIGHT + "><td width=\"80\"><font color=" + BACK + " size=\"-1\"><b>Complet" + "</b></font></td><td width=\"715\"><font size=\"-1\">" + listener.topology + "</font></td>" + "</tr></table>");
				
					}
				else
				{
					// Topologie incomplète
					pw.println ("<table border=\"0\" cellpadding=\"3\" width=\"" + 800 + "\"><tr align=\"center\" bgcolor=" + LIGHT + "><td width=\"80\"><font color=" + ERROR + " size=\"-1\"><b>Incomplet" + "</b></font></td><td width=\"715\"><font size=\"-1\">" + listener.topology + "</font></td>" + "</tr></table>");
				}	
			}
			else
			{
				pw.println ("<table border=\"0\" bgcolor=" + LIGHT + " width=\"" + 800 + "\"><tr align=\"left\"><td valign=\"center\"><font size=\"-1\"><b>Aucun." + "</b></font></td></tr>" + "\n" + "</table>");
			}
				
			pw.println ("</body></html>");
			// Closing releases the file before the next round reopens and truncates it.
			pw.close ();
			// The vectors are emptied only after the page is written, and result was already taken
			// from them.
			nodes.clear ();
			insts.clear ();
		}
		
		catch (Exception e)
			{}
		
		catch (Error e)
			{}
					
		return result;
	}
		
	
	
	/**
	 * Truncates "className args" to 30 characters. A 35-character string keeps its first 27
	 * characters plus "...", and a string of exactly 30 characters is cut the same way.
	 */
	private String stringApplication (String className, String args)
	{
		String s = Util.StringNew (className + " " + args);
		
		if (s.length () >= 30)
			return Util.StringNew (s.substring (0, 27) + "...");
		else
			return s;
	}
	
	
	
	/**
	 * A known end date is printed plainly. Otherwise UDate.evalEnd estimates it from taskToDo and
	 * speed, and the result is italicised to match the double-asterisk footnote.
	 */
	private String stringEnd (UDate end, int taskToDo, double speed)
	{
		if (end != null)
			return Util.stringDate (new Date (end.getTime ()));
		else
			return Util.StringNew ("<i>" + Util.stringDate (new Date (UDate.evalEnd (taskToDo, speed).getTime ())) + "</i>");
	}
	
	
	
	/**
	 * Same choice as stringEnd, but prints the span from begin to the real or estimated end.
	 */
	private String stringLength (UDate begin, UDate end, int taskToDo, double speed)
	{
		if (end != null)
			return Util.string (UDate.length (begin, end));
		else
			return Util.StringNew ("<i>" + Util.string (UDate.length (begin, UDate.evalEnd (taskToDo, speed))) + "</i>"); 
	}
	
	
		
	/**
	 * Any mode value not listed falls back to "(S)". The prefix is placed directly before the
	 * instance id with no space, for example "(CD)" followed by the id.
	 */
	private String stringMode (byte mode)
	{
		if (mode == 7)
			return new String ("(C)");
		else if (mode == 6)
			return new String ("(CD)");
		else if (mode == 3)
			return new String ("(D)");
		else if (mode == 5)
			return new String ("(P)");
		else if (mode == 14)
			return new String ("(CS)");
		else
			return new String ("(S)");
	}
	
	
	
	/**
	 * Speed is truncated toward zero, so 12.7 prints "12 s/t". The three accepted codes are the
	 * ones stringStatus labels Fin, Cal and Sus.
	 */
	private String stringSpeed (double speed, byte status)
	{
		// Vitesse affichée pour les états terminé, en calcul et suspendu.
		if ((status == 3) ||
			(status == 2) ||
			(status == -1))
			return Util.StringNew ((long) speed + " s/t");
		else
			return Util.StringNew ("<i>N/A</i>");
	}
	
	
	
	/**
	 * Maps status codes to three-letter labels. Any other code shows "Erreur" instead of failing.
	 */
	private String stringStatus (byte status)
	{
		switch (status)
		{
			case -2 :
				return "Ann";
			case -1 :
				return "Sus";
			case 2 :
				return "Cal";
			case 3 :
				return "Fin";
			case 0 :
				return "Nou";
			case 1 :
				return "Pre";
			default :
				return "Erreur";
		}
	}


}
