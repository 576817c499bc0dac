/*
 * Renders a table cell as a progress bar with a centred count label. getTableCellRendererComponent
 * copies the selection state, a sender flag and the done and total counts from an InstItem,
 * NodeIItem or InstNItem into fields, and paint draws from those fields. Items whose mode is 13
 * are drawn as a full blue bar labelled minBlocks:maxBlocks. Other items get a green part
 * proportional to done over total, a gray remainder and a done/total label. The same component is
 * reused for every cell, so a value of none of these types is painted with the previous cell's
 * numbers.
 */
package calrozo.ocommunity;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class CProgress extends JLabel implements TableCellRenderer
{
       private boolean isSelected;
       private boolean isSender;
       private int     nbTask;
       private int     nbDone;
       private Color   selectedColor;

       /**
        * Minimum and preferred size are both a fixed 100 by 20, whatever the label.
        */
       public Dimension getMinimumSize()  { return getPreferredSize(); }

       public Dimension getPreferredSize() { return new Dimension( 100, 20 ); }

       public Component getTableCellRendererComponent(JTable table, Object value, boolean theIsSelected, boolean hasFocus, int row, int column)
       {
           // A negative row or column or a null value leaves the fields unchanged, so paint shows
           // the previously rendered cell.
           if (row<0 || column<0 || value==null) return this;
           else
           {
              // A focused cell is painted with the selection background even when it is not
              // selected.
              isSelected=theIsSelected | hasFocus;
              selectedColor=table.getSelectionBackground();
              if (value instanceof InstItem)
              {
                 // Mode 13 takes the counts from minBlocks and maxBlocks instead of getNbDone and
                 // getNbTask.
                 isSender=((InstItem)value).mode==(byte)13;
                 if (isSender)
                 {
                     nbDone=((InstItem)value).minBlocks;
                     nbTask=((InstItem)value).maxBlocks;
                 }
                 else
                 {
                     nbDone=((InstItem)value).getNbDone();
                     nbTask=((InstItem)value).getNbTask();
                 }
              }
              if (value instanceof NodeIItem)
              {
                 isSender=((NodeIItem)value).mode==(byte)13;
                 if (isSender)
                 {
                     nbDone=((NodeIItem)value).minBlocks;
                     nbTask=((NodeIItem)value).maxBlocks;
                 }
                 else
                 {
                     nbDone=((NodeIItem)value).getNbDone();
                     nbTask=((NodeIItem)value).getNbTask();
                 }
              }
              if (value instanceof InstNItem)
              {
                 isSender=((InstNItem)value).mode==(byte)13;
                 if (isSender)
                 {
                     nbDone=((InstNItem)value).minBlocks;
                     nbTask=((InstNItem)value).maxBlocks;
                 }
                 else
                 {
                     nbDone=((InstNItem)value).getNbDone();
                     nbTask=((InstNItem)value).getNbTask();
                 }
              }
              return this;
           }
       }

       public void paint(Graphics graphics)
       {
          String str;
          int    dx,dy,width;

          // Avoids division by zero below: a total of 0 becomes 1 in the field itself, so the
          // label then shows 0/1 when nothing is done.
          if (nbTask==0) nbTask=1;
          if (isSelected)
          {
              graphics.setColor( selectedColor );
              graphics.fillRect( 0, 0, getWidth(), getHeight() );
          }
          if (isSender)
          {
              graphics.setColor( Color.LIGHT_GRAY );
              graphics.drawLine( 0, 0, getWidth(), 0 );
              graphics.setColor( Color.BLUE.brighter() );
              graphics.fillRect( 0, 1, getWidth(), getHeight()-2 );
              graphics.setColor( Color.BLACK );
              graphics.drawLine( 0, getHeight()-1, getWidth(), getHeight()-1 );
              str=new String( nbDone+":"+nbTask );
              width=getFontMetrics( getFont() ).stringWidth(str);
              dx=(getWidth()-width)/2;
              graphics.setColor( Color.WHITE );
              // Top of the white label box: for height 20 and ascent 12 it is (20-12)/2-1 = 3, and
              // the baseline computed two lines later is 3+12 = 15.
              dy=(getHeight()-getFontMetrics( getFont() ).getAscent())/2-1;
              graphics.fillRect( dx-1, dy, width+2, getFontMetrics( getFont() ).getHeight() );
              dy=(getHeight()-getFontMetrics( getFont() ).getAscent())/2+getFontMetrics( getFont() ).getAscent()-1;
              graphics.setColor( Color.BLACK );
              graphics.drawString( str, dx, dy );

          }
          else
          {
              graphics.setColor( Color.LIGHT_GRAY );
              // Multiplying before dividing keeps integer precision: width 100 with 3 done of 8
              // gives 300/8 = 37 pixels of bar.
              graphics.drawLine(0,0,nbDone*getWidth()/nbTask,0);
              graphics.setColor( Color.GREEN.darker() );
              graphics.fillRect(0,1,nbDone*getWidth()/nbTask,getHeight()-2);
              graphics.setColor( Color.BLACK );
              graphics.drawLine(0,getHeight()-1,nbDone*getWidth()/nbTask,getHeight()-1);
              graphics.setColor( Color.LIGHT_GRAY );
              // The gray remainder starts where the green part ends, at 37 in that example, and
              // fills the other 63 pixels.
              graphics.fillRect(nbDone*getWidth()/nbTask,1,getWidth()-nbDone*getWidth()/nbTask,getHeight()-2);
              graphics.setColor( Color.GRAY );
              graphics.drawLine(nbDone*getWidth()/nbTask,getHeight()-1,getWidth(),getHeight()-1);
              str=new String( nbDone+"/"+nbTask );
              width=getFontMetrics( getFont() ).stringWidth(str);
              dx=(getWidth()-width)/2;
              graphics.setColor( Color.WHITE );
              dy=(getHeight()-getFontMetrics( getFont() ).getAscent())/2-1;
              graphics.fillRect( dx-1, dy, width+2, getFontMetrics( getFont() ).getHeight() );
              dy=(getHeight()-getFontMetrics( getFont() ).getAscent())/2+getFontMetrics( getFont() ).getAscent()-1;
              graphics.setColor( Color.BLACK );
              graphics.drawString( str, dx, dy );
          }
       }
}
