package calrozo.ocommunity;

import calrozo.swing.Application;
import calrozo.swing.CLed;
import calrozo.util.Display;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

/**
 * Execution J2SE de l'application d'observateur de communaute.
 */
public class SOCommunity extends Application
{
    protected CLed cLed;
    protected JTextArea jTATopology;
    protected Listener listener;
    private Connect connect;
    private JButton jBConnect;
    private JButton jBStop;
    private JMenuItem jMIConnect;
    private JMenuItem jMIQuit;
    private JMenuItem jMIStop;
    private InstITable jTInst;
    private InstNTable jTInstN;
    private NodeNTable jTNode;
    private NodeITable jTNodeP;
    private boolean running;
    
    /**
     * Construit un SOCommunity en initialisant le port, 
     * la connexion et l'interface graphique.
     * 
     * @param thePort Port d'ecoute.
     */
    public SOCommunity(int thePort)
    {
        super();
        setTitle("Observateur de communaute");
        
        // The listener is handed this window before any component below exists.
        listener= new Listener(this, thePort);
        
        // Creation de l'interface graphique
        Box b= Box.createVerticalBox();
        // The menu, buttons and tables must be built before enableExecution() runs, because it
        // reads the menu items, both buttons and the tables straight away.
        createMenu();
        b.add(createToolButtons());
        b.add(createBoxSplit());
        getContentPane().add(b);
        
        // Creation de l'outil de connexion
        connect= new Connect(this);
        
        // Activation de l'observateur
        enableExecution();
    }
    
    /**
     * Gere les actions.
     * 
     * @param theEvent Objet definissant l'evenement.
     */
    public void actionPerformed(ActionEvent theEvent)
    {
        String command= theEvent.getActionCommand();
        
        // Each string must match an action command set in createMenu() or createToolButtons(). A
        // null command throws NullPointerException here, and any other string is only reported.
        if(command.equals("About"))
            executeAboutAction();
        else if(command.equals("Connect"))
            executeConnectAction();
        else if(command.equals("Quit"))
            executeQuitAction();
        else if(command.equals("Stop"))
            executeStopAction();
        else
            Display.error("Action '" + command + "' undefined");
    }
    
    /**
     * Desactive l'execution de l'observation.
     */
    public void disableExecution()
    {
        // This puts the window in the running state: Connect and Quit are greyed and Stop is
        // enabled. running is set only after the tables are refreshed.
        jMIConnect.setEnabled(false);
        jBConnect.setEnabled(false);
        
        jMIStop.setEnabled(true);
        
        jMIQuit.setEnabled(false);
        
        // jBStop is one button with two roles. Its label and action command are swapped so that
        // actionPerformed routes it to Stop here and to Quit in enableExecution().
        jBStop.setText("Stopper");
        jBStop.setActionCommand("Stop");
        
        updateMainTables();
        
        running= true;
    }
    
    /**
     * Active l'execution de l'observation.
     */
    public void enableExecution()
    {
        // This puts the window in the idle state, the reverse of disableExecution(). The
        // constructor calls it, so it is the state at start-up.
        jMIConnect.setEnabled(true);
        jBConnect.setEnabled(true);
        
        jMIStop.setEnabled(false);
        
        jMIQuit.setEnabled(true);
        
        jBStop.setText("Quitter");
        jBStop.setActionCommand("Quit");
        // The button is re-enabled every time, whatever state it was left in.
        jBStop.setEnabled(true);
        
        updateMainTables();
        
        running= false;
    }
    
    /**
     * Donne la table des noeuds.
     * 
     * @return Table des noeuds.
     */
    public NodeNTable getTNode()
    {
        return jTNode;
    }
    
    /**
     * Donne la table des instances.
     * 
     * @return Table des instances.
     */
    public InstITable getTProc()
    {
        return jTInst;
    }
    
    /**
     * Mise a jour des tables de details.
     */
    public void updateDetailTables()
    {
        // Hiding and showing a table forces it to be laid out and painted again with its current
        // content.
        jTNodeP.setVisible(false);
        jTNodeP.setVisible(true);
        
        jTInstN.setVisible(false);
        jTInstN.setVisible(true);
    }
    
