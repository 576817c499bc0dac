package calrozo.daemon;

import calrozo.Block;
import calrozo.IllegalCallException;
import calrozo.InvalidBlockNumberException;
import calrozo.InvalidParameterException;
import calrozo.NoSenderException;
import calrozo.SharedObject;
import calrozo.Template;
import calrozo.UnknownSegmentException;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <code><b>Component</b></code> is the abstract root class of all Calrozo
 * applications.
 * <p>
 * Application programmer must implement four primary methods (<code><b>produceBlock</b></code>,
 * <code><b>consumeBlock</b></code>, <code><b>isReceiver</b></code>, <code><b>isSender</b></code>).
 * It is possible to produce blocks without or with (<code><b>requiredBlocks</b></code>) other
 * blocks needed.
 * <p>
 * Application programmer must provide two tests (<code><b>checkArgs</b></code>,
 * <code><b>isCentralized</b></code>) and four informations (<code><b>template</b></code>,
 * <code><b>numberOfBlocks</b></code>, <code><b>isProducer</b></code>,
 * <code><b>isConsumer</b></code>) describing the task to be executed.
 *
 * This abstract class cannot be instantiated directly.
 *
 */

public abstract class Component
	{

	////////////////////////////////////////////////////////////////////////////
	////                         private variables                          ////
	////////////////////////////////////////////////////////////////////////////

	private Serializable accumulator=null;
	private String[] args=new String[0];
	/**
	 * blockRequired and blockResult stay null until buildPrecedence sizes them to nbBlocks.
	 */
	private boolean[] blockRequired;
	private Serializable[] blockResult;
	/**
	 * Maps a Block of (name_argCount, index) to a received value or a marker string. It is read
	 * and written only under its own lock.
	 */
	private Hashtable externalBlocks=new Hashtable();
	private String identifier=null;
	/**
	 * Set by setInNode. Until then, every public request method throws IllegalCallException.
	 */
	private boolean inNode=false;
	/**
	 * Next sequence number for critical. It is read and advanced only under the waitingSections
	 * lock.
	 */
	private int lastSection=0;
	private int nbBlocks=0;
	/**
	 * Null until buildPrecedence runs. After that, predecessor[i] lists the blocks that block i
	 * needs, and is empty when there are none.
	 */
	private int[][] predecessor=null;
	/**
	 * Maps a section name to the holder thread id. It is guarded by its own lock.
	 */
	private Hashtable runningSections;
	private SBProgram sbProgram;
        private SharedObject[] sharedValue;  
	private Template template;
	/**
	 * Maps a critical sequence number to its grant flag. It is guarded by its own lock.
	 */
	private Hashtable waitingSections;

	////////////////////////////////////////////////////////////////////////////
	////                         constructor                                ////
	////////////////////////////////////////////////////////////////////////////

	/**
	This constructor can only be called by its derivatives.
	*/
	public Component()
		{
		blockRequired=null;
		blockResult=null;
		runningSections=new Hashtable();
                sharedValue=null;
		template=null;
		waitingSections=new Hashtable();
		}

	////////////////////////////////////////////////////////////////////////////
	////                         public methods                             ////
	////////////////////////////////////////////////////////////////////////////

	/**
	Broadcast broadcasts the object <code>theMessage</code> to all the running
	applications.

	<code>theMessage</code> is the object to send. It must implement the
	<code><b>java.io.Serializable</b></code> interface.

	@param	theMessage  <code><b>java.io.Serializable</b></code>, object sent.

	@exception		IllegalCallException
		broadcast used outside of a node.
	*/
	public final void broadcast(Serializable theMessage)
		throws IllegalCallException
		{
		// check
		if(!inNode) throw new IllegalCallException();

		// send request
		sbProgram.sendBroadcast(theMessage);
		}

	/**
	Critical starts a critical section called <code>theSection</code>.
	
	Critical waits until the entry into the section has been granted.

	<code>theSection</code> is the name of the critical section. All the
	threads with the same name are mutually exclusive.

	@param	theSection  <code><b>String</b></code> name of the critical section.

	@exception		IllegalCallException
		critical used outside of a node.
	*/
	public final void critical(String theSection) throws IllegalCallException
		{
		boolean	valid=false;
		int     sequence;
		Integer key;

		// check
		if(!inNode) throw new IllegalCallException();

		// send request
		synchronized(waitingSections)
			{
			// The counter is advanced under the waitingSections lock so concurrent callers get
			// distinct sequence numbers. The entry starts at false, and only startCritical sets it
			// to true.
			sequence=lastSection++;
			key=new Integer(sequence);
			waitingSections.put(key,new Boolean(false));
			}
		// The request is sent only after the false entry is stored. If startCritical had already
		// put true for this sequence, putting false afterwards would overwrite the grant.
		sbProgram.sendEnterCritical(theSection,sequence);
                // wait for authorization
                while(!valid)
                	{
                	// sleep
                	sleep(1000);
			// request state
			synchronized(waitingSections)
				{
        	        	// A missing entry makes get return null and the unboxing throw. That case
        	        	// is read as not yet granted. Since the sleep comes first, entry takes at
        	        	// least one second.
        	        	try
					{
					valid=((Boolean)waitingSections.get(key)).booleanValue();
					}
             	                catch(Exception theException)
					{
					valid=false;
					}
                                }
			}
		synchronized(waitingSections)
			{
			// The grant entry is dropped once seen, so waitingSections holds only requests still
			// pending.
			waitingSections.remove(key);
			}

		// keep section
		synchronized(runningSections)
			{
			// Records the holder thread so release and releaseThread can tell that the section is
			// held. A second critical on the same name replaces the recorded thread.
			runningSections.put(new String(theSection),new Long(Program.getThreadId()));
			}
                }
        
	/**
	defineBlocks defines the blocks from <code>theStartBlock</code> to
	<code>theEndBlock</code> with value <code>theValue</code>.

	<code>theStartBlock</code> is the first block to be defined.
	<code>theEndBlock</code> is the last block to be defined.
	<code>theValue</code> is the value of the block(s). It must implement the
	<code><b>java.io.Serializable</b></code> interface.

	DefineBlocks asks calrozo to build (a set of) block(s) without producing
	it by a call of the produceBlock command.

	@param	theStartBlock  <code><b>int</b></code> first block to define.
	@param	theEndBlock    <code><b>int</b></code> last block to define.
	@param	theValue       <code><b>java.io.Serializable</b></code> value of 
                               blocks.

	@exception		IllegalCallException
		defineBlocks used outside of a node.
	*/
	public final void defineBlocks(int theStartBlock,int theEndBlock, Serializable theValue)
		throws IllegalCallException
		{
		// check
		if(!inNode) throw new IllegalCallException();

		// send request
		sbProgram.sendMultiBlocks(theStartBlock,theEndBlock,theValue);
		}

	/**
	getAccumulator return the result of a consumer.
	
	Each consumer of a task has its own accumulator and calls the
	<code><b>initializeConsumer</b></code> and the <code><b>consumeBlock</b></code>
	functions. It also creates the result accumulator and call the
        <code><b>finalizeConsumer</b></code> function, thus preparing the result of
	its consumption.

	@return         Return the accumulator,  <code><b>java.io.Serializable</b></code>
    
	*/
	public final Serializable getAccumulator()
		{
		return accumulator;
		}
                
        /**
        getArgs returns the command line arguments of the program.
        
        @return         <code><b>String[]</b></code> arguments.
        */
	public final String[] getArgs()
		{
		return args;
		}
                
        /**
        getBlock returns the value of the block <code>theBlock</code> of the task
        <code>theValue</code>.

        This command is used to obtain blocks from other nodes. A block already
        known locally is returned at once; otherwise it is requested and getBlock
        polls until its value is known.

        @param  theValue  <code><b>String</b></code> name of the task.
        @param  theBlock  <code><b>int</b></code> index of the block of the task  to
                fetch.

        @exception              InvalidBlockNumberException
                The number of the block asked is not valid.

        @exception              NoSenderException
                There is no sender for the value of the block.

        @exception              UnknownSegmentException
                The task <code>theValue</code> is unknown.

        @exception              IllegalCallException
                Get block has been called outside of a node.

        @return                 <code><b>java.io.Serializable</b></code> value of the block.
        */
	public final Serializable getBlock(String theValue,int theBlock)
		throws NoSenderException,InvalidBlockNumberException,UnknownSegmentException,
	               IllegalCallException
		{
		// check
		if(!inNode) throw new IllegalCallException();

		// get block
		try
			{
			return getBlock(theValue,theBlock,null,false);
			}
		catch(InvalidParameterException theException)
			{
			// InvalidParameterException is turned into null because this overload passes no
			// arguments. An "InvalidParameter!!!" entry for the key still ends here.
			return null;
			}
		}
                
        /**
        getBlock returns the value of the block <code>theBlock</code> of the task
        <code>theValue</code> with the arguments <code>theVersion</code>.
        
        This command is used to get blocks from distant nodes. A block already
        known locally is returned at once; otherwise it is requested and getBlock
        polls until its value is known.

        @param  theValue  <code><b>String</b></code> name of the task.
        @param  theBlock  <code><b>int</b></code> index of the block of the task to fetch.
        @param  theVersion  <code><b>String[]</b></code> arguments of the task.

        @exception      InvalidBlockNumberException
                The number of the block asked is not valid.

        @exception      InvalidParameterException
                The arguments are not valid.

        @exception      NoSenderException
                There is no sender for the value of the block.

        @exception      UnknownSegmentException
                The task <code>theValue</code> is unknown.

        @exception      IllegalCallException
                GetBlock has been called outside of a node.

        @return         <code><b>java.io.Serializable</b></code> value of the block <code>theBlock</code> of 
                task <code>theValue</code>.
        */
	public final Serializable getBlock(String theValue,int theBlock,
		String[] theVersion)
		throws InvalidBlockNumberException,InvalidParameterException,
		NoSenderException,UnknownSegmentException,IllegalCallException
		{
		// check
		if(!inNode) throw new IllegalCallException();

		return getBlock(theValue, theBlock, theVersion, false);
		}

        /**
        getIdentifier returns the identifier of the running application.
        
        This method can be called by any type of Calrozo application.
         
        You should use it when you need to identify the application.
        
        @return         <code><b>String</b></code> application identifier.
        */
        public final String getIdentifier()
                {
                // Throws NullPointerException if setIdentifier has not run.
                return new String(identifier);
                }
                
        /**
        getNumberOfBlocks returns the number of blocks defined in the running
        application.
        
        This method can be called by any type of Calrozo application.
         
        You should use it when you need to get the number of blocks.
        
        @return         <code><b>int</b></code>
                        number of blocks defined in the application.
        */
        public final int getNumberOfBlocks()
                {
                return nbBlocks;
                }
                
        /*
        getSharedObject returns the global object that have named <code>valueName</code>.
        
        Use this method when you have defined the <code><b>sharedMemory</b></code>
        method in your program.
        
        @param  valueName           <code><b>String</b></code>
                                    it the name of global object you want to get.
        
        @exception                  IllegalCallException
                                    getSharedObject used outside of a node.
                  
        @return                     <code><b>Serializable</b></code>
                                    the global object <code>valueName</code>,
                                    or <code>null</code> if it is unknown.
        */
	public final Serializable getSharedObject(String valueName) 
		throws IllegalCallException
		{
		int i;

		// check
		if(!inNode) throw new IllegalCallException();

		// search parameter value
		if(sharedValue==null) return null;
		// The first object with a matching name wins. The result is null when no shared objects
		// are declared or the name is unknown.
		for(i=0;i<sharedValue.length;i++)
			if(sharedValue[i].getName().equals(valueName))
				return sharedValue[i].getValue();

                return null;
                }
                
        /**
        getTemplate returns the template matching the type of running application.
        
        @return         <code><b>Template</b></code> template of the application.
        */
	public final Template getTemplate()
		{
		return template;
		}

        /**
        release releases the section called <code>theSection</code>.
        
        The release is sent only if the section is held.
        
        @param  theSection <code><b>String</b></code> name of the section to release

        @exception		IllegalCallException
                release used outside of a node.
        */
	public final void release(String theSection) throws IllegalCallException
		{
		boolean	valid=false;

		// check
		if(!inNode) throw new IllegalCallException();

		// exit section
		synchronized(runningSections)
			{
	                // A section that is not recorded makes get return null and the unboxing throw.
	                // That counts as not held, so no release is sent. A recorded id counts only if
	                // it is greater than zero.
	                try
				{
				valid=((Long)runningSections.get(theSection)).longValue()>0;
	                        runningSections.remove(theSection);
	                        }
	                catch(Exception theException)
	                	{
	                        valid=false;
	                        }
			}
		if(!valid) return;

		// send request
		sbProgram.sendRelease(theSection);
		}
                
        /**
        setSharedObject sets the value of the global object <code>theValue</code>
        named <code>valueName</code> and declared in the <code><b>sharedMemory</b></code>()
        function.
        
        <code>theValue</code> is the object to send. It must implement the
	<code><b>java.io.Serializable</b></code> interface.

	@param	valueName  <code><b>String</b></code>, global object name.
        @param  theValue   <code><b>java.io.Serializable</b></code>,object sent.

	@exception		IllegalCallException
		setSharedObject used outside of a node.
	*/
	public final Serializable setSharedObject(String valueName, Serializable theValue) throws IllegalCallException
		{
		int i;

		// check
		if(!inNode) throw new IllegalCallException();

		// verify parameter value
		if(sharedValue==null) return null;
		for(i=0;i<sharedValue.length;i++)
			if(sharedValue[i].getName().equals(valueName))
				{
				// A value rejected by isValid is neither sent nor stored. Null is returned both
				// for that case and for an unknown name.
				if(!sharedValue[i].isValid(theValue)) return null;
				// The request is sent before the local copy is updated.
				sbProgram.sendSetShared(valueName,theValue);
				return sharedValue[i].setValue(theValue);
				}

                return null;
                }

        /**
        waitBlock is similar to getBlock but keeps waiting while there is no sender.
        
        @param  theValue         <code><b>String</b></code> name of the task.
        @param  theBlock         <code><b>int</b></code> index of the block of the task to fetch.

        @exception      InvalidBlockNumberException
                The number of the block asked is not valid.

        @exception      UnknownSegmentException
                The task <code>theValue</code> is unknown.
                
        @exception      IllegalCallException
                waitBlock has been called outside of a node.

        @return   <code><b>java.io.Serializable</b></code>           value of the block.
        */
	public final Serializable waitBlock(String theValue,int theBlock)
		throws InvalidBlockNumberException,UnknownSegmentException,IllegalCallException
		{
		// check
		if(!inNode) throw new IllegalCallException();

		// get block
		try
			{
			// With theWait true, isDefined does not throw on "NoSender!!!", so this keeps polling
			// while there is no sender. The catches turn the remaining checked exceptions into
			// null.
			return getBlock(theValue,theBlock,null,true);
			}
		catch(InvalidParameterException theException)
			{
			return null;
			}
		catch(NoSenderException theException)
			{
			return null;
			}
		}

        /**
        waitBlock is similar to getBlock but keeps waiting while there is no sender.
        
        @param  theValue         <code><b>String</b></code> name of the task.
        @param  theBlock         <code><b>int</b></code> index of the block of the task to fetch.
        @param  theVersion       <code><b>String[]</b></code> arguments of the task.

        @exception      InvalidBlockNumberException
                The number of the block asked is not valid.

        @exception      InvalidParameterException
                The arguments are not valid.

        @exception      UnknownSegmentException
                The task <code>theValue</code> is unknown.

        @exception      IllegalCallException
                waitBlock has been called outside of a node.

        @return         <code><b>java.io.Serializable</b></code> value of the block <code>theBlock</code> of 
                task <code>theValue</code>.
        */
	public final Serializable waitBlock(String theValue,int theBlock,
		String[] theVersion)
		throws InvalidBlockNumberException,InvalidParameterException,
		UnknownSegmentException,IllegalCallException
		{
		// check
		if(!inNode) throw new IllegalCallException();

		try
			{
			// With theWait true the call waits through "NoSender!!!" entries, so this catch only
			// satisfies the checked exception.
			return getBlock(theValue,theBlock,theVersion,true);
			}
		catch(NoSenderException theException)
			{
			return null;
			}
		}

	////////////////////////////////////////////////////////////////////////////
	////                         protected methods                          ////
	////////////////////////////////////////////////////////////////////////////

        /**
        checkArgs tests if the command line arguments can be accepted by the 
        module.
        
        @param  theArgs         <code><b>String[]</b></code> command line arguments.

        @return         <code><b>boolean</b></code>  
                For a correct set of arguments true, otherwise false.
        */
        protected abstract boolean checkArgs(String[] theArgs);
        
        /**
        consumeBlock consumes the value of the block identified by <code>theBlock</code>
        coming from the producer and building the result of its consumption.
        
        <code>theBlock</code> is the index of the block (<code>theBlock</code> &gt;= 0).
        <code>theValue</code> is the value of the block. It must implement the
	       <code><b>java.io.Serializable</b></code> interface.
	       
	@param	theBlock  <code><b>int</b></code> index of consumed block.
	@param	theValue  <code><b>java.io.Serializable</b></code> value of consumed
          block.
        
        @return         <code><b>java.io.Serializable</b></code>
                        consumer's local result as the conjunction between the old
                        global result and the value of the consumed block.
        */
        protected abstract Serializable consumeBlock(int theBlock,Serializable theValue);
                
        /**
        finalizeConsumer returns the result of the consumption.
        
        By default it returns the accumulator. It may be redefined by the
        application programmer.
	       
        @return         <code><b>java.io.Serializable</b></code>
                        the consumer's local result.
        */
        protected Serializable finalizeConsumer()
                {
                return accumulator;
                }
                
        /**
        finalizeProducer is called when the production of the last block is finished.
        
        By default it does nothing. It may be redefined by the application programmer.
        */
        protected void finalizeProducer()
                {
                }
                
        /**
        initializeConsumer initialize the consumption of the task.
        
        By default it returns <code>null</code>. It may be redefined
        for problem-oriented consumers.

        @return         <code><b>java.io.Serializable</b></code>
                        consumer's initial result. It must implement the
	       <code><b>java.io.Serializable</b></code> interface.
        */
        protected Serializable initializeConsumer()
                {
                return null;
                }
                
        /**
        initializeProducer is called when the task is launched in the producer mode.
        
        By default it does nothing. It may be redefined
        for problem-oriented producers.
        */
        protected void initializeProducer()
                {
                }
                
        /**
        instanceAborted is called when an instance of this task aborts.
	       
	@param	theVersion  <code><b>String</b></code> index.
        */
        protected abstract void instanceAborted(String theVersion);
        
        /**
        instanceLaunched is called when an instance of this task launches.
        */
        protected abstract void instanceLaunched();
                
        /**
        isCentralized says if the program needs a specific node.
        
        @return         <code><b>boolean</b></code>   true for centralized programs; false 
                        otherwise.
        */
        protected abstract boolean isCentralized();
        
        /**
        isConsumer defines if the node is a consumer.
        
        @return         <code><b>boolean</b></code>   true for consumers.
        */
        protected abstract boolean isConsumer();
        
        /**
        isDistributed says if the program can be distributed.
        
        @return         <code><b>boolean</b></code>   true if the program can be distributed on 
                        various nodes.
        */
        protected abstract boolean isDistributed();
        
        /**
        isProducer is called to discover if this node is a producer.
        
        @return         <code><b>boolean</b></code>   true for producers.
        */
        protected abstract boolean isProducer();
        
        /**
        isReceiver is called to known if this node is a receiver.
        
        @return         <code><b>boolean</b></code>   true for receivers.
        */
        protected abstract boolean isReceiver();
        
        /**
        isSender is called to known if this node is a sender.
        
        @return         <code><b>boolean</b></code> true for senders.
        */
        protected abstract boolean isSender();
        
        /**
        numberOfBlocks is called to known the number of blocks defined by the 
        Calrozo program.
	       
        @return         <code><b>int</b></code> the number of blocks in the task computation.
        */
        protected abstract int numberOfBlocks();
        
        /**
        produceBlock produces the block <code>theBlock</code>.
        
        <code>theBlock</code> is the index of the block (<code>theBlock</code> &gt;= 0).
        <code>theRequired</code> is the required value(s) of needed block(s). It is
	       given by the <code><b>requiredBlocks</b></code> function.
        @param	theBlock    <code><b>int</b></code> index of produced block.
	@param	theRequired <code><b><code><b>java.io.Serializable</b></code>[]</b></code> 
                            required value(s) of needed blocks. 
	
        @return       <code><b>java.io.Serializable</b></code>
                         produced value of block.
	<code>theRequired</code> is <code>null</code> when the block has no
	needed block.
        */
        protected abstract Serializable produceBlock(int theBlock,Serializable[] theRequired);
        
        /**
        receivedMessage is called when a message sent by broadcast() has been 
        received.
        
        By default it does nothing.
                
        <code>theMessage</code> is the object received. Must implement the
	       <code><b>java.io.Serializable</b></code> interface.
        */
        protected void receivedMessage(Serializable theMessage)
        	{
        	if(theMessage==null) return;
        	}
                
        /**
        requiredBlocks returns for a block the blocks needed to produce it. 
        
        **The default behavior of this function is to return always <code><b>null</b></code>.**
        <code>null</code> indicates that the block has no needed block.
        
        <code>theBlock</code> is the index of the block.
        
        @param	theBlock  <code><b>int</b></code> index of the block.

        @return         <code><b><code><b>int</b></code>[]</b></code> needed block(s) of 
                <code>theBlock</code>.
        */
        protected int[] requiredBlocks(int theBlock)
                {
                if(theBlock>0) return null;
                return null;
                }

        /**
        sharedMemory returns the shared objects of the program.
        
        By default it returns <code>null</code>.
        
        @return         an array of <code><b>SharedObject</b></code>.
        */ 
        protected SharedObject[] sharedMemory()
        	{
        	return null;
        	}

        /**
        template returns the template needed to execute the task.
        
        @return         <code><b>Template</b></code> template of the task.
        */
        protected abstract Template template();

	////////////////////////////////////////////////////////////////////////////
	////                         package final methods                      ////
	////////////////////////////////////////////////////////////////////////////

	final int[][] buildPrecedence()
		{
		int i;
		int j;

		// nbBlocks must be set before this runs. Every call allocates fresh arrays, which discards
		// earlier stored results.
		predecessor=new int[nbBlocks][];
		blockRequired=new boolean[nbBlocks];
		blockResult=new Serializable[nbBlocks];
		for(i=0;i<nbBlocks;i++)
			{
			blockRequired[i]=false;
			blockResult[i]=null;
			}
		for(i=0;i<nbBlocks;i++)
			{
			// A null answer is stored as an empty array, so later code can read the length without
			// a null check.
			int[] required=requiredBlocks(i);
         	                if(required!=null)
                	                {
                        	        predecessor[i]=new int[required.length];
                                	for(j=0;j<required.length;j++)
                                        	{
                                        	predecessor[i][j]=required[j];
						// The index is used directly as an array position, so a value outside
						// 0..nbBlocks-1 throws ArrayIndexOutOfBoundsException here. Only blocks
						// marked here keep their results in setBlockResult. A duplicate index just
						// marks the block again.
						blockRequired[required[j]]=true;
                                        	}
				}
			else predecessor[i]=new int[0];
			}
		return predecessor;
		}

	final Serializable[] buildRequired(int theBlock)
		{
		int i;

		// Returns null rather than an empty array for a block without predecessors, which matches
		// what produceBlock documents for theRequired. Values follow the order requiredBlocks
		// returned. A predecessor whose result is not stored yet appears as null, so predecessors
		// must go through setBlockResult first.
		if(predecessor[theBlock].length==0) return null;
		Serializable[] required=new Serializable[predecessor[theBlock].length];
		for(i=0;i<required.length;i++)
			required[i]=blockResult[predecessor[theBlock][i]];
		return required;
		}

	/**
	 * Builds the precedence on first use. It then passes over the blocks repeatedly, marking a
	 * block once all its predecessors are marked, and stops after a pass marks nothing new.
	 * Example: block 0 needs 1 and block 1 needs nothing. Pass 1 marks only 1, pass 2 marks 0, and
	 * pass 3 marks nothing, so the method returns true. If 0 needs 1 and 1 needs 0, neither is
	 * ever marked and it returns false.
	 */
	final boolean isAcyclic()
		{
		boolean finished;
		int i;
		int j;

		finished=false;
		// build precedence
		if(predecessor==null) buildPrecedence();
		// check indexes
		for(i=0;i<nbBlocks;i++)
			for(j=0;j<predecessor[i].length;j++)
				if((predecessor[i][j]<0)||(predecessor[i][j]>=nbBlocks))
					return false;
		// check acyclic
		boolean[] reached=new boolean[nbBlocks];
		for(i=0;i<nbBlocks;i++) reached[i]=false;
		while(!finished)
			{
			finished=true;
			for(i=0;i<nbBlocks;i++)
				{
				if(reached[i]) continue;
				// The block is marked tentatively. The first unmarked predecessor clears the mark,
				// and that also stops the inner loop.
				reached[i]=true;
				for(j=0;(j<predecessor[i].length)&&reached[i];j++)
					reached[i]=(reached[i]&&reached[predecessor[i][j]]);
				// Any new mark forces another pass. Each extra pass needs at least one new mark,
				// so there are at most nbBlocks+1 passes.
				if(reached[i]) finished=false;
				}
			}
		for(i=0;i<nbBlocks;i++)
			if(!reached[i]) return false;
		return true;
		}
                
	final void releaseThread(long theThread)
		{
		String	theKey;
		Long	theValue;

		// Sends a release for every section recorded for theThread. The runningSections lock keeps
		// critical and release from changing the table meanwhile.
		synchronized(runningSections)
			{
			Enumeration enumeration=runningSections.keys();
			while(enumeration.hasMoreElements())
				{
				theKey=(String)enumeration.nextElement();
				theValue=(Long)runningSections.get(theKey);
				if(theValue.longValue()==theThread)
					{
					runningSections.remove(theKey);
					sbProgram.sendRelease(theKey);
					}
				}
			}
		}

	final void setAccumulator(Serializable theValue)
		{
		accumulator=null;
		accumulator=theValue;
		}

	final void setArgs(String[] theValue)
		{
		// Copies the array and each string. A null array or a null element throws
		// NullPointerException.
		args=new String[theValue.length];
		for(int i=0;i<theValue.length;i++)args[i]=new String(theValue[i]);
		}

	final void setBlockResult(int theBlock,Serializable theResult)
		{
		// Results of blocks no other block needs are not kept. buildPrecedence must have run
		// first, otherwise blockRequired is null.
		if(!blockRequired[theBlock]) return;
		blockResult[theBlock]=theResult;
		}

	final void setExternalBlock(String theValue,int theBlock,Serializable theVersion)
		{
		synchronized(externalBlocks)
			{
			// Writes are made under the externalBlocks lock, matching the reads in getBlock. A put
			// for an existing key replaces its placeholder or marker.
			externalBlocks.put(new Block(theValue,theBlock),theVersion);
			}
		}

	final void setIdentifier(String theValue)
		{
		identifier=new String(theValue);
		}

	final void setInNode()
		{
		inNode=true;
		}

	final void setNumberOfBlocks(int theValue)
		{
		nbBlocks=theValue;
		}

	final void setSBProgram(SBProgram theProgram)
		{
		sbProgram=theProgram;
		}

        final void setSharedMemory(SharedObject[] theValue)
        	{
		sharedValue=theValue;
        	}

        final void setSharedValue(String theValue,Serializable theObject)
        	{
		int i;

		// search parameter value
		if(sharedValue==null) return;
		// Unlike setSharedObject, there is no isValid check and nothing is sent. An unknown name
		// is ignored.
		for(i=0;i<sharedValue.length;i++)
			if(sharedValue[i].getName().equals(theValue))
				{
				sharedValue[i].setValue(theObject);
				return;
                                }
        	}

	final void setTemplate(Template theValue)
		{
		template=theValue;
		}

	final void startCritical(int theSection)
		{
		synchronized(waitingSections)
			{
                	// theSection is the sequence number that critical sent with sendEnterCritical.
                	// Storing true ends its polling loop. An unknown number still gets an entry.
                	waitingSections.put(new Integer(theSection),new Boolean(true));
			}
		}

	////////////////////////////////////////////////////////////////////////////
	////                         private methods                            ////
	////////////////////////////////////////////////////////////////////////////

 	private Serializable getBlock(String theValue,int theBlock,
		String[] theVersion,boolean theWait)
		throws InvalidBlockNumberException,InvalidParameterException,
		NoSenderException,UnknownSegmentException
		{
		String	version;
		Block	key;
		Object	value;

		// The cache key is the task name plus the number of arguments, not their contents. A call
		// for "sum" with no arguments looks up "sum_0", and one with {"a","b"} looks up "sum_2".
		// Any two argument arrays of equal length therefore map to the same entry.
		if(theVersion==null) version=new String(theValue+"_0");
		else version=new String(theValue+"_"+theVersion.length);
		key=new Block(version,theBlock);
		synchronized(externalBlocks)
			{
			value=externalBlocks.get(key);
			}
		// A cached error marker throws here at once, and no new request is sent.
		if(isDefined(value,theWait)) return(Serializable)value;
		// request the block once
		if(value==null)
			{
			try
				{
				// The placeholder is stored before the request is sent. A later call for the same
				// key then finds a non-null entry and polls instead of sending a second request.
				setExternalBlock(version,theBlock,"Waiting...");
				}
			catch(Exception theException)
				{
				}
			sbProgram.sendGetBlock(theValue,theBlock,theVersion);
			}
		// wait for the block
		try
			{
			// Polls once per second until isDefined accepts the entry or throws. With theWait
			// false a "NoSender!!!" entry throws. With theWait true it keeps the loop running
			// until the entry is replaced.
			while(!isDefined(value,theWait))
				{
				// sleep
				sleep(1000);
				synchronized(externalBlocks)
					{
					value=externalBlocks.get(key);
					}
				}
			}
		catch(NoSenderException theException)
			{
			if(!theWait) throw theException;
			}
		return(Serializable)value;
		}

	/**
	 * An entry is either a block value or one of the marker strings tested below. Null means the
	 * block was never requested. Any non-String counts as a value, and so does any String other
	 * than the markers. A block whose real value equals a marker string is read as that marker.
	 */
	private boolean isDefined(Object theValue,boolean theWait) 
		throws InvalidBlockNumberException,InvalidParameterException,
		NoSenderException,UnknownSegmentException
		{
		if(theValue==null) return false;
		if(!(theValue instanceof String)) return true;
		if(theValue.equals("UnknownSegment!!!"))throw new UnknownSegmentException();
		if(theValue.equals("InvalidBlockNumber!!!")) throw new InvalidBlockNumberException();
		if(theValue.equals("InvalidParameter!!!")) throw new InvalidParameterException();
		if(theValue.equals("NoSender!!!"))
			{
			if(!theWait) throw new NoSenderException();
			return false;
			}
		if(theValue.equals("Waiting...")) return false;
		return true;
		}

	private void sleep(long theValue)
		{
		try
			{
			// An interrupt is swallowed, and the thread's interrupt status is cleared when
			// Thread.sleep throws. The polling loops in critical and getBlock therefore cannot be
			// stopped by interrupting the thread.
			Thread.sleep(theValue);
			}
		catch(Exception theException)
			{
			}
		}

	}
