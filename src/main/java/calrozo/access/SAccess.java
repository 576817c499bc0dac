package calrozo.access;

import calrozo.swing.Application;
import calrozo.util.Display;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Gestionnaire d'acces Calrozo.
 */
public class SAccess extends Application {
  /**
   * Ecouteur des changements d'onglet.
   */
  public class TheListener implements ChangeListener {
    /**
     * Kept so the handler can refresh the window that owns the tabs.
     */
    private SAccess sAccess;

    protected TheListener(SAccess theSAccess) {
      sAccess = theSAccess;
    }

    /**
     * Every tab switch resets the toolbar and the selection for the newly shown tab. A null event
     * is ignored.
     */
    public void stateChanged(ChangeEvent event) {
      if (event == null)
        return;
      sAccess.updateMainTables();
    }
  }

  // Les variables d'interface
  public DomNTable jTDomA;
  public DomBTable jTDomB;
  public DomDTable jTDomD;
  public DomNTable jTDomR;
  public KeyKTable jTKeyK;
  public KeyOTable jTKeyO;
  public NodNTable jTNodN;
  public NodRTable jTNodR;
  public NodUTable jTNodU;
  public PadPTable jTPadP;
  public UseOTable jTUseO;
  public UseUTable jTUseU;

  // Les variables generales
  public boolean anonymous;
  public String hostName;
  /**
   * Built in the constructor with the port given there, so it is null only until then.
   */
  public Listener listener = null;
  public String password;
  protected DoAction doAction;
  protected JButton jBAddMain;
  protected JButton jBAddSub1;
  protected JButton jBAddSub2;
  protected JButton jBAddSub3;
  protected JButton jBDelMain;
  protected JButton jBDelSub1;
  protected JButton jBDelSub2;
  protected JButton jBDelSub3;
  protected JButton jBUpdMain;
  protected JButton jBUpdSub1;
  protected JButton jBUpdSub2;
  protected JButton jBUpdSub3;
  protected JLabel jLMain;
  protected JLabel jLSub1;
  protected JLabel jLSub2;
  protected JLabel jLSub3;
  /**
   * Set true by disableExecution and false by enableExecution, which the constructor calls last.
   */
  protected boolean running;
  private JButton jBConnectExit;
  private JMenuItem jMIConnect;
  private JMenuItem jMIQuit;
  private JTabbedPane jTabbedPane;

  /**
   * Construire la fenetre de gestion d'un serveur.
   * @param port
   *          port de connexion du thread d'ecoute.
   */
  public SAccess(int port) {
    // Titre de la fenetre.
    setTitle("Gestionnaire d'acces Calrozo");
    // Dimension de la fenetre.
    setSize(800, 600);
    // Le nom de l'hote initaliser a nul.
    hostName = null;
    // Construire le thread d'ecoute.
    listener = new Listener(this, port);
    // Definir le panneau des boites.
    Box box = Box.createVerticalBox();
    // Creer le menu.
    createMenu();
    // Ajouter les boutons principaux.
    box.add(createToolButtons());
    // Creer les cinq onglets.
    box.add(createBoxTabbed());
    // Ajouter les boites au Panneau de contenu.
    getContentPane().add(box);
    // Definir la classe qui recoit les actions.
    doAction = new DoAction(this);
    // Montrer la connexion.
    enableExecution();
  }

