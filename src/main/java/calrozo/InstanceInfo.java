/*
 * Holds one component instance's details as public fields, with no behaviour;
 * Community.getInstances returns an array of them from the daemon call.
 */
package calrozo;

import java.util.Date;

/**
 * Used as return value for {@link calrozo.Community#getInstances}.
 * @see calrozo.Community#getInstances
 */
 
public class InstanceInfo
{
	public static final byte NEW = 0;
	/**
	 * Each state adds one to the previous, so NEW to TERMINATED are 0 to 3.
	 */
	public static final byte READY = NEW + 1;
	public static final byte RUNNING = READY + 1;
	public static final byte TERMINATED = RUNNING + 1;
	public static final byte SUSPENDED = -1;
	public static final byte ABORTED = -2;

	public String identifier;
	public String owner;
	public String className;
        public String componentType;	
	public int priority;
	public int nbBlocks;
	public int nbDone;
	public Date begin, end;
	public byte status;
	public int nbLocal;
	public int nbDuplicate;
	public long localLength;
	public byte[] blockStatus;
	public String[] args;
}
