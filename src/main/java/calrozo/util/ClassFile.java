package calrozo.util;

import calrozo.network.Config;

import java.io.BufferedInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Reads a compiled .class file and, starting from one class, collects the user classes it
 * references by walking the CLASS entries of each constant pool.
 */
public class ClassFile
{
  /***************************************************************************/
  /****************                                           ****************/
  /****************         Utility to work on .class         ****************/
  /****************                                           ****************/
  /***************************************************************************/
  
  final static private int UTF= 1;
  final static private int DOUBLE= 6;
  final static private int CLASS= 7;
  
  /**
   * One constant pool slot. Only the type, a pool index and a string are kept, because resolving
   * class names needs nothing else.
   */
  private class ConstEntry implements Cloneable
  {
    byte type;
    short index; /* 2 bytes */
    String stringValue;
    
    ConstEntry() { type= -1; }
    
    private void setUTF(String value)
    {
      index= 0;
      type= (byte) UTF;
      stringValue= value;
    }
    
    /**
     * Used for kinds that are read but not kept: -1 for ones to drop, 6 for long and double so the
     * caller skips their second slot.
     */
    private void setType(int value)
    {
      stringValue= null;
      index= 0;
      type= (byte) value;
    }
    
    private void setClass(short value)
    {
      type= (byte) CLASS;
      stringValue= null;
      index= value;
    }
    
    // ---------------------------------------------------------------------
    // read
    // IS: -
    // FS: read one entry in the constant pool
    // ---------------------------------------------------------------------
    
    public void read(DataInput in, ConstEntry entry) throws IOException
    {
      // Every tag's payload must be consumed even when it is dropped, or the next tag would be
      // read from the middle of a value. Unknown tags end the parse with an IOException.
      byte tag= in.readByte();
      
      switch (tag)
      {
        case 1: // utf
        {
          entry.setUTF(in.readUTF());
          break;
        }
        
        case 2: // unicode
        {
          int length= in.readShort();
          char[] chars= new char[length];
          
          for (int i= 0; i < length; i++)
          { chars[i]= in.readChar(); }
          
          entry.setUTF(new String(chars));
          break;
        }
        
        case 3: // int
        {
          in.readInt();
          entry.setType(-1);
          break;
        }
        
        case 4: // float
        {
          in.readFloat();
          entry.setType(-1);
          break;
        }
        
        // Both long and double are marked 6 so the pool loop can skip the extra slot these kinds
        // take.
        case 5: // long, takes two slots like a double
        {
          in.readLong();
          entry.setType(6);
          break;
        }
        
        case 6: // double
        {
          in.readDouble();
          entry.setType(6);
          
          break;
        }
        
        case 7: // class
        {
          entry.setClass(in.readShort());
          break;
        }
        
        case 8: // string
        {
          in.readShort();
          entry.setType(-1);
          break;
        }
        
        case 9: // field reference
        case 10: // method reference
        case 11: // interface method reference
        case 12: // name and type
        {
          in.readShort(); // index1
          in.readShort(); // index2
          entry.setType(-1);
          break;
        }
        
        case 15: // method handle
        {
          in.readByte(); // reference kind
          in.readShort(); // reference index
          entry.setType(-1);
          break;
        }
        
        case 16: // method type
        case 19: // module
        case 20: // package
        {
          in.readShort();
          entry.setType(-1);
          break;
        }
        
        case 17: // dynamic
        case 18: // invoke dynamic
        {
          in.readShort(); // bootstrap method index
          in.readShort(); // name and type index
          entry.setType(-1);
          break;
        }
        
        default:
          throw new IOException("Unknown constant pool tag: " + tag);
      }
    
    }
  }
  
  private Hashtable classes;
  private Hashtable constants;
  
  /**
   * Opens name + ".class", so the name must not carry the extension. The stream is closed before
   * the class list is built from the stored constants.
   */
  private ClassFile(String s) throws IOException
  {
    classes= new Hashtable();
    constants= new Hashtable();
    DataInputStream in=
        new DataInputStream(
            new BufferedInputStream(
                new DataInputStream(
                    new FileInputStream(s + ".class"))));
    
    String className;
    try
    {
      className= readClass(in);
    }
    finally
    {
      in.close();
    }
    createClassList(className);
  }
  
  // ---------------------------------------------------------------------
  // getRequiredClasses
  // IS: an application
  // FS: return the table of files required by the application
  // ---------------------------------------------------------------------
  
  public static String[] getRequiredClasses(String propertiesDir, String mainClass)
  {
    Hashtable done, todo;
    ClassFile file;
    String[] value;
    Enumeration list;
    
    value= null;
    
    try
    {
      done= new Hashtable();
      todo= new Hashtable();
      
      file= newClassFile(propertiesDir + Config.getSep() + mainClass);
      list= file.classes.keys();
      
      while (list.hasMoreElements())
      {
        String str= new String((String) list.nextElement());
        todo.put(str, "");
      }
      
      file.classes.clear();
      file= null;
      
      while (todo.size() > 0)
      {
        String str= new String((String) todo.keys().nextElement());
        todo.remove(str);
        done.put(str, "");
        
        // A class that is not in this folder, such as one from a jar on the class path, is left
        // to the class path, and the classes gathered so far are kept.
        try { file= newClassFile(propertiesDir + Config.getSep() + str); }
        catch (Exception e) { done.remove(str); continue; }
        list= file.classes.keys();
        
        while (list.hasMoreElements())
        {
          str= (String) list.nextElement();
          
          if ((!done.containsKey(str)) && (!todo.containsKey(str)) && (!str.equals(mainClass)))
          { todo.put(new String(str), ""); }
        }
        
        file.classes.clear();
        file= null;
      }
      
      // Slot 0 is always mainClass, followed by every class reached, in hash order.
      value= new String[done.size() + 1];
      
      value[0]= new String(mainClass);
      int i= 1;
      list= done.keys();
      
      while (list.hasMoreElements())
      {
        value[i]= new String((String) list.nextElement());
        i++;
      }
    }
    
    catch (Exception e)
    {
      value= new String[1];
      value[0]= new String(mainClass);
    }
    
    return value;
  }
  