  /**
   * Traiter un evenement.
   * @param event
   *          evenement.
   */
  public void actionPerformed(ActionEvent event) {
    String command;

    command = event.getActionCommand();
    // Commands are matched exactly and case-sensitively. Every string given to setActionCommand in
    // this class needs a branch here, otherwise the click only reports an error.
    if (command.equals("About"))
      doAction.executeAbout();
    else if (command.equals("AddAccept"))
      doAction.executeAddAccept();
    else if (command.equals("AddBridge"))
      doAction.executeAddBridge();
    else if (command.equals("AddDomain"))
      doAction.executeAddDomain();
    else if (command.equals("AddKey"))
      doAction.executeAddKey();
    else if (command.equals("AddNode"))
      doAction.executeAddNode();
    else if (command.equals("AddOpen"))
      doAction.executeAddOpen();
    else if (command.equals("AddOwn"))
      doAction.executeAddOwn();
    else if (command.equals("AddPadlock"))
      doAction.executeAddPadlock();
    else if (command.equals("AddReject"))
      doAction.executeAddReject();
    else if (command.equals("AddRule"))
      doAction.executeAddRule();
    else if (command.equals("AddUser"))
      doAction.executeAddUser();
    else if (command.equals("Connect"))
      doAction.executeConnect();
    else if (command.equals("DelAccept"))
      doAction.executeDelAccept();
    else if (command.equals("DelBridge"))
      doAction.executeDelBridge();
    else if (command.equals("DelDomain"))
      doAction.executeDelDomain();
    else if (command.equals("DelKey"))
      doAction.executeDelKey();
    else if (command.equals("DelNode"))
      doAction.executeDelNode();
    else if (command.equals("DelOpen"))
      doAction.executeDelOpen();
    else if (command.equals("DelOwn"))
      doAction.executeDelOwn();
    else if (command.equals("DelPadlock"))
      doAction.executeDelPadlock();
    else if (command.equals("DelReject"))
      doAction.executeDelReject();
    else if (command.equals("DelRule"))
      doAction.executeDelRule();
    else if (command.equals("DelUser"))
      doAction.executeDelUser();
    else if (command.equals("Quit"))
      doAction.executeQuit();
    else if (command.equals("UpdDomain"))
      doAction.executeUpdDomain();
    else if (command.equals("UpdKey"))
      doAction.executeUpdKey();
    else if (command.equals("UpdNode"))
      doAction.executeUpdNode();
    else if (command.equals("UpdOpen"))
      doAction.executeUpdOpen();
    else if (command.equals("UpdPadlock"))
      doAction.executeUpdPadlock();
    else if (command.equals("UpdRule"))
      doAction.executeUpdRule();
    else if (command.equals("UpdUser"))
      doAction.executeUpdUser();
    else Display.error("Action '" + command + "' undefined");
  }

  /**
   * Desactiver l'execution du serveur.
   */
  public void disableExecution() {
    // Mettre a jour les boutons et la barre des menus
    jMIConnect.setEnabled(false);
    // After connecting, the same button quits. Its label, tooltip and command all switch to Quit
    // together, and the Connect menu item is greyed.
    jBConnectExit.setText("Quitter");
    jBConnectExit.setToolTipText("Quitter l'application");
    jBConnectExit.setActionCommand("Quit");
    // running goes true only here. jBAddMain is enabled just after, and updateMainTables then
    // refreshes the current tab.
    running = true;
    // Mettre a jour le bouton d'ajout principal
    jBAddMain.setEnabled(true);
    // Mettre a jour les tables principales
    updateMainTables();
  }

  /**
   * Activer l'execution du serveur.
   */
  public void enableExecution() {
    // Mettre a jour les boutons et la barre des menus
    jMIConnect.setEnabled(true);
    // The constructor calls this last, so the menu item, the connect button and jBAddMain must
    // already exist. updateMainTables also needs the tabbed pane and all tables.
    jBConnectExit.setText("Connecter");
    jBConnectExit.setToolTipText("Connecter a une communaute existante");
    jBConnectExit.setActionCommand("Connect");
    // Until connected, running stays false and nothing can be added from the main button.
    running = false;
    // Mettre a jour le bouton d'ajout principal
    jBAddMain.setEnabled(false);
    // Mettre a jour les tables principales
    updateMainTables();
  }

