/*
 * Base for components that only send: isSender is the sole role predicate that answers true, and
 * every Component hook shown is final, so subclasses cannot change argument checks, consumption or
 * instance events.
 */
package calrozo;

import calrozo.daemon.Component;

import java.io.Serializable;

public abstract class Sender
	extends Component {

	//===============
	//=== Methods ===
	//===============

	//--- Required (by Component) ---

	protected final boolean checkArgs (
		String[] theArgs )
	{ // checkArgs
		// Null arguments fail; a template, when one is set, decides the rest, and with no template
		// any array is accepted.
		if( theArgs == null ) {
			return false;
		}
		if( getTemplate() != null ) {
			return getTemplate().checkArgs( theArgs );
		}
		return true;
	} // checkArgs

	//--- Forbidden (by Component) ---

	protected final Serializable consumeBlock ( int number, Serializable value ) {
		// Returns null in every case, so a sender never yields a consumed value.
		if( number < 0 || value == null ) {
			return null;
		}
		return null;
	} // consumeBlock

	//--- Forbidden (by Component) ---

	protected final Serializable finalizeConsumer ( ) {
		return super.finalizeConsumer();
	} // finalizeConsumer

	protected final Serializable initializeConsumer ( ) {
		return super.initializeConsumer();
	} // initializeConsumer

	//--- Overloaded (by Component) ---

	protected final void instanceAborted ( String reason ) {
		if( reason == null ) {
			return;
		}
	}

	protected final void instanceLaunched ( ) {
	}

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
		return false;
	}

	protected final boolean isSender ( ) {
		return true;
	}

} // Sender
