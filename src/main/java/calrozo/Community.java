package calrozo;

import calrozo.daemon.Call;
import calrozo.daemon.Component;
import calrozo.daemon.Program;
import calrozo.database.Database;
import calrozo.database.Node;
import calrozo.database.Padlock;
import calrozo.database.User;
import calrozo.network.Config;
import calrozo.network.Message;
import calrozo.util.Context;
import calrozo.util.InStream;
import calrozo.util.Loader;
import calrozo.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;

/**
 * This class provides methods to access a CalroZo Community
 *
 */
 
public final class Community extends calrozo.network.Receiver
{
	private class Instance
	{
		Program program;
		boolean[] received;
		volatile int toReceive;
		volatile boolean running, error;
		volatile String errorMsg;
		byte mode;
		Instance next;

		public void consumeBlock(int number, String value) throws Exception
		{
			try
			{
        program.setAccumulator(program.consumeBlock(number, Util.stringToSerializable(value)));
			}
			catch(Exception e)
			{
				unplug(program.getIdentifier());
				throw new Exception(program.getClass().getName() + " (consumeBlock): " + e);
			}
			catch(Error e)
			{
				unplug(program.getIdentifier());
				throw new Exception(program.getClass().getName() + " (consumeBlock): " + e);
			}
		}

		public void finalizeConsumer() throws Exception
		{
			try
			{
				program.setAccumulator(program.finalizeConsumer());
			}
			catch(Exception e)
			{
				throw new Exception(program.getClass().getName() + " (finalizeConsumer): " + e);
			}
			catch(Error e)
			{
				throw new Exception(program.getClass().getName() + " (finalizeConsumer): " + e);
			}
		}

		public boolean initializeConsumer(String theClassName, String[] args) throws Exception
		{
			try
			{
				Object obj = Class.forName(theClassName).newInstance();
				if(!(obj instanceof Component))
					throw new Exception(theClassName + " is not a Component");
				program = Program.New((Component)obj);
				program.setArgs(args);
				program.setTemplate( program.template() );
                                if(!program.checkArgs(args)) return false;
				toReceive = program.numberOfBlocks();
				program.setNumberOfBlocks(toReceive);
				program.buildPrecedence();
				if(! program.isAcyclic())
					throw new Exception("Precedence must be acyclic.");
				received = new boolean[toReceive];
				if(received == null)
					throw new Exception("Out of memory.");
				for(int i = 0; i < toReceive; i++)
					received[i] = false;
				if(program.isCentralized())
					mode = Mode.CENTRALIZED;
				else if(program.isConsumer())
					mode = Mode.CONSUMER;
				else if(program.isDistributed())
					mode = Mode.DISTRIBUTED;
				else if(program.isProducer())
					mode = Mode.PRODUCER;
				else if(program.isReceiver())
					mode = Mode.RECEIVER;
				else
					mode = Mode.SENDER;
				program.setAccumulator(program.initializeConsumer());
				return true;
			}
			catch(Exception e)
			{
				throw new Exception(theClassName + " (initializeConsumer): "  + e);
			}
			catch(Error e)
			{
				throw new Exception(theClassName + " (initializeConsumer): "  + e);
			}
		}
	}

	private boolean connected = false;
	private String hostname;
	private Instance instList = null;

	/**
	 * Constructor
	 */

	public Community() throws Exception
	{
		this(8087, 8089);
	}

	/**
	 * Constructor
	 * @param sPort Port number on which is listenning daemon server
	 * @param lPort Port number used to receive asynchron messages from daemon server
	 */

	public Community(int sPort, int lPort) throws Exception
	{
		super(lPort);
		Context.setBaseHome(Config.getHome(sPort));
		hostname = new String(Config.getAddress() + ":" + sPort);
		connected = true;
	}

	/**
	 * Add a component to the community, from the name of its template class.
	 * @param className the name of the template class
	 */

	public String declare(String className) throws Exception
	{
		Object obj = Class.forName(className).newInstance();
		if(!(obj instanceof Template))
			throw new Exception(className + " is not a Template");
		Template template = (Template)obj;
		return declare(template.getBaseName(), template.getMinBlocks(), template.getMaxBlocks(), template.getNbArgs(), template.isStatic());	
	}

	/**
	 * Add a component to the community. A component is defined by a <strong>template</strong>. It contains
	 * non-specific information to the component (how many block can be processed, required number of parameters, ...)
	 * @param template the template of the component
	 */