    /**
     * Mise a jour des tables de base.
     */
    public void updateMainTables()
    {
        int row;
    
        // Mise a jour de la table des noeuds
        if(jTNode.getRowCount() == 0)
        {
            // With no node left, the detail table is emptied so it does not keep rows from a node
            // that is gone.
            jTNodeP.clear();
            updateDetailTables();
        }
        else
        {
            row= jTNode.getSelectedRow();
            // No selection (-1), as after the selected row was deleted, falls back to the first
            // row.
            if(row < 0 || row >= jTNode.getRowCount())
                row= 0;
            // The selection is cleared first so that picking the same row again still counts as a
            // change for selection listeners.
            jTNode.clearSelection();
            jTNode.changeSelection(row, 0, false, false);
        }
        
        // Mise a jour de la table des instances
        if(jTInst.getRowCount() == 0)
        {
            jTInstN.clear();
            updateDetailTables();
        }
        else
        {
            // Same fallback as for the node table: row -1 becomes 0.
            row= jTInst.getSelectedRow();
            if(row < 0 || row >= jTInst.getRowCount())
                row= 0;
            jTInst.clearSelection();
            jTInst.changeSelection(row, 0, false, false);
        }
        
        // Mise a jour de l'interface graphique
        jTNode.setVisible(false);
        jTNode.setVisible(true);
        jTInst.setVisible(false);
        jTInst.setVisible(true);
    }
    
    /**
     * Cree la JBox avec un JTabbedPane et 
     * un JScrollPane avec un JTextArea.
     * Configure un JSplitPane.
     * 
     * @return Objet contenant le JTabbedPane.
     */
    private Box createBoxSplit()
    {
        Box b= Box.createHorizontalBox();
        
        JSplitPane splitPane= new JSplitPane(JSplitPane.VERTICAL_SPLIT, 
                                             true, createBoxTopo(), createBoxTabbed());
        // The topology area starts 40 pixels high, and the tabs take the rest.
        splitPane.setDividerLocation(40);
        
        b.add(splitPane);
        
        return b;
    }
    
    /**
     * Cree la JBox avec un JTabbedPane en lui ajoutant 
     * les onglets sur les noeuds et sur les instances.
     * 
     * @return Objet contenant le JTabbedPane.
     */
    private JTabbedPane createBoxTabbed()
    {
        JTabbedPane tab= new JTabbedPane();
        
        // Creation des onglets
        tab.addTab("Noeuds", createPanelNode());
        tab.addTab("Instances", createPanelInst());
        
        return tab;
    }
    
    /**
     * Creation de la Box de la topologie.
     * 
     * @return Objet contenant la Box de la topologie.
     */
    private Box createBoxTopo()
    {
        Box b= Box.createHorizontalBox();
        
        jTATopology= new JTextArea();
        JScrollPane jSP= new JScrollPane(jTATopology);
        jTATopology.setEditable(false);
        jTATopology.setToolTipText("Participants");
        jTATopology.setBackground(new Color(255, 255, 200));
        // This text is shown until the topology text is replaced.
        jTATopology.setText("Aucuns participants");
        jTATopology.setLineWrap(true);
        jTATopology.setWrapStyleWord(true);
        
        b.add(Box.createRigidArea(new Dimension(4, 20)));
        b.add(jSP);
        b.add(Box.createRigidArea(new Dimension(4, 20)));
        
        return b;
    }
    
    /**
     * Cree la barre du menu.
     * Cree les menus, desactive certaines options et associe 
     * une action a effectuer aux differents menus.
     */
    private void createMenu()
    {
        JMenuBar mBar= new JMenuBar();
        JMenu jM;
        JMenuItem jMIAbout;
        
        // Creation du menu Outils
        jM= new JMenu("Outils");
            jMIConnect= createMenuItem("Connecter", "Connect");
            jM.add(jMIConnect);
            jMIStop= createMenuItem("Stopper", "Stop");
            jM.add(jMIStop);
            jM.addSeparator();
            jMIQuit= createMenuItem("Quitter", "Quit");
            jM.add(jMIQuit);
        mBar.add(jM);
        
        // Creation du menu Aide
        jM= new JMenu("Aide");
            jMIAbout= createMenuItem("A propos de...", "About");
            jM.add(jMIAbout);
        mBar.add(jM);
        
        // Ajout du menu a la fenetre
        setJMenuBar(mBar);
    }
    