  /**
   * Mettre a jour les tables detail.
   */
  public void updateDetailTables() {
    // Hiding then showing each detail table makes Swing repaint it after its rows changed. The
    // main tables are repainted by the select methods instead.
    jTDomA.setVisible(false);
    jTDomA.setVisible(true);
    jTDomB.setVisible(false);
    jTDomB.setVisible(true);
    jTDomR.setVisible(false);
    jTDomR.setVisible(true);
    jTKeyO.setVisible(false);
    jTKeyO.setVisible(true);
    jTNodR.setVisible(false);
    jTNodR.setVisible(true);
    jTNodU.setVisible(false);
    jTNodU.setVisible(true);
    jTUseO.setVisible(false);
    jTUseO.setVisible(true);
  }

  /**
   * Mettre a jour les tables principales.
   */
  public void updateMainTables() {
    // Desactiver les boutons secondaires.
    jBAddSub1.setEnabled(false);
    // jBUpdSub2 and jBUpdSub3 are not reset here because createToolButtons disables them and
    // nothing in this class enables them again.
    jBAddSub2.setEnabled(false);
    jBAddSub3.setEnabled(false);
    jBUpdSub1.setEnabled(false);
    jBDelSub1.setEnabled(false);
    jBDelSub2.setEnabled(false);
    jBDelSub3.setEnabled(false);
    // Selectionner le nouvel onglet
    switch (jTabbedPane.getSelectedIndex()) {
    // Indices follow the addTab order in createBoxTabbed: 0 domains, 1 nodes, 2 users, 3 keys, 4
    // padlocks. With no tab selected the index is -1, and only the secondary buttons get disabled.
    case 0:
      selectDomain();
      break;
    case 1:
      selectNode();
      break;
    case 2:
      selectUser();
      break;
    case 3:
      selectKey();
      break;
    case 4:
      selectPadlock();
      break;
    }
  }

  /**
   * Creer le panneau des boites a onglets.
   * @return le panneau des boites a onglet.
   */
  private JTabbedPane createBoxTabbed() {
    // Onglets de base.
    jTabbedPane = new JTabbedPane();
    // Ajouter les onglets.
    jTabbedPane.addTab("Domaines", createPanelDomains());
    // Keep this order in step with the switch in updateMainTables.
    jTabbedPane.addTab("Noeuds", createPanelNodes());
    jTabbedPane.addTab("Utilisateurs", createPanelUsers());
    jTabbedPane.addTab("Cles", createPanelKeys());
    jTabbedPane.addTab("Verrous", createPanelPadlocks());
    // Registered only after all five tabs exist. Adding the first tab changes the selection, and a
    // refresh at that moment would reach detail tables that updateDetailTables uses while they are
    // still null.
    jTabbedPane.addChangeListener(new TheListener(this));
    return jTabbedPane;
  }

  /**
   * Creer le menu principal.
   */
  private void createMenu() {
    JMenu jMenu;
    JMenuBar jMenuBar;
    // Creer la barre des menus.
    jMenuBar = new JMenuBar();
    // Ajouter le groupe Outils.
    jMenu = new JMenu("Outils");
    // Ajouter le choix Connecter.
    jMIConnect = createMenuItem("Connecter", "Connect");
    jMenu.add(jMIConnect);
    // Ajouter le separateur.
    jMenu.addSeparator();
    // Ajouter le choix Quitter.
    jMIQuit = createMenuItem("Quitter", "Quit");
    jMenu.add(jMIQuit);
    // Ajouter le groupe Outils.
    jMenuBar.add(jMenu);
    // Ajouter le groupe Aide.
    jMenu = new JMenu("Aide");
    // Ajouter le choix A propos de.
    jMenu.add(createMenuItem("A propos de...", "About"));
    // Ajouter le groupe Aide.
    jMenuBar.add(jMenu);
    // Definir la barre des menus.
    setJMenuBar(jMenuBar);
  }

