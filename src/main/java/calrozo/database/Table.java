package calrozo.database;

import calrozo.util.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/*
  A class for encapsulation the database objects persistent support.
  Note that the record stored MUST HAVE a primary key of String type.
  All records are serialized to the file.
  Memory complexities:
    N records stored in the hashtable.
    N records stored on the main file.
*/

public class Table {

    /**
     * Every byte of the file is XORed with KEY.charAt(offset % KEY.length()), where offset is the
     * byte's position in the file. The same bytes therefore encode differently at different
     * positions, and changing KEY makes existing files unreadable.
     */
    private static String KEY = 
		"HKJGBAXUREO7KJ_g\u00e7GopM)8gBt(_Bt-(rebLi6f4dJJ";

    protected Database database; // handle

    private String fileName;  // name of the persistent table file
    private Hashtable offsets; // bookeeping of record positions on the file
    private Hashtable records; // table holding all records

    /**
     * Each record on file is one flag byte ('T' valid, 'F' removed), then a 4-digit key length and
     * the key, then an 8-digit object length and the serialized object. Removed records are still
     * read, only to reach the next record.
     */
    protected Table(Database theDatabase, String theFileName) {
	database = theDatabase;
	fileName = new String(database.baseDir + "/" + theFileName + ".txt");
	offsets = new Hashtable();
	records = new Hashtable();
	// Any read failure ends the load silently and keeps the records read so far.
	RandomAccessFile file = null;
	try {
	    file = new RandomAccessFile(fileName, "rw");
	    // On reset the file is emptied and nothing is loaded.
	    if (database.reset) { // clear file in case of reset
		file.setLength(0);
	    } else { // load database
		while (file.getFilePointer() < file.length()) {
		    // The offset of the flag byte is kept, because removeRecord and updateRecord overwrite
		    // exactly that byte.
		    long offset = file.getFilePointer();
		    boolean valid = readValid(file);
		    String key = readKey(file);
		    Serializable record = readRecord(file);
		    if (valid && record != null) { // activate record
			records.put(Util.StringNew(key), record);
			offsets.put(Util.StringNew(key), new Long(offset));
		    }
		}
	    }
	    file.close();
	} catch (Exception e) {
	} finally {
	    closeFile(file);
	}
    }    
    
    // gets the record object identified by theKey.
    // throws: NotFoundException.
    public Serializable getRecord(String theKey) throws NotFoundException {
	// A null lookup means the key is absent, which is reported as NotFoundException.
	Serializable result = (Serializable)records.get(theKey);
	if (result == null) {
	    throw new NotFoundException();
	} else {
	    return result;
	}
    }

    // gets all record objects
    public Enumeration getRecords() {
	return records.elements();
    }

    // adds a a new record with theKey and theRecord
    // throws: AlreadyExistsException, IOException.
    protected void addRecord(String theKey, Serializable theRecord) 
		throws AlreadyExistsException, IOException {
	synchronized (this) {
	    if (records.get(theKey) != null) {
		throw new AlreadyExistsException();
	    }
	    // The maps are updated first and rolled back if the append fails, so after an IOException
	    // neither map holds theKey.
	    records.put(Util.StringNew(theKey), theRecord);
	    RandomAccessFile file = null;
	    try {
		file = new RandomAccessFile(fileName, "rw");
		// The record starts at the current end of file, so that length is its flag-byte offset.
		offsets.put(Util.StringNew(theKey), new Long(file.length()));
		file.seek(file.length());
		writeRecord(file, theKey, theRecord);
		file.close();
	    } catch (Exception e) {
		records.remove(theKey);
		offsets.remove(theKey);
		throw new IOException();
	    } finally {
		closeFile(file);
	    }
	}
	if (database.daemon == null) {
	    return;
	}
    }

    // gets all record keys.
    protected Enumeration getKeys() {
	return records.keys();
    }

    // rebuilds the database main file
    // throws: IOException.
    protected void rebuildFile() throws IOException {
	synchronized (this) {
	    // Writes every live record from offset 0 in hashtable order and stores each new offset.
	    // Removed records are not written again.
	    Enumeration enumeration = records.keys();
	    RandomAccessFile file = null;
	    try {
		file = new RandomAccessFile(fileName, "rw");
		while (enumeration.hasMoreElements()) {
		    String key = (String)enumeration.nextElement();
		    Serializable record = (Serializable)records.get(key);
		    offsets.put(Util.StringNew(key), new Long(file.getFilePointer()));
		    writeRecord(file, key, record);
		}
		file.setLength(file.getFilePointer());
		file.close();
	    } catch (Exception e) {
		throw new IOException();
	    } finally {
		closeFile(file);
	    }
	}
    }	

