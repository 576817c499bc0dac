/*
 * Builds the window that observes one node: a toolbar row, then a vertical split with a read-only
 * topology text area above a tabbed pane of instance and model tables, plus a menu bar. Menu items
 * and buttons carry command strings that actionPerformed dispatches to the execute methods. Most
 * of these ask the user to confirm and then call a static Call method on hostname, showing any
 * exception in an error dialog. updateMainTables runs on each tab change and on each connection
 * change: it shows the menu that matches the shown tab and enables items from the selected row.
 * activateConnection and desactivateConnection switch the Join and Stop controls and the
 * isConnected flag, and the constructor ends in the disconnected state.
 */
package calrozo.onode;

import calrozo.daemon.Call;
import calrozo.swing.Application;
import calrozo.util.Display;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Observation d'un noeud.
 */
public class SONode extends Application
{
	/**
	 * Forwards tab changes from jTabbedPane to updateMainTables, so the visible menu and the
	 * enabled items follow the shown tab; a null event is ignored.
	 */
	public class TheListener implements ChangeListener {
		private SONode sONode;
		
		protected TheListener(SONode theSONode) {
			sONode = theSONode;
		}
		
		public void stateChanged(ChangeEvent event) {
			if (event == null) return;
			sONode.updateMainTables();
		}
	}	
	
	/**
	 * Creates jTInst, so it must run before any updateInstanceTable call reads that field; the
	 * table sits in a scroll pane with 3-pixel rigid areas at both sides and a 3-pixel strip
	 * below.
	 */
	private Box createBoxInst()
	{
		Box box = Box.createHorizontalBox();
		
		Box bi = Box.createVerticalBox();
		jTInst = new InstTable(this);
		JScrollPane jScrollPane = new JScrollPane(jTInst);
		bi.add(jScrollPane);
		bi.add(Box.createRigidArea(new Dimension(100, 3)));
		
		box.add(Box.createRigidArea(new Dimension(3, 20)));
		box.add(bi);
		box.add(Box.createRigidArea(new Dimension(3, 20)));
		
		return box;
	}
	
	/**
	 * Same layout as createBoxInst, but it creates jTModel, which updateModelTable and
	 * executeUndeclareAction read.
	 */
	private Box createBoxModel()
	{
		Box box = Box.createHorizontalBox();
		
		Box bi = Box.createVerticalBox();
		jTModel = new ModelTable(this);
		JScrollPane jScrollPane = new JScrollPane(jTModel);
		bi.add(jScrollPane);
		bi.add(Box.createRigidArea(new Dimension(100, 3)));
		
		box.add(Box.createRigidArea(new Dimension(3, 20)));
		box.add(bi);
		box.add(Box.createRigidArea(new Dimension(3, 20)));
		
		return box;
	}

	private Box createBoxSplit()
	{
		Box box = Box.createHorizontalBox();
		
		// The split relayouts continuously while the divider is dragged, with the topology box
		// above and the tabs below.
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, createBoxTopo(), createBoxTabbed());
		// The divider starts 40 pixels from the top, so the topology area opens as a thin strip
		// and the tables get the remaining height.
		split.setDividerLocation(40);
		box.add(split);
		