  /**
   * Creer la table des domaines.
   */
  private JSplitPane createPanelDomains() {
    JSplitPane sp1, sp2, sp3;

    // Les tables principale et secondaires
    jTDomB = new DomBTable(this, "Pont", "Ponts depuis ou vers le domaine");
    // The three detail tables are built first because DomDTable receives them. jTDomA and jTDomR
    // share one class and differ only by the two strings passed.
    jTDomA = new DomNTable(this, "Accepte", "Noeuds explicitement acceptes");
    jTDomR = new DomNTable(this, "Rejete", "Noeuds explicitement rejetes");
    jTDomD = new DomDTable(this, jTDomB, jTDomA, jTDomR);
    // Table des Acceptes et de Rejetes.
    sp3 =
      new JSplitPane(
        JSplitPane.VERTICAL_SPLIT,
        true,
        new JScrollPane(jTDomA),
        new JScrollPane(jTDomR));
    // Divider positions are in pixels. In the 800 by 600 window, the domain list gets 460 wide,
    // bridges 150 of the rest, and accepted nodes 240 high above the rejected ones.
    sp3.setDividerLocation(240);
    // La table des ponts et celle de l'Acceptes/Rejetes
    sp2 =
      new JSplitPane(
        JSplitPane.HORIZONTAL_SPLIT,
        true,
        new JScrollPane(jTDomB),
        sp3);
    sp2.setDividerLocation(150);
    // Table des domaines et tables secondaires
    sp1 =
      new JSplitPane(
        JSplitPane.HORIZONTAL_SPLIT,
        true,
        new JScrollPane(jTDomD),
        sp2);
    sp1.setDividerLocation(460);
    return sp1;
  }

  /**
   * Creer la table des cles.
   */
  private JSplitPane createPanelKeys() {
    JSplitPane split;

    // Listes des cles et des ouvertures
    jTKeyO = new KeyOTable(this);
    // KeyOTable comes first because KeyKTable is given it.
    jTKeyK = new KeyKTable(this, jTKeyO);
    split =
      new JSplitPane(
        JSplitPane.HORIZONTAL_SPLIT,
        true,
        new JScrollPane(jTKeyK),
        new JScrollPane(jTKeyO));
    split.setDividerLocation(365);
    return split;
  }

  /**
   * Creer la table des noeuds.
   */
  private JSplitPane createPanelNodes() {
    JSplitPane sp1;
    JSplitPane sp2;

    // Les tables principale et secondaires
    jTNodR = new NodRTable(this);
    jTNodU = new NodUTable(this);
    // Both detail tables must exist before NodNTable, which receives them.
    jTNodN = new NodNTable(this, jTNodR, jTNodU);
    // Table des Regles et des Utilisateurs.
    sp2 =
      new JSplitPane(
        JSplitPane.VERTICAL_SPLIT,
        true,
        new JScrollPane(jTNodR),
        new JScrollPane(jTNodU));
    sp2.setDividerLocation(240);
    // La table des noeuds et celle de Regles/Utilisateurs
    sp1 =
      new JSplitPane(
        JSplitPane.HORIZONTAL_SPLIT,
        true,
        new JScrollPane(jTNodN),
        sp2);
    sp1.setDividerLocation(450);
    return sp1;
  }

  /**
   * Creer la table des verrous.
   */
  private JScrollPane createPanelPadlocks() {
    JScrollPane sc;

    // Padlocks have no detail table, which is why selectPadlock hides every secondary button.
    jTPadP = new PadPTable(this);
    sc = new JScrollPane(jTPadP);
    return sc;
  }

  /**
   * Creer la table des utilisateurs.
   */
  private JSplitPane createPanelUsers() {
    JSplitPane split;

    // Listes des utilisateurs et de leurs cles
    jTUseO = new UseOTable(this);
    // UseOTable is built first since UseUTable receives it.
    jTUseU = new UseUTable(this, jTUseO);
    split =
      new JSplitPane(
        JSplitPane.HORIZONTAL_SPLIT,
        true,
        new JScrollPane(jTUseU),
        new JScrollPane(jTUseO));
    split.setDividerLocation(355);
    return split;
  }