  // ---------------------------------------------------------------------
  // addEntry
  // IS: -
  // FS: add a constant to the table
  // ---------------------------------------------------------------------
  
  private boolean addEntry(int i, ConstEntry tmpEntry)
  {
    // When an entry is stored, true tells the caller to allocate a new one, because the stored
    // object would otherwise be overwritten by the next read.
    boolean tmpUsed= false;
    
    if (tmpEntry.type == CLASS)
    {
      tmpUsed= true;
      constants.put(new Integer(i), tmpEntry);
    }
    else if (tmpEntry.type == UTF)
    {
      tmpUsed= true;
      constants.put(new Integer(i), tmpEntry);
    }
    
    return tmpUsed;
  }
  
  // ---------------------------------------------------------------------
  // createClassList
  // IS: -
  // FS: Create the list of the classes required by this class
  // ---------------------------------------------------------------------
  
  private void createClassList(String sClass)
  {
    // An exception here, such as a CLASS entry whose name slot was not stored, leaves classes
    // holding the names added so far. constants is then not cleared.
    try
    {
      ConstEntry entry;
      String st;
      Enumeration list;
      list= constants.elements();
      
      while (list.hasMoreElements())
      {
        entry= (ConstEntry) list.nextElement();
        
        if (entry.type == CLASS)
        {
          st= getEntry(entry.index).stringValue;
          
          if (isValid(st, sClass))
          {
            classes.put(new String(st), "");
          }
        }
        
      }
      
      constants.clear();
    }
    
    catch (Exception e)
    {
    }
    
  }
  
  // ---------------------------------------------------------------------
  // getEntry
  // IS: -
  // FS: Returns the constant at the specified index of the pool
  // ---------------------------------------------------------------------
  
  private ConstEntry getEntry(int index)
  {
    return (ConstEntry) constants.get(new Integer(index));
    
  }
  
  // ---------------------------------------------------------------------
  // isValid
  // IS: -
  // FS: indicates if the class must be save or not
  // ---------------------------------------------------------------------
  
  private boolean isValid(String className, String mainClass)
  {
    // Rejects this class itself, names starting with "java" or "calrozo", and the empty name.
    // Array descriptors such as "[Ljava/lang/String;" begin with '[' and fail the first-letter
    // test.
    boolean value= true;
    
    if (className.equals(mainClass))
    {
      value= false;
    }
    else if (className.startsWith("java"))
    {
      value= false;
    }
    else if (className.startsWith("calrozo"))
    {
      value= false;
      
    }
    else if (className.length() == 0)
    {
      value= false;
      
    }
    else
    {
      char c= className.charAt(0);
      
      if ((!((c >= 'a') && (c <= 'z'))) && (!((c >= 'A') && (c <= 'Z'))))
      {
        value= false;
      }
      
    }
    
    return value;
  }
  
  // ---------------------------------------------------------------------
  // newClassFile
  // IS: -
  // FS: create a Class File
  // ---------------------------------------------------------------------
  
  private static ClassFile newClassFile(String fileName) throws Exception
  {
    // Only an OutOfMemoryError is retried, once, after collecting garbage. Any Exception is
    // rethrown at once, and any other Error ends the process through Display.fatal.
    for (int i= 0; i < 2; i++)
    {
      try
      {
        return new ClassFile(fileName);
      }
      catch (Exception e)
      {
        throw new Exception("IOException on file '" + fileName + "'");
      }
      catch (OutOfMemoryError f)
      {
        Util.garbageCollector("newClassFile");
      }
      catch (Error g)
      {
        Display.fatal("newClassFile", g);
      }
    }
    
    throw new Exception("IOException on file '" + fileName + "'");
  }
  
  // ---------------------------------------------------------------------
  // readClass
  // IS: -
  // FS: read the informations in the .class
  // ---------------------------------------------------------------------
  
  private String readClass(DataInput in) throws IOException
  {
    int magic = in.readInt();
    
    if (magic != 0xcafebabe) // - 889275714
    {
      throw new IOException("Invalid file format");
    }
    in.readShort(); // minor_version
    in.readShort(); // major_version
    // Pool indices run from 1 to count - 1, so a count of 10 means slots 1 to 9.
    int nbEntries = in.readShort();
    ConstEntry entry= new ConstEntry();
    int i, constantPoolSize= nbEntries;
    
    for (i= 1; i < constantPoolSize; i++)
    {
      entry.read(in, entry);
      if (addEntry(i, entry))
      {
        entry= new ConstEntry();
      }
      
      // After a long or a double the slot index advances by 2. This works because an unstored
      // entry is reused and still holds type 6.
      if (DOUBLE == entry.type)
      {
        i++;
      }
    }
    
    in.readShort(); // access_flags
    i= in.readShort(); // this_class
    
    // this_class points to a CLASS entry whose index names the UTF slot holding the class name.
    i= getEntry(i).index; // this_class index (2 bytes)
    String tmpValue= new String(getEntry(i).stringValue);
    return tmpValue;
  }
}
