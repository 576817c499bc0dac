package calrozo.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Classe CClass.<br> Représente une table cellule contenant un class de
 * serveur (int).
 */
public class CClass extends JLabel
			implements TableCellRenderer  {


    private static ImageIcon imgGlobalServer = new ImageIcon (Icon.get ("server_global"));

    private static ImageIcon imgLocalServer = new ImageIcon (Icon.get ("server_local"));

    private static ImageIcon imgCompleteServer = new ImageIcon (Icon.get ("server_complete"));

    private static ImageIcon imgGlobalNode = new ImageIcon (Icon.get ("node_global"));

    private static ImageIcon imgLocalNode = new ImageIcon (Icon.get ("node_local"));

    private static ImageIcon imgCompleteNode = new ImageIcon (Icon.get ("node_complete"));

    private static ImageIcon imgConsole = new ImageIcon (Icon.get ("console"));

    private static ImageIcon imgVorbiden = new ImageIcon (Icon.get ("vorbiden"));


    private int value;

    private boolean isSelected;

    private Color selectedColor;


    /**
     * Retourne vrai si l'on accepte les serveurs globaux.
     * @param i le class.
     * @return si les serveurs globaux sont acceptés.
     */
    public static boolean acceptGlobal (int i) {
        // Bit values: 1 local, 2 global, 4 users. These tests, intValue and the cases in paint
        // must agree on them.
        return (i & 2) != 0;
    }

    /**
     * Retourne vrai si l'on accepte les serveurs locaux.
     * @param i le class.
     * @return si les serveurs locaux sont acceptés.
     */
    public static boolean acceptLocal (int i) {
        return (i & 1) != 0;
    }

    /**
     * Retourne vrai si l'on accepte les utilisateurs.
     * @param i la class;
     * @return si les utilisateurs sont acceptés
     */
    public static boolean acceptUsers (int i) {
        return (i & 4) != 0;
    }

    @Override
	public Dimension getMinimumSize () {
        return getPreferredSize ();
    }

    @Override
	public Dimension getPreferredSize () {
        return new Dimension (36, 20);
    }

    /**
     * Retourne le composant de cellule.
     * @param table la table contenant la cellule.
     * @param avalue la valeur de la cellule.
     * @param isSelected s'il y a sélection.
     * @param hasFocus si le focus est sur la cellule.
     * @param row la ligne de la cellule.
     * @param column la colonne de la cellule.
     * @return le composant de cellule.
     */
    public Component getTableCellRendererComponent (JTable table, Object avalue,
				boolean isSelected, boolean hasFocus,
				int row, int column) {

        // JTable reuses this single component. A negative row or column, or a null value, keeps
        // the previous cell's state.
        if ((row >= 0) && (column >= 0) && (avalue != null)) {
            this.isSelected = isSelected | hasFocus;
            this.selectedColor = table.getSelectionBackground ();
            // The value must be an Integer; any other type throws ClassCastException.
            this.value = ((Integer)avalue).intValue ();
            // Values outside 0 to 7 are replaced by 6 (users plus global), so they are drawn with
            // the global node icon.
            if ((this.value < 0) || (this.value > 7)) {
                this.value = 6;
            }
        }
        return this;
    }

    /**
     * Retourne le class.
     * @param acceptUsers utilisateurs.
     * @param acceptGlobal globaux.
     * @param acceptLocal locaux.
     * @return le class.
     */
    public static int intValue (boolean acceptUsers, boolean acceptGlobal, boolean acceptLocal) {
        // Builds the bit mask read by the accept methods: users, global and local all true gives 4
        // + 2 + 1 = 7; global alone gives 2.
        int i = 0;
        if (acceptLocal) {
            i++;
        }
        if (acceptGlobal) {
            i = i + 2;
        }
        if (acceptUsers) {
            i = i + 4;
        }
        return i;
    }

    /**
     * Dessine le composant.
     * @param g le contexte graphique.
     */
    @Override
	public void paint (Graphics g) {
        if (isSelected) {
            g.setColor (this.selectedColor);
            g.fillRect (0, 0, getWidth (), getHeight ());
        }
        int x, y;
        // 0 accepts nothing. 1 to 3 are server icons (local, global, both). 4 is users only. 5 to
        // 7 add users to local, global or both. Before the first render the field is 0, so the
        // forbidden icon shows.
        switch (value) {
            case 0 :
                x = (getWidth () - imgVorbiden.getIconWidth ()) / 2; 
                y = (getHeight () - imgVorbiden.getIconHeight ()) / 2;
                imgVorbiden.paintIcon (this, g, x, y);
                break;
            case 1 :
                x = (getWidth () - imgLocalServer.getIconWidth ()) / 2;
                y = (getHeight () - imgLocalServer.getIconHeight ()) / 2;
                imgLocalServer.paintIcon (this, g, x, y);
                break;
            case 2 :
                x = (getWidth () - imgGlobalServer.getIconWidth ()) / 2;
                y = (getHeight () - imgGlobalServer.getIconHeight ()) / 2;
                imgGlobalServer.paintIcon (this, g, x, y);
                break;
            case 3 :
                x = (getWidth () - imgCompleteServer.getIconWidth ()) / 2;
                y = (getHeight () - imgCompleteServer.getIconHeight ()) / 2;
                imgCompleteServer.paintIcon (this, g, x, y);
                break;
            case 4 :
                x = (getWidth () - imgConsole.getIconWidth ()) / 2;
                y = (getHeight () - imgConsole.getIconHeight ()) / 2;
                imgConsole.paintIcon (this, g, x, y);
                break;
            case 5 :
                x = (getWidth () - imgLocalNode.getIconWidth ()) / 2;
                y = (getHeight () - imgLocalNode.getIconHeight ()) / 2;
                imgLocalNode.paintIcon (this, g, x, y);
                break;
            case 6 :
                x = (getWidth () - imgGlobalNode.getIconWidth ()) / 2;
                y = (getHeight () - imgGlobalNode.getIconHeight ()) / 2;
                imgGlobalNode.paintIcon (this, g, x, y);
                break;
            case 7 :
                x = (getWidth () - imgCompleteNode.getIconWidth ()) / 2;
                y = (getHeight () - imgCompleteNode.getIconHeight ()) / 2;
                imgCompleteNode.paintIcon (this, g, x, y);
                break;
            default :
                g.setColor (Color.GRAY.brighter ());
                g.drawLine (5, getHeight () / 2, getWidth () - 6, getHeight () / 2);
        }
    }
}