		return box;
	}
	
	private JTabbedPane createBoxTabbed()
	{
		jTabbedPane = new JTabbedPane();
		// Tab index 0 holds instances and index 1 models; updateMainTables switches on these
		// indices, so the order of the addTab calls matters.
		jTabbedPane.addTab("Instances", createBoxInst());
		jTabbedPane.addTab("Modeles", createBoxModel());
		// Registered after both tabs exist, so building the tabs does not trigger
		// updateMainTables.
		jTabbedPane.addChangeListener(new TheListener(this));
		
		return jTabbedPane;
	}
	
	private Box createBoxTopo()
	{
		Box box = Box.createHorizontalBox();
		
		jTATopology = new JTextArea();
		JScrollPane jScrollPane = new JScrollPane(jTATopology);
		// Read-only and wrapped at word boundaries; desactivateConnection empties it.
		jTATopology.setEditable(false);
		jTATopology.setToolTipText("Topologie");
		jTATopology.setLineWrap(true);
		jTATopology.setWrapStyleWord(true);
		box.add(Box.createRigidArea(new Dimension(4, 20)));
		box.add(jScrollPane);
		box.add(Box.createRigidArea(new Dimension(4, 20)));
		
		return box;
	}

	private void createMenu()
	{
		JMenuBar jMenuBar = new JMenuBar();
		JMenu jMenu = new JMenu("Outils");
		// The second argument of each createMenuItem is the command string that actionPerformed
		// matches, such as "Connect".
		this.jMIConnect = createMenuItem("Connecter", "Connect");
		jMenu.add(this.jMIConnect);
		jMenu.addSeparator();
		this.jMIJoin = createMenuItem("Joindre", "Join");
		jMenu.add(this.jMIJoin);
		this.jMIStop = createMenuItem("Stopper", "Stop");
		jMenu.add(this.jMIStop);
		jMenu.addSeparator();
		this.jMIQuit = createMenuItem("Quitter", "Quit");
		jMenu.add(this.jMIQuit);
		jMenuBar.add(jMenu);
		// The Instances and Models menus are kept in fields because the update methods show only
		// the one that matches the shown tab.
		this.jMenuInstances = new JMenu("Instances");
		this.jMIPriority = createMenuItem("Changer la priorite", "Priority");
		this.jMenuInstances.add(this.jMIPriority);
		this.jMISuspend = createMenuItem("Suspendre", "Suspend");
		this.jMenuInstances.add(this.jMISuspend);
		this.jMIResume = createMenuItem("Relancer", "Resume");
		this.jMenuInstances.add(this.jMIResume);
		this.jMenuInstances.addSeparator();
		this.jMICancel = createMenuItem("Annuler", "Cancel");
		this.jMenuInstances.add(this.jMICancel);
		this.jMenuInstances.addSeparator();
		this.jMIClean = createMenuItem("Nettoyer", "Clean");
		this.jMenuInstances.add(this.jMIClean);
		jMenuBar.add(this.jMenuInstances);
		this.jMenuModels = new JMenu("Modeles");
		this.jMIUndeclare = createMenuItem("Annuler la declaration", "Undeclare");
		this.jMenuModels.add(this.jMIUndeclare);
		jMenuBar.add(this.jMenuModels);
		jMenu = new JMenu("Aide");
		jMenu.add(createMenuItem("A propos de...", "About"));
		jMenuBar.add(jMenu);
		setJMenuBar(jMenuBar);
	}
	
	private Box createToolButtons()
	{
		Box box = Box.createVerticalBox();
		
		// The buttons reuse the "Connect" and "Stop" commands of the menu items, so both paths
		// reach the same execute method.
		this.jBConnect = createButton("Connecter", "Connect", 100, 25);
		this.jBStop = createButton("Stopper", "Stop", 100, 25);
		// Idle-time label, 70 by 20 pixels, starting at "0 s" inside a lowered bevel.
		this.jLIdleTime = createLabel("0 s", 70, 20);
		Box bi = Box.createHorizontalBox();
		this.jBConnect.setToolTipText("Connecter a un demon existant.");
		this.jBStop.setToolTipText("Arreter l'observation.");
		this.jLIdleTime.setBorder(BorderFactory.createLoweredBevelBorder());
		this.jLIdleTime.setHorizontalAlignment(SwingConstants.CENTER);
		bi.add(Box.createRigidArea(new Dimension(5, 20)));
		bi.add(this.jBConnect);
		bi.add(Box.createRigidArea(new Dimension(5, 20)));
		bi.add(this.jBStop);
		bi.add(Box.createRigidArea(new Dimension(5, 20)));
		bi.add(createLabel("Inactivite :", 65, 20));
		bi.add(this.jLIdleTime);
		bi.add(Box.createHorizontalGlue());
		// 405-pixel-wide rigid areas above and below set a minimum width and a 5-pixel margin
		// around the row.
		box.add(Box.createRigidArea(new Dimension(405, 5)));
		box.add(bi);
		box.add(Box.createRigidArea(new Dimension(405, 5)));
		
		return box;
	}
	
	/**
	 * Invoque la boite de dialogue a propos.
	 */ 
	private void executeAboutAction()
	{
		String[] msg = new String[5];
		msg[0] = "CALROZO v 0.5";
		msg[1] = "--------------------";
		msg[2] = "Intergiciel de Grid Computing.";
		msg[3] = "Observation synchrone d'un noeud.";
		msg[4] = "(c) URCA, novembre 2005.";
		// Passing the String array as the message makes JOptionPane show each element on its own
		// line.
		JOptionPane.showMessageDialog(this, msg, "A propos de...", JOptionPane.INFORMATION_MESSAGE);
	}
	
	/**
	 * Invoque l'action Cancel.
	 */ 
	private void executeCancelAction()
	{
		// The instance id is read from column 0 of the selected row; updateInstanceTable enables
		// Cancel only while a selected row lies inside the table.
		String iid = (String)this.jTInst.getModel().getValueAt(this.jTInst.getSelectedRow(), 0);
		if (JOptionPane.showConfirmDialog(this, "Voulez-vous annuler l'instance " + iid + " ?", "Annuler l'instance ?", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) return;
		try {
			// On failure the exception message is shown and nothing local is changed.
			Call.unplug(this.hostname, iid);
		}
		catch (Exception e) {
			JOptionPane.showMessageDialog(this, "L'annulation a ete refusee avec l'erreur suivante :\n" + e.getMessage(), "Annulation refusee", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Invoque l'action Clean.
	 */ 
	private void executeCleanAction()
	{
		if (JOptionPane.showConfirmDialog(this, "Voulez-vous nettoyer la table des instances ?", "Nettoyer la table ?", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) return;
		try {
			// Only the remote call is made here; the instance table itself is not cleared by this
			// method.
			Call.clean(this.hostname);
		}
		catch (Exception e) {
			JOptionPane.showMessageDialog(this, "Le nettoyage a ete refuse avec l'erreur suivante :\n" + e.getMessage(), "Nettoyage refuse", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Invoque l'action Connect
	 */
	private void executeConnectAction()
	{
		// The Connect dialog is built once in the constructor and reused on every call.
		this.connect.setVisible(true);
	}

	/**
	 * Invoque la boite de dialogue Join.
	 */ 
	private void executeJoinAction()
	{
		this.join.setVisible(true);
	}
	
	/**
	 * Invoque la boite de dialogue UpdPriority
	 */ 
	private void executeUpdPriorityAction()
	{
		// A new dialog is built on each call, so it reads the selected row as it is when Priority
		// is chosen.
		UpdPriority addPriority = new UpdPriority(this);
		addPriority.setVisible(true);
	}
	
	/**
	 * Invoque l'action Quit.
	 */ 
	private void executeQuitAction()
	{
		// Any answer other than Yes, including closing the dialog, leaves the application running.
		if (JOptionPane.showConfirmDialog(this, "Voulez-vous quitter l'application ?", "Quitter l'application ?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) System.exit(0);
	}
	
	/**
	 * Invoque l'action Resume.
	 */ 
	private void executeResumeAction()
	{
		// Resume is enabled only for status -1 in updateInstanceTable, so this acts on a row that
		// showed that status.
		String iid = (String)this.jTInst.getModel().getValueAt(this.jTInst.getSelectedRow(), 0);
		if (JOptionPane.showConfirmDialog(this, "Voulez-vous relancer l'instance " + iid + " ?", "Relancer l'instance ?", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) return;
		try {
			Call.resume(this.hostname, iid);
		}
		catch (Exception e) {
			JOptionPane.showMessageDialog(this, "La relance a ete refusee avec l'erreur suivante :\n" + e.getMessage(), "Relance refusee", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Invoque l'action Stop.
	 */ 
	private void executeStopAction()
	{
		if (JOptionPane.showConfirmDialog(this, "Voulez-vous arreter l'observation ?", "Arreter l'observation ?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			try {
				Call.delAdministrator(this.hostname);
				// This runs only if delAdministrator returns normally. If it throws, the error
				// is shown to the user and the view stays connected.
				desactivateConnection();
			}
			catch (Exception e) {
				JOptionPane.showMessageDialog(this, "L'arret a ete refuse avec l'erreur suivante :\n" + e.getMessage(), "Arret refuse", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Invoque l'action Suspend.
	 */ 
	private void executeSuspendAction()
	{
		// Suspend is enabled only for status 2 in updateInstanceTable.
		String iid = (String)this.jTInst.getModel().getValueAt(this.jTInst.getSelectedRow(), 0);
		if (JOptionPane.showConfirmDialog(this, "Voulez-vous suspendre l'instance " + iid + " ?", "Suspendre l'instance ?", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) return;
		try {
			Call.suspend(this.hostname, iid);
		}
		catch (Exception e) {
			JOptionPane.showMessageDialog(this, "La suspension a ete refusee avec l'erreur suivante :\n" + e.getMessage(), "Suspension refusee", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Invoque l'action Undeclare.
	 */ 
	private void executeUndeclareAction()
	{
		// The model name comes from column 0 of the selected model row; Undeclare is enabled only
		// while such a row exists.
		String name = (String)this.jTModel.getModel().getValueAt(this.jTModel.getSelectedRow(), 0);
		if (JOptionPane.showConfirmDialog(this, "Voulez-vous annuler le modele " + name + " ?", "Annuler le modele ?", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) return;
		try {
			Call.delTemplate(this.hostname, name);
		}
		catch (Exception e) {
			JOptionPane.showMessageDialog(this, "L'annulation a ete refusee avec l'erreur suivante :\n" + e.getMessage(), "Annulation refusee", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Mets a jour la table des instances.
	 */ 
	private void updateInstanceTable()
	{
		// Affichage
		this.jTInst.setVisible(false);
		// Hiding and then showing the table, followed by a repaint, makes Swing redraw it with
		// current model data.
		this.jTInst.setVisible(true);
		this.jTInst.repaint();
		
		// Mise a jour du menu
		this.jMenuInstances.setVisible(true);
		// Only the Instances menu is shown while the instance tab is selected.
		this.jMenuModels.setVisible(false);
		if (this.jTInst.getRowCount() > 0) {
			this.jMIClean.setEnabled(true);
			// getSelectedRow() returns -1 when nothing is selected, as after the selected row was
			// deleted. Reading column 3 is only done inside this range.
			if (this.jTInst.getSelectedRow() >= 0 && this.jTInst.getSelectedRow() < this.jTInst.getRowCount()) {
				// Etat de l'instance selectionnee (colonne 3)
				byte status = ((Integer)this.jTInst.getModel().getValueAt(this.jTInst.getSelectedRow(), 3)).byteValue();
				// Column 3 holds an Integer status that is narrowed to a byte. Priority and Cancel
				// are enabled for -1, 0, 1 and 2; Suspend only for 2; Resume only for -1. For
				// example, status 2 enables Priority, Suspend and Cancel but not Resume. Any other
				// value disables all four.
				this.jMIPriority.setEnabled(status == 1 || status == 0 || status == 2 || status == -1);
				this.jMISuspend.setEnabled(status == 2);
				this.jMIResume.setEnabled(status == -1);				
				this.jMICancel.setEnabled(status == 1 || status == 0 || status == 2 || status == -1);
			}
			else {
				this.jMIPriority.setEnabled(false);
				this.jMISuspend.setEnabled(false);
				this.jMIResume.setEnabled(false);
				this.jMICancel.setEnabled(false);
			}
		}
		else {
			// The model events already leave an empty table with no selection; clearing it here
			// makes sure of it.
			this.jTInst.clearSelection();
			// With no rows there is nothing to clean or to act on, so every instance item is
			// disabled.
			this.jMIClean.setEnabled(false);
			this.jMIPriority.setEnabled(false);
			this.jMISuspend.setEnabled(false);
			this.jMIResume.setEnabled(false);
			this.jMICancel.setEnabled(false);
		}
	}
	
	/**
	 * Mets a jour la table des modeles.
	 */ 
	private void updateModelTable()
	{
		// Affichage
		this.jTModel.setVisible(false);
		this.jTModel.setVisible(true);
		this.jTModel.repaint();
		
		// Mise a jour du menu
		this.jMenuInstances.setVisible(false);
		// Only the Models menu is shown while the model tab is selected.
		this.jMenuModels.setVisible(true);
		if (this.jTModel.getRowCount() > 0) {
			if (this.jTModel.getSelectedRow() >= 0 && this.jTModel.getSelectedRow() < this.jTModel.getRowCount()) {
				// Undeclare needs a selected row inside the table, for the same reason as the
				// instance items.
				this.jMIUndeclare.setEnabled(true);
			}
			else this.jMIUndeclare.setEnabled(false);
		}
		else {
			this.jTModel.clearSelection();
			this.jMIUndeclare.setEnabled(false);
		}
	}
	
	/**
	 * Mets a jour les tables principales.
	 */
	protected void updateMainTables()
	{
		// Table principale
		switch (this.jTabbedPane.getSelectedIndex()) {
			// Any other index, such as -1 when no tab is selected, updates nothing.
			case 0:
				updateInstanceTable();
				break;
			case 1:
				updateModelTable();
				break;
		}
	}
	
	/**
	 * Active les icones et menus necessaires.
	 */
	protected void activateConnection()
	{
		// Bouton et menus
		this.jMIJoin.setEnabled(true);
		// The caller must set hostname first, since the title below shows it.
		this.jMIStop.setEnabled(true);
		this.jBStop.setEnabled(true);
		// Installe les tables
		updateMainTables();
		// Set after updateMainTables, so the flag turns true only once the tables and menus are in
		// place.
		this.isConnected = true;
		// Affiche le titre de la fenetre
		setTitle("Observation d'un noeud [" + this.hostname + "]");
	}
	
	/**
	 * Desactive les icones et menus necessaires.
	 */
	protected void desactivateConnection()
	{
		// Bouton et menus
		this.jMIJoin.setEnabled(false);
		// Also called at the end of the constructor, so the window starts with Join and Stop
		// disabled and empty tables.
		this.jMIStop.setEnabled(false);
		this.jBStop.setEnabled(false);
		setTitle("Observation d'un noeud");
		// Vide les tables
		this.jTATopology.setText("");
		this.jTInst.clear();
		this.jTModel.clear();
		// Vide la liste des traces
		if (SONode.listener != null) SONode.listener.clear();
		// Installe les tables
		updateMainTables();
		// Cleared last, after the tables and the trace list are emptied.
		this.isConnected = false;
	}
	
	/**
	 * Invalide la connexion
	 */ 
	protected void unvalidateConnection()
	{
		// Unlike desactivateConnection, this keeps the table contents, the topology text and the
		// title; it tells the user and disables the controls.
		JOptionPane.showMessageDialog(this, "Le contact a ete perdu avec " + this.hostname + ".", "Fin de session", JOptionPane.ERROR_MESSAGE);
		// Menus
		this.jMIJoin.setEnabled(false);
		this.jMIStop.setEnabled(false);
		this.jBStop.setEnabled(false);
		this.jMISuspend.setEnabled(false);
		this.jMIResume.setEnabled(false);
		this.jMICancel.setEnabled(false);
		this.jMIClean.setEnabled(false);
		this.isConnected = false;
	}
	
	/**
	 * Constructeur.
	 * 
	 * @param thePort
	 * 		Port d'accueil pour la recuperation des traces. 
	 */ 
	public SONode(int thePort)
	{
		super();
	
		// Initialise l'appli
		setTitle("Observation d'un noeud");
		// The listener is static, so each new SONode replaces the one shared through
		// SONode.listener.
		SONode.listener = new Listener(this, thePort);
		// Starts empty so hostname is never null in the title and in Call arguments before a
		// connection.
		this.hostname = "";
		
		// Construction de l'ecran
		Box box = Box.createVerticalBox();
		
		// The menu and the panels must be built before updateMainTables, which reads their fields.
		createMenu();
		box.add(createToolButtons());
		box.add(createBoxSplit());
		getContentPane().add(box);
		
		// Mise a jour des ressources
		this.connect = new Connect(this);
		// The Connect and Join dialogs are built once here and reopened by the execute methods.
		this.join = new Join(this);
		
		// Mise a jours des tables
		updateMainTables();
		
		// Runs updateMainTables again and leaves isConnected false.
		desactivateConnection();
	}

	/**
	 * L'observeur d'evenements
	 * 
	 * @param actionEvent
	 * 		L'evenement.
	 */ 
	public void actionPerformed(ActionEvent actionEvent)
	{
		// Commands are matched exactly and case-sensitively; an unknown one is reported through
		// Display.error and does nothing else.
		String command = actionEvent.getActionCommand();
		
		if (command.equals("About")) executeAboutAction();
		else if (command.equals("Cancel")) executeCancelAction();
		else if (command.equals("Clean")) executeCleanAction();
		else if (command.equals("Connect")) executeConnectAction();
		else if (command.equals("Join")) executeJoinAction();
		else if (command.equals("Priority")) executeUpdPriorityAction();
		else if (command.equals("Quit")) executeQuitAction();
		else if (command.equals("Resume")) executeResumeAction();
		else if (command.equals("Stop")) executeStopAction();
		else if (command.equals("Suspend")) executeSuspendAction();
		else if (command.equals("Undeclare")) executeUndeclareAction();
		else Display.error("Action '" + command + "' undefined");
	}

	// -- attributs ---
	protected InstTable jTInst;
	protected ModelTable jTModel;
	protected JTabbedPane jTabbedPane;
	protected JTextArea jTATopology;
	
	protected JButton jBConnect;
	protected JButton jBStop;
	
	protected JLabel jLIdleTime;

	protected JMenuItem jMIStop;
	protected JMenuItem jMIQuit;

	protected JMenuItem jMIConnect;
	protected JMenuItem jMIJoin;

	protected JMenuItem jMIPriority;
	protected JMenuItem jMISuspend;
	protected JMenuItem jMIResume;
	protected JMenuItem jMICancel;
	protected JMenuItem jMIClean;
	
	protected JMenuItem jMIUndeclare;

	protected JMenu jMenuInstances;
	protected JMenu jMenuModels;

	protected Join join;
	protected Connect connect;

	/**
	 * Host passed to every Call method; it stays empty until set outside this class.
	 */
	protected String hostname;
	/**
	 * Written only by activateConnection, desactivateConnection and unvalidateConnection in this
	 * file.
	 */
	protected boolean isConnected;
	
	/**
	 * Static, shared by all SONode instances; desactivateConnection clears it when it is not null.
	 */
	protected static Listener listener;
}