  /**
   * Creer les boutons de la barre d'outils.
   * @return les boutons.
   */
  private Box createToolButtons() {
    // Box principale
    Box box = Box.createVerticalBox();
    // Ligne des boutons
    Box bi = Box.createHorizontalBox();
    // Rigid areas are fixed gaps, 5 or 10 pixels wide and 20 high, between the button groups.
    bi.add(Box.createRigidArea(new Dimension(5, 20)));
    jBConnectExit = createButton("Connecter", "Connect", 80, 22);
    bi.add(jBConnectExit);
    jBConnectExit.setToolTipText("Connecter a une communaute existante");
    bi.add(Box.createRigidArea(new Dimension(10, 20)));
    jLMain = createLabel("Domaine :", 80, 22);
    bi.add(jLMain);
    jLMain.setHorizontalAlignment(SwingConstants.RIGHT);
    bi.add(Box.createRigidArea(new Dimension(5, 20)));
    // Main buttons start with an empty command. Each select method gives them the command for the
    // shown tab.
    jBAddMain = createButton("A", "", 20, 22);
    bi.add(jBAddMain);
    jBUpdMain = createButton("M", "", 20, 22);
    bi.add(jBUpdMain);
    jBDelMain = createButton("S", "", 20, 22);
    bi.add(jBDelMain);
    bi.add(Box.createRigidArea(new Dimension(5, 20)));
    jLSub1 = createLabel("Pont :", 80, 22);
    bi.add(jLSub1);
    jLSub1.setHorizontalAlignment(SwingConstants.RIGHT);
    bi.add(Box.createRigidArea(new Dimension(5, 20)));
    jBAddSub1 = createButton("A", "", 20, 22);
    bi.add(jBAddSub1);
    jBUpdSub1 = createButton("M", "", 20, 22);
    bi.add(jBUpdSub1);
    jBDelSub1 = createButton("S", "", 20, 22);
    bi.add(jBDelSub1);
    bi.add(Box.createRigidArea(new Dimension(5, 20)));
    jLSub2 = createLabel("Acceptation :", 80, 22);
    bi.add(jLSub2);
    jLSub2.setHorizontalAlignment(SwingConstants.RIGHT);
    bi.add(Box.createRigidArea(new Dimension(5, 20)));
    // Accept and reject buttons keep fixed commands because only the domain tab shows them.
    jBAddSub2 = createButton("A", "AddAccept", 20, 22);
    bi.add(jBAddSub2);
    jBUpdSub2 = createButton("M", "", 20, 22);
    bi.add(jBUpdSub2);
    jBDelSub2 = createButton("S", "DelAccept", 20, 22);
    bi.add(jBDelSub2);
    bi.add(Box.createRigidArea(new Dimension(5, 20)));
    jLSub3 = createLabel("Rejet :", 80, 22);
    bi.add(jLSub3);
    jLSub3.setHorizontalAlignment(SwingConstants.RIGHT);
    bi.add(Box.createRigidArea(new Dimension(5, 20)));
    jBAddSub3 = createButton("A", "AddReject", 20, 22);
    bi.add(jBAddSub3);
    jBUpdSub3 = createButton("M", "", 20, 22);
    bi.add(jBUpdSub3);
    jBDelSub3 = createButton("S", "DelReject", 20, 22);
    bi.add(jBDelSub3);
    // Glue pushes every button toward the left edge.
    bi.add(Box.createHorizontalGlue());
    // Ajouter une distance verticale.
    box.add(Box.createRigidArea(new Dimension(405, 5)));
    // Ajouter les boutons centraux.
    box.add(bi);
    jBAddSub2.setToolTipText("Nouvelle acceptation");
    jBUpdSub2.setToolTipText("Modifier l'acceptation");
    // The modify buttons for accept and reject stay disabled.
    jBUpdSub2.setEnabled(false);
    jBDelSub2.setToolTipText("Supprimer l'acceptation");
    jBAddSub3.setToolTipText("Nouveau rejet");
    jBUpdSub3.setToolTipText("Modifier le rejet");
    jBUpdSub3.setEnabled(false);
    jBDelSub3.setToolTipText("Supprimer le rejet");
    return box;
  }

