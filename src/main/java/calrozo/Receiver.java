/*
 * Base for components that only receive: isReceiver is the sole role predicate that answers true,
 * and the final overrides keep subclasses from changing the Component hooks this role fixes. A
 * block is obtained by waiting on the template's base name with the component's arguments. Only
 * instanceAborted and instanceLaunched stay open to subclasses, and both do nothing here.
 */
package calrozo;

import calrozo.daemon.Component;

import java.io.Serializable;

public abstract class Receiver
	extends Component {

	//===============
	//=== Methods ===
	//===============

	//--- Required (by Component) ---

	protected final boolean checkArgs (
		String[] theArgs )
	{ // checkArgs
		// Null arguments are always rejected; otherwise the template decides when one is set, and
		// with no template any array passes.
		if( theArgs == null ) {
			return false;
		}
		if( getTemplate() != null ) {
			return getTemplate().checkArgs( theArgs );
		}
		return true;
	} // checkArgs

	//--- Forbidden (by Component) ---

	protected final void finalizeProducer ( ) {
		super.finalizeProducer();
	} // finalizeProducer

	protected final void initializeProducer ( ) {
		super.initializeProducer();
	} // initializeProducer

	//--- Overloaded (by Component) ---

	protected void instanceAborted ( String reason ) {
		if( reason == null ) {
			return;
		}
	} // instanceAborted

	protected void instanceLaunched ( ) {
	} // instanceLaunched

	//--- Forbidden (by Component) ---

	protected final boolean isCentralized ( ) {
		return false;
	}

	protected final boolean isConsumer ( ) {
		return false;
	}

	protected final boolean isDistributed ( ) {
		return false;
	}

	protected final boolean isProducer ( ) {
		return false;
	}

	protected final boolean isReceiver ( ) {
		return true;
	}

	protected final boolean isSender ( ) {
		return false;
	}

	//--- Forbidden (by Component) ---

	protected final Serializable produceBlock ( int number, Serializable[] required ) {
		if( required == null ) {
			required = null;
		}
		try {
			// Produces block number by blocking in waitBlock on the template base name. A missing
			// template or a failing wait is caught, printed to standard error with the block
			// number, and the method returns null.
			return waitBlock( getTemplate().getBaseName(), number, getArgs() );
		} catch( Exception e ) {
			System.err.println( "produceBlock ("+number+"): "+e );
			return null;
		}
	} // produceBlock

	//--- Overloaded (by Component) ---

	protected final void receivedMessage ( Serializable theMessage ) {
		super.receivedMessage( theMessage );
	} // receivedMessage

	//--- Forbidden (by Component) ---

	protected final int[] requiredBlocks ( int number ) {
		return super.requiredBlocks( number );
	} // requiredBlocks

	protected final SharedObject[] sharedMemory ( ) {
		return super.sharedMemory();
	} // sharedMemory

} // Receiver