	public String declare(Template template) throws Exception
	{
		return declare(template.getBaseName(), template.getMinBlocks(), template.getMaxBlocks(), template.getNbArgs(), template.isStatic());	
	}

	/*
	 * @see #declare(calrozo.Template)
	 */

	public String declare(String publicName, int minBlocks, int maxBlocks, int nbArgs, boolean isStatic) throws Exception
	{
		if(!connected)
			throw new Exception("Not connected.");
		try
		{	
			return Call.addTemplate(hostname, publicName, minBlocks, maxBlocks, nbArgs, isStatic);
		}
		catch(Exception e)
		{
			throw new Exception(e.getMessage());
		}
	}


	/**
	 * Get resulting blocks of an instance (if the component is a <strong>producer</strong>)
	 * @param iid the instance identifier, as return by the <strong>plug</strong> method
	 * @return the array of resulting blocks
	 */
	 
 	public Serializable[] getBlocks(String iid) throws Exception
	{
		InStream in;
		if(!connected)
			throw new Exception("Not connected.");
		try
		{
			Call.permission(hostname, iid);
		}
		catch(Exception e)
		{
			throw new Exception(e.getMessage());
		}
		try
		{
			File file = Context.getBlocksFile(iid);
			if(!file.exists())
				throw new Exception("No result available for " + iid + ".");
			in = InStream.New(new FileInputStream(file));
			if(!in.waitMessage(1000))
			{
				in.close();
				throw new Exception("Bad application format.");
			}
			if(!in.getType().equals("application"))
			{	
				in.close();
				throw new Exception("Bad application format.");
			}
			String mainClass = Util.StringNew(in.getString());
			String[] args = Util.StringArrayNew(in.getInt());
			for(int i = 0; i < args.length; i++)
				args[i] = Util.StringNew(in.getString());
		          int blocksNumber = in.getInt();
			Object obj = Class.forName(mainClass).newInstance();
			Program prog = Program.New((Component)obj);
			prog.setArgs(args);
			prog.setNumberOfBlocks(blocksNumber);
			prog.initializeConsumer();
			Serializable[] result = new Serializable[(int)blocksNumber];
			while(in.waitMessage())
			{
				if(!in.getType().equals("block"))
				{
					in.close();
					throw new Exception("Bad block format");
				}
				result[in.getInt()] = in.getStringObject();
			}
			in.close();
			return result;
		}
		catch(Error e)
		{
			throw new Exception("Error reading result file", e);
		}
	}

	/**
	 * Get the identifier of the community
	 */

	public String getDomain()
	{
		return new String("Grid5K");
	}

	/**
	 * retrieve information about component instances running on the community
	 */

	public InstanceInfo[] getInstances(boolean askTask) throws Exception
	{
		if(!connected)
			throw new Exception("Not connected.");
		try
		{
			return Call.listInstances(hostname, askTask);
		}
		catch(Exception e)
		{
			throw new Exception(e.getMessage());	
		}
	}

	/**
	 * retrieve the list of nodes of the community
	 */

	public String[] getNodes() throws Exception
	{
		if(!connected)
			throw new Exception("Not connected.");
		try
		{
			return Call.listNodes(hostname);
		}
		catch(Exception e)
		{
			throw new Exception(e.getMessage());	
		}
	}

	/**
	 * Get the owner identifier of a component instance
	 */


	public String getOwner(String iid) throws Exception
	{
		String record = Call.getRecord(hostname, "padlock", Padlock.code(iid, getDomain()));
		try
		{
			Padlock p = (Padlock)Database.scanDatabase(record).elementAt(0);
			return p.owner;
		}
		catch(Exception e)
		{
			throw new Exception("Broken message.");
		}
	}

	/**
	 * Get the priority of a instance of component
	 * @param identifier the instance identifier, as return by the <strong>plug</strong> method
	 * @return the priority of the component
	 */

	public int getPriority(String identifier) throws Exception
	{
		if(!connected)
			throw new Exception("Not connected.");
		try
		{
			return Call.getPriority(hostname, identifier);
		}
		catch(Exception e)
		{
			throw new Exception(e.getMessage());	
		}
	}

	/**
	 * retrieve informations about producer instances running on the community
	 */

