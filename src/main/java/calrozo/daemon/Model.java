package calrozo.daemon;

import calrozo.Template;
import calrozo.network.Config;
import calrozo.util.Context;
import calrozo.util.Display;
import calrozo.util.Loader;
import calrozo.util.Util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class contains usefull informations about a model, useful to produce tasks.
 */
public class Model
{
	/**
	 * Owner of the model.
	 */
	protected String modelOwner;

	/**
	 * Name of the main class of the producers
	 */
	protected String pClassName;

	/**
	 * Copy of identifier
	 */
	protected String pIdentifier;

	/**
	 * Copy of mode
	 */
	protected byte pMode;

	/**
	 * Copy of original owner
	 */
	protected String pOwner;

	/**
	 * List of nodes producing the module, and number of tasks
	 * currently active producing the model
	 */
	protected Hashtable producers;

	/**
	 * Template of the model.
	 */
	protected Template template;

	/**
	 * List of classes of the producer
	 */
	private Vector classTable;

	/**
	 * Construct
	 * @param theTemplate a template to consume blocks
	 * @param theOwner start user
	 */
	private Model(Template theTemplate, String theOwner)
	{
		modelOwner = new String(theOwner);
		pClassName = "";
		classTable = new Vector();
		// Mode 5 is the initial value; only in this mode does loadProducerClasses log the loading.
		pMode = 5;
		pOwner = "";
		producers = new Hashtable();
		template = theTemplate;
	}

	/**
	 * Static constructor
	 * @param theTemplate a template to consume blocks
	 * @param theOwner start user
	 * @return new model instance
	 */
	protected static Model New(Template theTemplate, String theOwner)
	{
		int i=0;
		// Only OutOfMemoryError counts toward the limit: one garbage collection and a second try,
		// then fatal and null.
		while (i<2)
		{
			try {return new Model(theTemplate,theOwner);}
			catch (Exception err) {Display.fatal("Model.New",err);}
			catch (OutOfMemoryError err) {Util.garbageCollector("Model.New"); i++;}
			catch (Error err) {Display.fatal("Model.New",err);}
		}
		Display.fatal("Out of memory on Model.New");
		return null;
	}

	/**
	 * Add a resource class
	 * @param name name of resource
	 * @param data binary data
	 * @param isMain if main class
	 * @return true if the class was registered
	 */
	protected synchronized boolean addProducerClass(String name, byte[] data, boolean isMain)
	{
		// The class is registered with Context under pIdentifier before its name is recorded. If
		// registration fails, nothing is recorded.
		if (!Context.registerClass(pIdentifier,name,data)) return false;
		// A name already listed is not added twice.
		if (!classTable.contains(name) && !classTable.add(Util.StringNew(name))) return false;
		// The main class name is stored with '.' separators, the form used to load it by name.
		if (isMain) pClassName=Util.StringNew(name.replace('/','.'));
		return true;
	}

	/**
	 * Unregister the producer classes and clear the list.
	 */
	protected void deleteProducerClasses()
	{
		Enumeration list=classTable.elements();
		while (list.hasMoreElements()) Context.unregisterClass(pIdentifier, (String)list.nextElement());
		classTable.removeAllElements();
		pClassName="";
	}

	/**
	 * Get list of producer classes
	 * @return the enumeration
	 */
	protected Enumeration getProducerClassList()
	{
		return classTable.elements();
	}

	/**
	 * Get number of files in the model
	 * @return the counter
	 */
	protected int getProducerNbClass()
	{
		return classTable.size();
	}

	/**
	 * Load all the classes of the producers of the instance
	 * @param model template description directory
	 * @param classes list of class to load
	 * @return true if loaded properly
	 */
	protected boolean loadProducerClasses(String model, String[] classes)
	{
		// Empty list
		if (classes.length<=0) return false;
		// Load files
		byte[] data;
		if (pMode==5) Display.info("Loading classes for "+model+Config.getSep()+classes[0]);
		// The first entry of classes is treated as the main class.
		for (int i=0;i<classes.length;i++)
		{
			data=Loader.loadData(model,classes[i]);
			// Loading stops at the first failure and returns false; classes registered by earlier
			// iterations stay registered.
			if (data==null) return false;
			if (!addProducerClass(classes[i].replace('/','.'),data,i==0)) return false;
		}
		return true;
	}
}
