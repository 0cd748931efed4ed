/*
 * Immutable event holding either a name and a message or a numeric code and a message. The named
 * flag records which constructor built it, and the other field is set to null or 0.
 */
package app.drone;

import java.util.EventObject;

/**
 * Event carrying either a named message or a numeric code with a message.
 */
public final class DroneEvent extends EventObject {
    
    private final int code;
    private final String 
    	message,
    	name
    	;
    private final boolean named;
    
	public DroneEvent(
    		final DroneSource source
    		, final String name
    		, final String message
    		) {
    	super(source);
    	this.code = 0;
    	this.message = message;
    	this.named = true;
    	this.name = name;
    }
    
	public DroneEvent(
    		final DroneSource source
    		, final int code
    		, final String message
    		) {
    	super(source);
    	this.code = code;
    	this.message = message;
    	this.named = false;
    	this.name = null;
    }
}