    // counts the records stored
    protected int recordCount() {
	return records.size();
    }

    // removes the record with record key (primary key).
    // throws: IOException, NotFoundException.
    protected void removeRecord(String theKey) 
		throws IOException, NotFoundException {
	synchronized (this) {
	    if (records.get(theKey) == null) {
		throw new NotFoundException();
	    }
	    RandomAccessFile file = null;
	    try {
		file = new RandomAccessFile(fileName, "rw");
		// Only the flag byte at the stored offset becomes 'F'. The record's bytes stay in the
		// file, so this never shrinks it.
		long offset = ((Long)offsets.get(theKey)).longValue();
		file.seek(offset);
		writeInvalid(file);
		file.close();
	    } catch (Exception e) {
		throw new IOException();
	    } finally {
		closeFile(file);
	    }
	    // The maps change only after the file write has succeeded.
	    records.remove(theKey);
	    offsets.remove(theKey);
	}
    }

    // reset the Table contents by clearing the bookeeping
    // structures and the database main file itself
    protected void reset() throws IOException {
	offsets.clear();
	records.clear();
	RandomAccessFile file = new RandomAccessFile(fileName, "rw");
	file.setLength(0);
	file.close();
    }

    // updates the table contents of record identified by theKey.
    // throws: IOException, NotFoundException.
    protected void updateRecord(String theKey, Serializable theRecord) 
		throws IOException, NotFoundException {
	synchronized (this) {
	    if (records.get(theKey) == null) {
		throw new NotFoundException();
	    }
	    // The new object replaces the cached one before the file is touched. An IOException leaves
	    // memory holding theRecord.
	    records.remove(theKey);
	    records.put(Util.StringNew(theKey), theRecord);
	    RandomAccessFile file = null;
	    try {
		file = new RandomAccessFile(fileName, "rw");
		long offset = ((Long)offsets.get(theKey)).longValue();
		// A full new copy is appended and the old copy is then marked removed, because the new
		// serialized size may differ from the old one.
		long newOffset = file.length();
		file.seek(newOffset);
		writeRecord(file, theKey, theRecord);
		file.seek(offset);
		writeInvalid(file);
		offsets.remove(theKey);
		offsets.put(Util.StringNew(theKey), new Long(newOffset));
		file.close();
	    } catch (Exception e) {
		throw new IOException();
	    } finally {
		closeFile(file);
	    }
	}
    }

    // removes a record just added whose links could not all be made, ignoring errors, so that
    // the LinkedRecordException that caused it is the one reported
    protected void undoAddRecord(String theKey) {
	try {
	    removeRecord(theKey);
	} catch (Exception e) {}
    }

    // closes the main file, ignoring errors on close
    private void closeFile(RandomAccessFile file) {
	if (file != null) {
	    try {
		file.close();
	    } catch (IOException e) {}
	}
    }

    // main file decode
    private byte[] decode(byte[] bytes, long offset) {
	// Start at the key position for this file offset and advance one per byte, wrapping. For
	// example, a byte at offset KEY.length() + 3 uses KEY.charAt(3). XOR is its own inverse, so
	// decode and encode are the same operation.
	int key = (int)(offset % KEY.length());
	for (int i = 0; i < bytes.length; i++) {
	    bytes[i] = (byte)(KEY.charAt(key) ^ bytes[i]);
	    key = (key + 1) % KEY.length();
	}
	return bytes;
    }

    // main file encode
    private byte[] encode(byte[] bytes, long offset) {
	// This must stay identical to decode, and offset must be the file position the bytes are
	// written at.
	int key = (int)(offset % KEY.length());
	for (int i = 0; i < bytes.length; i++) {
	    bytes[i] = (byte)(KEY.charAt(key) ^ bytes[i]);
	    key = (key + 1) % KEY.length();
	}
	return bytes;
    }

    // reads a char from the database main file
    private char readChar(RandomAccessFile file) throws IOException {
	// Only one byte is read, so only single-byte characters such as 'T' and 'F' round-trip.
	byte[] bytes = new byte[1]; // only one char
	long offset = file.getFilePointer();
	file.read(bytes);
	bytes = decode(bytes, offset);
	return (char)bytes[0];
    }
    
    // reads a key reference from the database main file
    // the key MUST be a String
    private String readKey(RandomAccessFile file) throws IOException {
	String result;
	try {
	    result = readString(file);
	} catch (Exception e) {
	    result = null;
	    throw new IOException();
	}
	return result;
    }

