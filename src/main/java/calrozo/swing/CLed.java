/*
 * Draws a fixed 28x18 bevelled LED; turnOn paints it green at once and starts a short-lived thread
 * that turns it grey again after Util.sleep(50). The isLight flag lets paint redraw the right
 * state whenever AWT repaints.
 */
package calrozo.swing;

import calrozo.util.Util;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 * Un composant <i>led</i>.<br>
 * Ce composant monopolise un thread d'extinction éphémère.
 */
public class CLed extends Canvas {


    private class TurnOffThread extends Thread {
		@Override
		public void run () {
            // turnOff then runs on this thread, not on the AWT event thread.
            Util.sleep (50);
            // extinction :
            turnOff ();
        }
    }

    private boolean isLight = false;

    private TurnOffThread turnOffThread;


    @Override
	public Dimension getMinimumSize () {
        return new Dimension (28, 18);
    }

    @Override
	public Dimension getMaximumSize () {
        return new Dimension (28, 18);
    }

    @Override
	public Dimension getPreferredSize () {
        return new Dimension (28, 18);
    }

    @Override
	public void paint (Graphics g) {
        // structure :
        g.setColor (Color.GRAY);
        g.fillRect (2, 3, 24, 14);
        g.setColor (Color.WHITE);
        g.drawLine (2, 3, 24, 3);
        g.drawLine (2, 4, 23, 4);
        g.drawLine (2, 3, 2, 15);
        g.drawLine (3, 3, 3, 14);
        g.setColor (Color.WHITE);
        g.drawLine (4, 13, 22, 13);
        g.drawLine (22, 5, 22, 13);
        g.setColor (Color.BLACK);
        g.drawLine (4, 5, 22, 5);
        g.drawLine (4, 5, 4, 13);
        // lumiere
        if (isLight) {
            paintLightOn (g);
        }
        else {
            paintLightOff (g);
        }
    }

    /**
     * Extinction de la <i>led</i>.
     */
    public void turnOff () {

        isLight= false;
        // getGraphics returns null while the canvas is not displayable; then only the flag changes
        // and the next paint shows it.
        Graphics g = getGraphics ();
        if (g != null) {
            paintLightOff (g);
            g.dispose ();
        }
    }

    /**
     * Allumage de la <i>led</i>.
     */
    public void turnOn () {

        isLight = true;
        Graphics g = getGraphics ();
        if (g != null) {
            paintLightOn (g);
            g.dispose ();
        }
        // Each call starts a fresh thread, and the field keeps only the latest one.
        turnOffThread = new TurnOffThread ();
        turnOffThread.start();
    }

    private void paintLightOff (Graphics g) {
        // On dessine sur le composant CLed :
        g.setColor (new Color (200, 200, 200));
        // Both light painters fill this same 17x7 area inside the frame, so either state fully
        // covers the other.
        g.fillRect (5, 6, 17, 7);
    }

    private void paintLightOn (Graphics g) {
        g.setColor (new Color (0, 255, 0));
        g.fillRect (5, 6, 17, 7);
    }
}