	public ProducerInfo[] getProducers() throws Exception
	{
		if(!connected)
			throw new Exception("Not connected.");
		try
		{
			return Call.listProducers(hostname);
		}
		catch(Exception e)
		{
			throw new Exception(e.getMessage());	
		}
	}

	/**
	 * get the result of a component instance if any, and clear the instance.
	 * @param identifier the instance identifier, as return by the <strong>plug</strong> method
	 * @return the result, same as if you sent a <strong>result</strong> object
	 */

	public Serializable getResult(String identifier) throws Exception
	{
		return getResult(identifier, false);
	}

	/**
	 * get the result of a component instance if any.
	 * @param iid the instance identifier, as return by the <strong>plug</strong> method
	 * @param keep indicates if the instance keeps on the daemon server (blocks and messages)
	 * @return the result, same as if you sent a <strong>result</strong> object
	 */

	public Serializable getResult(String iid, boolean keep) throws Exception
	{
		if(!connected)
			throw new Exception("Not connected.");
		try
		{
			Call.permission(hostname, iid);
		}
		catch(Exception e)
		{
			throw new Exception(e.getMessage());
		}
		Instance instance = getInstance(iid);
		if(instance == null)
		{
			try
			{
				File file = Context.getBlocksFile(iid);
				if(!file.exists())
					throw new Exception("No result available for " + iid + ".");
				InStream in = InStream.New(new FileInputStream(file));
				if(!in.waitMessage(1000))
				{
					in.close();
					throw new Exception("Bad application format.");
				}
				if(!in.getType().equals("application"))
				{	
					in.close();
					throw new Exception("Bad application format.");
				}
				String mainClass = Util.StringNew(in.getString());
		    String[] args = Util.StringArrayNew(in.getInt());
		    for(int i = 0; i < args.length; i++)
					args[i] = Util.StringNew(in.getString());
		    int blocksNumber = in.getInt();
		    in.close();
				Object obj = Class.forName(mainClass).newInstance();
				Program prog = Program.New((Component)obj);
				prog.setArgs(args);
				prog.setNumberOfBlocks(blocksNumber);
				prog.initializeConsumer();
			}
			catch(Error e)
			{
				throw new Exception("Error reading result file", e);
			}
		}
		else if(!instance.program.isDistributed())
			throw new Exception("Not a distributed component.");
		File file = Context.getResultFile(iid);
		if(!file.exists())
			throw new Exception("No result available.");
		try
		{
			InStream in = InStream.New( new FileInputStream( file ) );
			if(!in.waitMessage(1000))
			{
				in.close();
				throw new Exception("Bad result format.");
			}
			if(!in.getType().equals("result"))
			{	
				in.close();
				throw new Exception("Bad result format.");
			}
			Serializable result = in.getStringObject();
			in.close();
			if(!keep)
			{
				Context.deleteInstance(iid);
			}
			if(instance != null)
			{
				instance.program.setAccumulator( result );
				instance.running = false;
			}
			return result;
		}
		catch(Error e)
		{
			throw new Exception("Error reading result file", e);
		}
	}

	/**
	 * get the result of a component instance as a String, and clear the instance.
	 * @param identifier the instance identifier, as return by the <strong>plug</strong> method
	 * @return the result, as String
	 */

	public String getStringResult(String identifier) throws Exception
	{
		return getStringResult(identifier, false);
	}

	/**
	 * get the result of a component instance as a String.
	 * @param iid the instance identifier, as return by the <strong>plug</strong> method
	 * @param keep indicates if the instance keeps on the daemon server (blocks and messages)
	 * @return the result, as String
	 */


