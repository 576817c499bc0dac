package calrozo.swing;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

/**
 * Une application standard
 *
 */
public abstract class Application extends JFrame implements ActionListener {

    /**
     * Routes the window's close button to exitAction. This is the only path that ends the
     * application, because initialize turns off the default close handling.
     */
    private class AppWindowAdapter extends WindowAdapter {
        // exécution d'un événement système :
        @Override
		public void windowClosing (WindowEvent e) {
            // Any event delivered by AWT is non-null, so the confirmation is asked on every close
            // attempt.
            if (e != null) {
                exitAction();
            }
        }
    }

    /**
     * Constructeur de base.
     */
    protected Application () {
        super ();
        // Both constructors finish with initialize, so every subclass frame gets the same size and
        // close handling before its own constructor body runs.
        initialize ();
    }

    /**
     * Constructeur spécifique.
     * @param str le titre de la fenêtre.
     */
    protected Application (String str) {
        super (str);
        initialize ();
    }

    /**
     * Crée un bouton.
     * @param str libellé du bouton.
     * @param cmd commande du bouton.
     * @param width la longueur du bouton.
     * @param height la hauteur du bouton.
     * @return <code>JButton</code> comprenant le bouton.
     */
    protected JButton createButton (String str, String cmd, final int width, final int height) {
        // Every button reports to this frame's actionPerformed, where the action command is the
        // only thing telling buttons apart, so cmd should be unique.
        JButton btn = new JButton (str);
        btn.setActionCommand (cmd);
        // écouteur d'événement :
        btn.addActionListener (this);
        // Zero margins leave the whole preferred size for the label; default margins would clip
        // text on small buttons.
        btn.setMargin (new Insets (0, 0, 0, 0));
        // placement du bouton :
        btn.setPreferredSize (new Dimension (width, height));
        return btn;
    }

    /**
     * Crée un checkbox.
     * @param str le titre du checkbox.
     * @param width la longueur du checkbox.
     * @param height la hauteur du checkbox.
     * @return <code>JCheckBox</code> le checkbox.
     */
    protected JCheckBox createCheckBox (String str, final int width, final int height) {
        JCheckBox check = new JCheckBox (str);
        // placement du checkbox :
        check.setPreferredSize (new Dimension (width, height));
        return check;
    }

    /**
     * Crée un label.
     * @param str le titre du label.
     * @param width la longueur du label.
     * @param height la hauteur du label.
     * @return <code>JLabel</code> comprenant le label.
     */
    protected JLabel createLabel (String str, final int width, final int height) {
        JLabel lbl = new JLabel (str);
        // placement du label :
        lbl.setPreferredSize (new Dimension (width, height));
        return lbl;
    }
    
    /**
     * Crée un élément de menu.
     * @param str libellé du menu item.
     * @param cmd commande du menu item.
     * @return <code>JMenuItem</code> comprenant le menu item.
     */
    protected JMenuItem createMenuItem(String str, String cmd) {
        // Menu items share the same listener as buttons, so their commands share one namespace
        // with button commands.
        JMenuItem mi = new JMenuItem (str);
        mi.setActionCommand (cmd);
        mi.addActionListener (this);
        return mi;
    }

    /**
     * Crée une zone de texte.
     * @param width la longueur de la zone de texte.
     * @param height la hauteur de la zone de texte.
     * @return <code>JTextArea</code> comprenant la zone de texte.
     */
    protected JTextArea createTextArea (final int width, final int height) {
        JTextArea txt = new JTextArea ();
        // 0.5 on both axes centres the area when a box layout places it.
        txt.setAlignmentX ((float)0.5);
        txt.setAlignmentY ((float)0.5);
        // placement de la zone de texte :
        txt.setPreferredSize (new Dimension (width, height));
        // bordure de la zone de texte :
        txt.setBorder (BorderFactory.createLoweredBevelBorder ());
        return txt;
    }

    // gestion de la sortie de l'application par la méthode windowClosing de <code>AppWindowAdapter</code>
    protected void exitAction () {
        // demande de confirmation :
        if (JOptionPane.showConfirmDialog (this, "Voulez-vous quitter l'application ?", "Quitter l'application ?",
                                           JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            // Ends the whole JVM, not only this frame. Any answer other than Yes, including
            // closing the dialog, keeps the application running.
            System.exit (0);
        }
    }

    private void initialize () {
        // construction de l'interface :
        // la fenêtre :
        setResizable (true);
        // Default size of 640 by 480; a subclass may change it after construction.
        setSize (640, 480);
        // gestion des system events :
        setDefaultCloseOperation (WindowConstants.DO_NOTHING_ON_CLOSE);
        // The close operation is set to do nothing, so the frame stays open until exitAction gets
        // a Yes. With the default hide-on-close, the frame would disappear before the question is
        // asked.
        addWindowListener (new AppWindowAdapter ());
    }

}