  /**
   * Selectionner un domaine.
   */
  private void selectDomain() {
    // Mettre a jour les boutons.
    jBAddMain.setToolTipText("Nouveau domaine");
    // Each command string set here must match a branch in actionPerformed.
    jBAddMain.setActionCommand("AddDomain");
    jBUpdMain.setToolTipText("Modifier le domaine");
    jBUpdMain.setActionCommand("UpdDomain");
    jBDelMain.setToolTipText("Supprimer le domaine");
    jBDelMain.setActionCommand("DelDomain");
    jBAddSub1.setToolTipText("Nouveau pont");
    jBAddSub1.setActionCommand("AddBridge");
    jBUpdSub1.setToolTipText("Modifier le pont");
    jBDelSub1.setToolTipText("Supprimer le pont");
    jBDelSub1.setActionCommand("DelBridge");
    jLMain.setText("Domaine :");
    jLMain.setVisible(true);
    jLSub1.setText("Pont :");
    jLSub1.setVisible(true);
    // These labels replace the initial Acceptation and Rejet texts from createToolButtons.
    jLSub2.setText("Accepte :");
    jLSub2.setVisible(true);
    jLSub3.setText("Rejete :");
    jLSub3.setVisible(true);
    jBAddSub1.setVisible(true);
    jBUpdSub1.setVisible(true);
    jBDelSub1.setVisible(true);
    jBAddSub2.setVisible(true);
    jBUpdSub2.setVisible(true);
    jBDelSub2.setVisible(true);
    jBAddSub3.setVisible(true);
    jBUpdSub3.setVisible(true);
    jBDelSub3.setVisible(true);
    // Si la table est vide
    if (jTDomD.getRowCount() == 0) {
      // Nettoyer les tables secondaires.
      jTDomA.clear();
      jTDomB.clear();
      jTDomR.clear();
      // Mettre a jour les tables detail.
      updateDetailTables();
    }
    // Si la table n'est pas vide
    else {
      // Definir l'element selectionne.
      int row = jTDomD.getSelectedRow();
      // getSelectedRow gives -1 with no selection, which falls back to the first row. The model
      // events keep any selection within the count, so the second test is only a guard.
      if (row < 0 || row >= jTDomD.getRowCount())
        row = 0;
      // Clearing first drops any multi-row selection left from before.
      jTDomD.clearSelection();
      // With both flags false, exactly this one cell ends up selected, and the table scrolls to it
      // if it autoscrolls.
      jTDomD.changeSelection(row, 0, false, false);
    }
    // Mettre a jour les sous-tables.
    jTDomD.theListener.valueChanged(null);
    // The listener was just called with a null event so the detail tables refresh even when the
    // selection did not change. Its valueChanged must therefore accept null. The hide and show
    // then repaint the main table.
    jTDomD.setVisible(false);
    jTDomD.setVisible(true);
  }

