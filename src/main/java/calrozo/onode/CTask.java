/*
 * Renders a table cell as a progress strip for an Instance or an InstItem.
 * getTableCellRendererComponent only records the value, the selection state and which of the two
 * kinds it got, and paint then draws from those fields. In mode 13 the whole cell becomes a filled
 * bar labelled minBlocks:maxBlocks. Otherwise each pixel column gets a vertical line coloured by
 * the status of the block or task it maps to, and a thin bar along the top shows done out of
 * total, with that count centred as text.
 */
package calrozo.onode;

import calrozo.daemon.Instance;
import calrozo.util.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class CTask extends JLabel implements TableCellRenderer{

  /**
   * 1 when the last value was an Instance and 2 for an InstItem; paint reads it to pick which of
   * the two fields to draw.
   */
  private int category;
  private boolean isSelected;
  private Instance instance;
  private InstItem instItem;
  private Color selectedColor;

  public Dimension	getMinimumSize(){
    return getPreferredSize();
  }



  /**
   * Fixed at 100x20 whatever the content; getMinimumSize returns the same.
   */
  public Dimension	getPreferredSize(){
    return new Dimension(100, 20);
  }




  /*
   * decides of the cell rendering
   */
  public Component	getTableCellRendererComponent(JTable table, Object value,
    boolean isSelected, boolean hasFocus, int row, int column){
    // Invalid coordinates or a null value leave the stored fields untouched, so the next paint
    // shows whatever was recorded before.
    if ((row<0) || (column<0) || (value==null))
      return(this);
    else{
      // A focused cell is painted as selected too.
      this.isSelected=isSelected | hasFocus;
      this.selectedColor=table.getSelectionBackground();
      // Matched by class name suffix; any other value is cast to InstItem.
      if (value.getClass().getName().endsWith("daemon.Instance")){
        category=1;
        instance=(Instance)value;
      }else{
        category=2;
        instItem=(InstItem)value;
      }
      return(this);
    }
  }




  /*
   * paints the progression of an instance or an instance item
   */
  public void	paint(Graphics g){
	int i;

    // Paint a background
    if (isSelected){
      g.setColor(selectedColor);
      g.fillRect(0,0,getWidth(),getHeight());
    }

    if (category==1){
      // case of instances
      if (instance.mode==13)
        // if sender we coloring all the space
        paintSender(g,instance.minBlocks, instance.maxBlocks);
      else{
        // Samples one block per pixel column: with 50 blocks over a 100-pixel width, pixel i shows
        // block i*50/100, so pixels 0 and 1 both show block 0 and pixel 99 shows block 49.
        for (i=0;i<this.getWidth(); i++)
          paintTask(g, i, instance.getBlockStatus(
            i*instance.getNbBlocks()/this.getWidth()));
        // Paint the progression
        paintProgress(g, instance.getNbBlocks()-instance.getBlocksToDo(),
          instance.getNbBlocks());
      }
    }else{
      // case of instItems
      if (instItem.mode==13)
        // if sender we coloring all the space
        paintSender(g, instItem.minBlocks, instItem.maxBlocks);
      else{
        for (i=0;i<this.getWidth(); i++)
          paintTask(g, i, instItem.getTask(
            i*instItem.getNbTask()/this.getWidth()));
        // Paint the progression
        paintProgress(g, instItem.nbDone, instItem.getNbTask());
      }
    }
  }



  /*
   * paint a horizontal progression bar
   */
  private void paintProgress(Graphics g, int done, int total){

    // Paint level 1
    g.setColor(Color.LIGHT_GRAY);
    // The bar length is proportional to done: 3 of 12 on a 200-pixel cell gives 50 pixels, and a
    // zero total gives an empty bar instead of dividing by zero.
    int filled=(total==0) ? 0 : done*this.getWidth()/total;
    g.drawLine(0,0,filled,0);
    g.setColor(Color.BLUE.brighter());
    g.fillRect(0,1,filled,5);
    g.setColor(Color.BLACK);
    g.drawLine(0,6,filled,6);

    // Paint level 2
    g.setColor(Color.LIGHT_GRAY);
    g.fillRect(filled,1,
      this.getWidth()-filled,5);
    g.setColor(Color.GRAY);
    g.drawLine(filled,6,this.getWidth(),6);


    // write the nuber of tasks done
    String str=Util.StringNew(done+"/"+total);
    int width=getFontMetrics(getFont()).stringWidth(str);
    int x=(getWidth()-width)/2;
    g.setColor(Color.WHITE);
    // Top of the white box behind the label: with height 24 and ascent 12 it starts at y 6, and
    // the baseline set below is 6+12 = 18, which centres the text.
    int y=(getHeight()-getFontMetrics(getFont()).getAscent())/2;
    g.fillRect(x-1,y,width,getFontMetrics (getFont()).getHeight());
    y=(getHeight()-getFontMetrics(getFont()).getAscent())/2+
      getFontMetrics (getFont()).getAscent();
    g.setColor(Color.BLACK);
    g.drawString(str, x, y);
  }








  /*
   * paint the minblocks and maxblocks of a sender
   */
  private void paintSender(Graphics g, int minBlocks, int maxBlocks){

    // Paint level 1
    g.setColor(Color.LIGHT_GRAY);
    g.drawLine(0,0,getWidth(),0);
    g.setColor(Color.BLUE.brighter());
    g.fillRect(0,1,getWidth(),5);
    g.setColor(Color.BLACK);
    g.drawLine(0,6,getWidth(),6);

    // Paint level 2
    g.setColor(Color.LIGHT_GRAY);
    // In the sender case the lower area from row 8 down is filled grey instead of getting
    // per-column status lines.
    g.fillRect(0,8,getWidth(),this.getHeight()-9);
    g.setColor(Color.GRAY);
    g.drawLine(0,getHeight()-1,getWidth(),getHeight()-1);


    // write the minblocks and maxblocks
    String str=Util.StringNew(minBlocks+":"+maxBlocks);
    int width=getFontMetrics(getFont()).stringWidth(str);
    int x=(getWidth()-width)/2;
    g.setColor(Color.WHITE);
    int y=(getHeight()-getFontMetrics(getFont()).getAscent())/2;
    g.fillRect(x-1,y,width+2,getFontMetrics (getFont()).getHeight());
    y=(getHeight()-getFontMetrics(getFont()).getAscent())/2+
      getFontMetrics (getFont()).getAscent();
    g.setColor(Color.BLACK);
    g.drawString(str, x, y);
  }







  /*
   * paint the status of a task as a vertical line at column x
   */
  private void paintTask(Graphics g, int x, byte task){
    // -1 draws nothing and leaves that column as background; setNbTask in InstItem starts every
    // task at -1.
    if (task==-1)
      return;
    switch(task){
      case -4:
        g.setColor(Color.GRAY.brighter());
        break;
      case -3:
        g.setColor(Color.YELLOW);
        break;
      case -2:
        g.setColor(Color.ORANGE);
        break;
      case 1:
        g.setColor(Color.GREEN.darker());
        break;
      case 2:
        g.setColor(Color.GREEN.brighter());
        break;
    }
    // Lines start at y 8, below the top bar drawn in rows 0 to 6; row 7 and the bottom row get
    // fixed grey pixels as borders.
    g.drawLine(x,8,x,this.getHeight()-2);
    g.setColor(Color.LIGHT_GRAY);
    g.drawLine(x,7,x,7);
    g.setColor(Color.GRAY);
    g.drawLine(x,this.getHeight()-1,x,this.getHeight()-1);
  }
}