    /**
     * Cree la JSplitPane avec la liste des instances et 
     * les details des noeuds pour une instance.
     * 
     * @return Objet de la JSplitPane.
     */
    private JSplitPane createPanelInst()
    {
        // The detail table is created first because the instance table takes it in its
        // constructor.
        jTInstN= new InstNTable();
        JScrollPane jSP2= new JScrollPane(jTInstN);
        jTInst= new InstITable(this, jTInstN);
        JScrollPane jSP1= new JScrollPane(jTInst);
        JSplitPane splitPane= new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, 
                                             true, jSP1, jSP2);
        // The instance list starts 300 pixels wide.
        splitPane.setDividerLocation(300);
        
        return splitPane;
    }
    
    /**
     * Cree la JSplitPane avec la liste des noeuds et 
     * les details des instances pour un noeud.
     * 
     * @return Objet de la JSplitPane.
     */
    private JSplitPane createPanelNode()
    {
        // The detail table is created first because the node table takes it in its constructor.
        jTNodeP= new NodeITable();
        JScrollPane jSP2= new JScrollPane(jTNodeP);
        jTNode= new NodeNTable(this, jTNodeP);
        JScrollPane jSP1= new JScrollPane(jTNode);
        JSplitPane splitPane= new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, 
                                             true, jSP1, jSP2);
        splitPane.setDividerLocation(300);
        
        return splitPane;
    }
    
    /**
     * Cree la barre des boutons et le voyant d'etat.
     * 
     * @return Objet contenant la barre des boutons.
     */
    private Box createToolButtons()
    {
        Box b;
        Box bi;
        
        b= Box.createVerticalBox();
                jBConnect= createButton("Connecter", "Connect", 100, 22);
                jBStop= createButton("Quitter", "Quit", 100, 22);
                cLed= new CLed();
                bi= Box.createHorizontalBox();
                    jBConnect.setToolTipText("Connecter a une communaute " + 
                                                 "existante.");
                    jBStop.setToolTipText("Stopper l'observateur et " + 
                                              "quitter l'application.");
                    bi.add(Box.createRigidArea(new Dimension(5, 20)));
                    bi.add(jBConnect);
                    bi.add(Box.createRigidArea(new Dimension(5, 20)));
                    bi.add(jBStop);
                    bi.add(Box.createRigidArea(new Dimension(5, 20)));
                    bi.add(cLed);
                    bi.add(Box.createHorizontalGlue());
        // These 405-pixel-wide spacers set the minimum width of the toolbar.
        b.add(Box.createRigidArea(new Dimension(405, 5)));
        b.add(bi);
        b.add(Box.createRigidArea(new Dimension(405, 5)));
        
        return b;
    }
    
    /**
     * Execution de l'action 'A propos'.
     */
    private void executeAboutAction()
    {
        String[] msg= new String[5];
        
        msg[0]= new String("CALROZO v 0.5");
        msg[1]= new String("--------------------");
        msg[2]= new String("Intergiciel de Grid Computing.");
        msg[3]= new String("Observateur asynchrone d\'une communaute de " +
                               "calcul.");
        msg[4]= new String("(c) URCA, novembre 2005.");
        
        JOptionPane.showMessageDialog(this, msg, "A propos de...", 
                                      JOptionPane.INFORMATION_MESSAGE);
    }
    
    /**
     * Execution de l'action 'Connecter'.
     */
    private void executeConnectAction()
    {
        // Connecting is ignored while an observation is running.
        if(running)
            return;
        
        connect.setVisible(true);
    }
    
    /**
     * Execution de l'action 'Quitter'.
     */
    private void executeQuitAction()
    {
        // OK_OPTION and YES_OPTION are both 0 in JOptionPane, so answering Yes exits. No or
        // closing the dialog keeps the window open.
        if(JOptionPane.showConfirmDialog(this, "Voulez-vous quitter " + 
                                             "l'application ?", 
                                             "Quitter l'application ?", 
                                             JOptionPane.YES_NO_OPTION) == 
           JOptionPane.OK_OPTION)
            System.exit(0);
    }
    
    /**
     * Execution de l'action 'Stopper'.
     */
    private void executeStopAction()
    {
        // Confirming ends the whole JVM, the same way Quit does.
        if(JOptionPane.showConfirmDialog(this, "Voulez-vous stopper " + 
                                             "l'observation et quitter " + 
                                             "l'application ?", 
                                             "Stopper l'observation ?", 
                                             JOptionPane.YES_NO_OPTION) == 
           JOptionPane.OK_OPTION)
            System.exit(0);
    }
}