  /**
   * Selectionner une cle.
   */
  private void selectKey() {
    // Mettre a jour les boutons.
    jBAddMain.setToolTipText("Nouvelle cle");
    jBAddMain.setActionCommand("AddKey");
    jBUpdMain.setToolTipText("Modifier la cle");
    jBUpdMain.setActionCommand("UpdKey");
    jBDelMain.setToolTipText("Supprimer la cle");
    jBDelMain.setActionCommand("DelKey");
    jBAddSub1.setToolTipText("Nouvelle ouverture de verrou");
    jBAddSub1.setActionCommand("AddOpen");
    jBUpdSub1.setToolTipText("Modifier l'ouverture");
    jBUpdSub1.setActionCommand("UpdOpen");
    jBDelSub1.setToolTipText("Supprimer l'ouverture");
    jBDelSub1.setActionCommand("DelOpen");
    jLMain.setText("Cle :");
    jLMain.setVisible(true);
    jLSub1.setText("Ouverture :");
    jLSub1.setVisible(true);
    // Keys have only one detail table, so the second and third groups are emptied and hidden.
    jLSub2.setText("");
    jLSub2.setVisible(false);
    jLSub3.setText("");
    jLSub3.setVisible(false);
    jBAddSub1.setVisible(true);
    jBUpdSub1.setVisible(true);
    jBDelSub1.setVisible(true);
    jBAddSub2.setVisible(false);
    jBUpdSub2.setVisible(false);
    jBDelSub2.setVisible(false);
    jBAddSub3.setVisible(false);
    jBUpdSub3.setVisible(false);
    jBDelSub3.setVisible(false);
    // Si la table est vide
    if (jTKeyK.getRowCount() == 0) {
      // Nettoyer les tables secondaires.
      jTKeyO.clear();
      // Mettre a jour les tables detail.
      updateDetailTables();
    }
    // Si la table n'est pas vide
    else {
      // Definir l'element selectionne.
      int row = jTKeyK.getSelectedRow();
      // Same fallback as in selectDomain: a missing or out-of-range selection becomes row 0.
      if (row < 0 || row >= jTKeyK.getRowCount())
        row = 0;
      jTKeyK.clearSelection();
      jTKeyK.changeSelection(row, 0, false, false);
    }
    // Mettre a jour les sous-tables.
    jTKeyK.theListener.valueChanged(null);
    jTKeyK.setVisible(false);
    jTKeyK.setVisible(true);
  }

  /**
   * Selectionner un noeud.
   */
  private void selectNode() {
    // Mettre a jour les boutons.
    jBAddMain.setToolTipText("Nouveau noeud");
    jBAddMain.setActionCommand("AddNode");
    jBUpdMain.setToolTipText("Modifier le noeud");
    jBUpdMain.setActionCommand("UpdNode");
    jBDelMain.setToolTipText("Supprimer le noeud");
    jBDelMain.setActionCommand("DelNode");
    jBAddSub1.setToolTipText("Nouvelle regle");
    jBAddSub1.setActionCommand("AddRule");
    jBUpdSub1.setToolTipText("Modifier la regle");
    jBUpdSub1.setActionCommand("UpdRule");
    jBDelSub1.setToolTipText("Supprimer la regle");
    jBDelSub1.setActionCommand("DelRule");
    jLMain.setText("Noeud :");
    jLMain.setVisible(true);
    jLSub1.setText("Regle :");
    jLSub1.setVisible(true);
    jLSub2.setText("");
    jLSub2.setVisible(false);
    jLSub3.setText("");
    jLSub3.setVisible(false);
    jBAddSub1.setVisible(true);
    jBUpdSub1.setVisible(true);
    jBDelSub1.setVisible(true);
    jBAddSub2.setVisible(false);
    jBUpdSub2.setVisible(false);
    jBDelSub2.setVisible(false);
    jBAddSub3.setVisible(false);
    jBUpdSub3.setVisible(false);
    jBDelSub3.setVisible(false);
    // Si la table est vide
    if (jTNodN.getRowCount() == 0) {
      // Nettoyer les tables secondaires.
      jTNodR.clear();
      jTNodU.clear();
      // Mettre a jour les tables detail.
      updateDetailTables();
    }
    // Si la table n'est pas vide
    else {
      // Definir l'element selectionne.
      int row = jTNodN.getSelectedRow();
      // A missing or out-of-range selection becomes row 0, as for domains.
      if (row < 0 || row >= jTNodN.getRowCount())
        row = 0;
      jTNodN.clearSelection();
      jTNodN.changeSelection(row, 0, false, false);
    }
    // Mettre a jour les sous-tables.
    jTNodN.theListener.valueChanged(null);
    jTNodN.setVisible(false);
    jTNodN.setVisible(true);
  }