	public String getStringResult(String iid, boolean keep) throws Exception
	{
		if(!connected)
			throw new Exception("Not connected.");
		try
		{
			return Call.getStringResult(hostname, iid, keep);
		}
		catch(Exception e)
		{
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * retrieve system information from the daemon server
	 */


	public SystemInfo getSystemInformations() throws Exception
	{
		if(!connected)
			throw new Exception("Not connected.");
		try
		{
			return Call.systemInformations(hostname);
		}
		catch(Exception e)
		{
			throw new Exception(e.getMessage());	
		}
	}

	/**
	 * retrieve the list of all components declared on the community
	 */

	public TemplateInfo[] getTemplates() throws Exception
	{
		if(!connected)
			throw new Exception("Not connected.");
		try
		{
			return Call.listTemplates(hostname);
		}
		catch(Exception e)
		{
			throw new Exception(e.getMessage());	
		}
	}

	/**
	 * Get the instance usage along time (plug/unplug/suspend/resume) for an user and for a specific component
	 * @param userName the registered name user
	 * @param application the name of the application (component)
	 */

	public UsageInfo[] getUsages(String userName, String application) throws Exception
	{
		if( !connected) throw new Exception("Not connected.");

		try
		{
			return Call.getUsages(hostname, userName, application);
		}
		catch(Exception e)
		{
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Enquire the instance property, to know if it is open to the public
	 * @param iid the instance identifier, as return by the <strong>plug</strong> method
	 */


  public boolean isPublic(String iid) throws Exception
  {
    String record = Call.getRecord(hostname, "padlock", Padlock.code(iid, getDomain()));
    try
    {
      Padlock p = (Padlock)Database.scanDatabase(record).elementAt(0);
      return p.isPublic;
    }
    catch(Exception e)
    {
      throw new Exception("Broken message.");
    }
  }

	/**
	 * Get the mode of a component instance (produce, consume, ...)
	 * @param identifier the instance identifier, as return by the <strong>plug</strong> method
	 * @return the mode (see Mode class):
	 * <ul>
	 * <li> DISTRIBUTED: plug/getResult </li>
	 * <li> PRODUCER: plug/getBlocks/unplug </li>
	 * <li> CONSUMER: plug/unplug </li>
	 * <li> CENTRALIZED: plug/unplug </li>
	 * <li> SENDER: plug/unplug </li>
	 * <li> RECEIVER: plug/unplug </li>
	 * </ul>
	 */


	public byte mode(String identifier) throws Exception
	{
		if(!connected)
			throw new Exception("Not connected.");
		Instance instance = getInstance(identifier);
		if(instance == null) 
			throw new Exception("Not an internal instance");
		return instance.mode;
	}

	/**
	 * Get the number of blocks of a component instance (as given by the user when is plugged in the community, or as 
	 * defined by its template.
	 * @param identifier the instance identifier, as return by the <strong>plug</strong> method
	 * @return the number of blocks
	 * @see #mode
	 */

	public int nbBlocks(String identifier) throws Exception
	{
		if(!connected) throw new Exception("Not connected.");
		Instance instance = getInstance(identifier);
		if(instance == null)
			throw new Exception("Not an internal instance");
		return instance.program.getNumberOfBlocks();
	}

	/**
	 * Declare a file under the given base name and plug a file sender for it.
	 */

	public String plug(String fileName, String baseName) throws Exception
	{
		String publicName = declare(baseName, 1, 1, 0, true);
		String[] args = new String[2];
		args[0] = new String(System.getProperty("user.dir") + Config.getSep() + fileName);
		args[1] = new String(baseName);
		plug("calrozo.util.FileSender", args, Config.getCalrozoHome());
		return publicName;
	}

	/**
	 * Run a component in the community. You need to pass the famous "main-like" method (String[]) within a collection of string
	 * The name of the class is the name of component's it belongs to.
	 * @param className the name of the class of the component
	 * @param args the array of parameters
	 * @return the instance identifier
	 */

	public String plug(String className, String[] args) throws Exception
	{
		return plug(className, args, Loader.getDirectory(className));
	}

	/**
	 * Run a component in the community through a delegated plug.
	 */

	public void plugDelegated(String className, String[] args, int localPort) throws Exception
	{
		if(!connected)
			throw new Exception("Not connected.");
		try
		{
			Call.plugDelegated(hostname, Loader.getDirectory(className), className, args, localPort);
		}
		catch(Exception e)
		{
			throw new Exception(e.getMessage());	
		}
	}

	/**
	 * Resume a suspended component instance.
	 * @param identifier the instance identifier, as return by the <strong>plug</strong> method
	 */

	public void resume(String identifier) throws Exception
	{
		if(!connected)
			throw new Exception("Not connected.");
		try
		{
			Call.resume(hostname, identifier);
			Instance instance = getInstance(identifier);
			if(instance != null)
				instance.running = true;
		}
		catch(Exception e)
		{
			throw new Exception(e.getMessage());	
		}
	}

	/**
	 * Set the owner of a component instance.
	 * @param iid the instance identifier, as return by the <strong>plug</strong> method
	 * @param ownerCode the identifier of the owner
	 * @see #getOwner
	 */

	public void setOwner(String iid, String ownerCode) throws Exception
	{
		String record = Call.getRecord(hostname, "padlock", Padlock.code(iid, getDomain()));
		try
		{
			Padlock p = (Padlock)Database.scanDatabase(record).elementAt(0);
			if(p.owner.equals(ownerCode))
				return;
			p.owner = ownerCode;
			record = p.toString();
		}
		catch(Exception e)
		{
			throw new Exception("Broken message.");
		}
		Call.updPadlock(hostname, record);
	}

	/**
	 * Set the owner of a component instance, by its username, node and community domain.
	 * @param iid the instance identifier, as return by the <strong>plug</strong> method
	 * @param ownerName the character string identifier of the owner
	 * @param nodeName the character string identifier of the node
	 * @param domainName the character string identifier of the domain of the community
	 * @see #getOwner
	 * @see #setOwner(String, String)
	 */

	public void setOwner(String iid, String ownerName, String nodeName, String domainName) throws Exception
	{
		setOwner(iid, User.code(ownerName, Node.code(nodeName, domainName)));
	}

	/**
	 * Setting the priority of a component.
	 * @param identifier the instance identifier, as return by the <strong>plug</strong> method
	 * @param priority used to set the priority of a component
	 */
	 
	public void setPriority(String identifier, int priority) throws Exception
	{
		if(!connected)
			throw new Exception("Not connected.");
		try
		{
			Call.updPriority(hostname, identifier, priority);
		}
		catch(Exception e)
		{
			throw new Exception(e.getMessage());	
		}
	}

	/**
	 * Set the property of an component instance, to make it acceptable by the public
	 * @param iid the instance identifier, as return by the <strong>plug</strong> method
	 * @param isPublic property of the instance
	 */

	public void setPublic(String iid, boolean isPublic) throws Exception
	{
		String record = Call.getRecord(hostname, "padlock", Padlock.code(iid, getDomain()));
		try
		{
			Padlock p = (Padlock)Database.scanDatabase(record).elementAt(0);
			if(p.isPublic == isPublic)
				return;
			p.isPublic = isPublic;
			record = p.toString();
		}
		catch( Exception e ) {
			throw new Exception("Broken message.");
		}
		Call.updPadlock(hostname, record);
	}

	/**
	 * Disconnects the community without removing the running instances.
	 */

	public void shutdown()
	{
		if(!connected) return;
		super.shutdown();
		connected = false;
	}

	/**
	 * Suspend the execution of a component instance. It can be resumed with <strong>resume</strong>.
	 * @param identifier the instance identifier, as return by the <strong>plug</strong> method
	 * @see #resume
	 */


	public void suspend(String identifier) throws Exception
	{
		if(!connected)
			throw new Exception("Not connected.");
		try
		{
			Call.suspend(hostname, identifier);
			Instance instance = getInstance(identifier);
			if(instance != null)
				instance.running = false;
		}
		catch(Exception e)
		{
			throw new Exception(e.getMessage());	
		}
	}

	/**
	 * Remove a declared component from the community.
	 */

	public void undeclare(String publicName) throws Exception
	{
		if(!connected)
			throw new Exception("Not connected.");
		try
		{
			Call.delTemplate(hostname, publicName);
		}
		catch(Exception e)
		{
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Unplug a component instance from the community.
	 * @param identifier the instance identifier, as return by the <strong>plug</strong> method
	 */

	public void unplug(String identifier) throws Exception
	{
		if(!connected)
			throw new Exception("Not connected.");
		try
		{
			Call.unplug(hostname, identifier);
			Instance instance = getInstance(identifier);
			if(instance != null)
				instance.running = false;
		}
		catch(Exception e)
		{
			throw new Exception(e.getMessage());	
		}
	}

	/**
	 * Wait until the end of an instance (producer, distributed, ...). This is a blocking function.
	 * @param identifier the instance identifier, as return by the <strong>plug</strong> method
	 */

	public void wait(String identifier) throws Exception
	{
		if(!connected)
			throw new Exception("Not connected.");
		Instance instance = getInstance(identifier);
		if(instance == null)
			throw new Exception("Not an internal instance.");
		if(instance.program.isDistributed())
		{
			File file = Context.getResultFile(identifier);
			while(!file.exists() && !instance.error)
				Util.sleep(500);
			if(instance.error)
				throw new Exception(instance.errorMsg);
		}
		else
		{
			while(instance.toReceive > 0 && instance.running)
				Util.sleep(500);
			if(instance.error)
				throw new Exception(instance.errorMsg);
		}	
	}

	/**
	 * Run a component application and wait it to be completed. This method is a blocking function
	 * and raises an exception whether the application fails to execute.
	 * @param className the name of the class of the component
	 * @param args the array of parameters
	 * @see #plug(java.lang.String, java.lang.String[])
	 */


	public void wait(String className, String[] args) throws Exception
	{
		String identifier = plug(className, args);
		wait(identifier);
	}

	protected void connectionLost(String remoteHost)
	{
		if(remoteHost == null) return;
	}

	protected void processMessage(String remoteHost, Message message)
	{
		if(remoteHost == null) return;
		int type = message.msgType();
		String iid;
		Instance inst = null;
		try
		{
			switch(type)
			{
			      case 312:
				iid = message.getString();
				inst = getInstance(iid);
				if(inst != null)
				{
					inst.running = false;
					inst.error = true;
					inst.errorMsg = message.getString();
					inst.program.instanceAborted( inst.errorMsg );
				}
				break;
		        case 314:
				iid = message.getString();
		          	int numTask = message.getInt();
				inst = getInstance(iid);
				if(inst == null)
				{
					if(instList == null)
						throw new Exception();
					if(instList.program.getIdentifier() != null)
						throw new Exception();
					inst = instList;
				}
				if(!inst.received[(int)numTask])
				{
					inst.received[(int)numTask] = true;
					inst.consumeBlock( numTask, message.getString() );
					if(inst.toReceive == 1)
					{
				 		inst.finalizeConsumer();
						inst.running = false;
					}
					inst.toReceive--;
				}
				break;
			}
		}
		catch(Exception e)
		{
			if(inst != null && !inst.error)
			{
				inst.errorMsg = e.getMessage();
				inst.error = true;
				inst.running = false;
			}
		}
	}

	private Instance getInstance(String identifier)
	{
		synchronized(this)
		{
			Instance instance = instList;
			while(instance != null)
			{
				if(instance.program.getIdentifier() != null && instance.program.getIdentifier().equals(identifier))
					break;
				instance = instance.next;
			}
			return instance;
		}
	}

	private Instance newInstance() throws Exception
	{
		Instance instance = new Instance();
		if(instance == null)
			throw new Exception("Out of memory.");
		synchronized(this)
		{
			instance.next = instList;
			instList = instance;
		}
		instance.running = false;
		instance.error = false;
		instance.errorMsg = null;
		return instance;
	}

	private synchronized void removeInstance(Instance target)
	{
		if(instList == target)
		{
			instList = target.next;
			return;
		}
		Instance instance = instList;
		while(instance != null && instance.next != target)
			instance = instance.next;
		if(instance != null)
			instance.next = target.next;
	}

	private synchronized String plug(String className, String[] args, String directory) throws Exception
	{
		if(!connected)
			throw new Exception("Not connected.");
		Instance instance = null;
		boolean plugged = false;
		try
		{
			instance = newInstance();
                        if(!instance.initializeConsumer(className, args))
			   	 throw new Exception("Incompatible parameters.");
                        if( (instance.mode == 7 || instance.mode == 3 || instance.mode == 6) && instance.program.getNumberOfBlocks() <= 0)
			   	 throw new Exception("Invalid blocks number (" + instance.program.getNumberOfBlocks() + ").");
			instance.program.setIdentifier( Call.plug(hostname, instance.program.getTemplate().getPublicName(), instance.mode, directory, className, instance.program.getNumberOfBlocks(), args) );
			plugged = true;
			instance.running = true;
			instance.program.instanceLaunched();
			if(instance.error)
				throw new Exception(instance.errorMsg);
			return instance.program.getIdentifier();
		}
		catch(ClassNotFoundException e)
		{
			throw new Exception("Class " + className + " not found.");
		}
		catch(InstantiationException e)
		{
			throw new Exception("Error instantiating class " + className + ".");
		}
		catch(IllegalAccessException e)
		{
			throw new Exception("Illegal access on class" + className + ".");
		}
		catch(Error e)
		{
			throw new Exception("Error running instance: " + e);
		}
		finally
		{
			if(instance != null && !plugged)
				removeInstance(instance);
		}
	}
}