    // reads an object from the main database file
    private Serializable readObject(RandomAccessFile file) 
		throws IOException {
	// The length is 8 ASCII digits. Unparsable digits give length 0, whose empty stream fails to
	// deserialize and yields null.
	byte[] bytes = new byte[8];
	long offset = file.getFilePointer();
	file.read(bytes);
	bytes = decode(bytes, offset);
	String string = new String(bytes); // first read the length (8 digits)
	int length;
	try {
	    length = Integer.parseInt(string);
	} catch (Exception e) {
	    length = 0;
	}
	bytes = new byte[length];
	// Decoding continues from the position after the length field, matching how writeObject
	// encoded it.
	offset =  file.getFilePointer();
	file.read(bytes);
	bytes = decode(bytes, offset);
	Serializable result;
	try {
	    ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
	    ObjectInputStream ois = new ObjectInputStream(bais);
	    result = (Serializable)ois.readObject();
	    ois.close();
	    ois = null;
	    bais.close();
	    bais = null;
	} catch (Exception e) {
	    result = null;
	}
	return result;
    }

    // reads the object part of a record from the main database file
    private Serializable readRecord(RandomAccessFile file) throws IOException {
	Serializable result;
	try {
	    result = readObject(file);
	} catch (Exception e) {
	    result = null;
	    throw new IOException();
	}
	return result;
    }

    // reads a valid string form the main database file
    // note: in the main file all strings are stored as 
    // four digits of length plus the string.
    private String readString(RandomAccessFile file) throws IOException {
	// Four digits limit keys to 9999 bytes. A bad length gives 0 and an empty string.
	byte[] bytes = new byte[4];
	long offset = file.getFilePointer();
	file.read(bytes);
	bytes = decode(bytes, offset);
	String string = new String(bytes);  // read the length (4 digits)
	int length;
	try {
	    length = Integer.parseInt(string);
	} catch (Exception e) {
	    length = 0;
	}
	bytes = new byte[length];
	offset =  file.getFilePointer();
	file.read(bytes);
	bytes = decode(bytes, offset);
	return new String(bytes);
    }

    // reads valid field from the main database file
    private boolean readValid(RandomAccessFile file) throws IOException {
	try {
	    char value = readChar(file);
	    // Any flag other than 'T' counts as removed.
	    return (value == 'T');
	} catch (Exception e) {
	    throw new IOException();
	}
    }

    // invalidates (removes) a record in the main file of the database
    private void writeInvalid(RandomAccessFile file) throws IOException {
	writeChar(file, 'F');
    }

    // writes a record into the main database file.
    private void writeRecord(RandomAccessFile file, String theKey, 
		Serializable theRecord) throws IOException {
	writeChar(file, 'T'); // ALWAYS WRITES A VALID RECORD
	writeString(file, theKey);
	writeObject(file, theRecord);	
    }

    // writes a char into the main file of the database
    private void writeChar(RandomAccessFile file, char theChar) 
		throws IOException {
	file.write(encode(new String("" + theChar).getBytes(), 
			  file.getFilePointer()));
    }

    // writes an object field into the main file of the database.
    // note1: all objects are serialized to the file.
    // note2: the length is always the first 8 bytes of the field.
    private void writeObject(RandomAccessFile file, Serializable theObject) 
		throws IOException {
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	ObjectOutputStream oos = new ObjectOutputStream(baos);
	oos.writeObject(theObject);
	byte[] data = baos.toByteArray();
	oos.close();
	oos = null;
	baos.close();
	baos = null;
	// The length is zero-padded to 8 digits, so 1234 bytes becomes "00001234". The reader takes
	// exactly 8 digits, so serialized objects must stay below 100,000,000 bytes.
	String string = "" + data.length; 
	while (string.length() < 8) {
	    string = "0" + string;
	}
	file.write(encode(string.getBytes(),file.getFilePointer()));
	file.write(encode(data, file.getFilePointer())); 
    }

    // writes a String field into the main file of the database.
    // note: the length is always the first four bytes of the field.
    private void writeString(RandomAccessFile file, String theString) 
		throws IOException {
	byte[] bytes = theString.getBytes();
	// A key of 7 bytes gets the length "0007". Keys must stay below 10,000 bytes in the platform
	// charset.
	String string = "" + bytes.length; 
	while (string.length() < 4) {
	    string = "0" + string;
	}
	file.write(encode(string.getBytes(),file.getFilePointer()));
	file.write(encode(bytes, file.getFilePointer()));
    }

}