  /**
   * Selectionner un verrou.
   */
  private void selectPadlock() {
    // Mettre a jour les boutons.
    jBAddMain.setToolTipText("Nouveau verrou");
    jBAddMain.setActionCommand("AddPadlock");
    jBUpdMain.setToolTipText("Modifier le verrou");
    jBUpdMain.setActionCommand("UpdPadlock");
    jBDelMain.setToolTipText("Supprimer le verrou");
    jBDelMain.setActionCommand("DelPadlock");
    jLMain.setText("Verrou :");
    jLMain.setVisible(true);
    jLSub1.setText("");
    jLSub1.setVisible(false);
    jLSub2.setText("");
    jLSub2.setVisible(false);
    jLSub3.setText("");
    jLSub3.setVisible(false);
    jBAddSub1.setVisible(false);
    jBUpdSub1.setVisible(false);
    jBDelSub1.setVisible(false);
    jBAddSub2.setVisible(false);
    jBUpdSub2.setVisible(false);
    jBDelSub2.setVisible(false);
    jBAddSub3.setVisible(false);
    jBUpdSub3.setVisible(false);
    jBDelSub3.setVisible(false);
    // Si la table n'est pas vide
    if (jTPadP.getRowCount() != 0) {
      // Definir l'element selectionne.
      int row = jTPadP.getSelectedRow();
      // Nothing needs clearing when the table is empty, and the listener below still runs.
      if (row < 0 || row >= jTPadP.getRowCount())
        row = 0;
      jTPadP.clearSelection();
      jTPadP.changeSelection(row, 0, false, false);
    }
    // Mettre a jour les sous-tables.
    jTPadP.theListener.valueChanged(null);
    jTPadP.setVisible(false);
    jTPadP.setVisible(true);
  }

  /**
   * Selectionner un utilisateur.
   */
  private void selectUser() {
    // Mettre a jour les boutons.
    jBAddMain.setToolTipText("Nouvel utilisateur");
    jBAddMain.setActionCommand("AddUser");
    jBUpdMain.setToolTipText("Modifier l'utilisateur");
    jBUpdMain.setActionCommand("UpdUser");
    jBDelMain.setToolTipText("Supprimer l'utilisateur");
    jBDelMain.setActionCommand("DelUser");
    jBAddSub1.setToolTipText("Nouvelle cle");
    jBAddSub1.setActionCommand("AddOwn");
    jBUpdSub1.setToolTipText("Modifier la cle");
    jBDelSub1.setToolTipText("Supprimer la cle");
    jBDelSub1.setActionCommand("DelOwn");
    jLMain.setText("Utilisateur :");
    jLMain.setVisible(true);
    jLSub1.setText("Cle :");
    jLSub1.setVisible(true);
    jLSub2.setText("");
    jLSub2.setVisible(false);
    jLSub3.setText("");
    jLSub3.setVisible(false);
    jBAddSub1.setVisible(true);
    jBUpdSub1.setVisible(true);
    jBDelSub1.setVisible(true);
    jBAddSub2.setVisible(false);
    jBUpdSub2.setVisible(false);
    jBDelSub2.setVisible(false);
    jBAddSub3.setVisible(false);
    jBUpdSub3.setVisible(false);
    jBDelSub3.setVisible(false);
    // Si la table est vide
    if (jTUseU.getRowCount() == 0) {
      // Nettoyer les tables secondaires.
      jTUseO.clear();
      // Mettre a jour les tables detail.
      updateDetailTables();
    }
    // Si la table n'est pas vide
    else {
      // Definir l'element selectionne.
      int row = jTUseU.getSelectedRow();
      // A missing or out-of-range selection becomes row 0, as for domains.
      if (row < 0 || row >= jTUseU.getRowCount())
        row = 0;
      jTUseU.clearSelection();
      jTUseU.changeSelection(row, 0, false, false);
    }
    // Mettre a jour les sous-tables.
    jTUseU.theListener.valueChanged(null);
    jTUseU.setVisible(false);
    jTUseU.setVisible(true);
  }
}
