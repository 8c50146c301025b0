/*
 * Routine is a Message that executes itself: its constructor makes it self-executing and its own
 * router, so each state change calls routine(). The message name is the runtime class name.
 */
package com.norrovan.core;

public class Routine extends Message implements MessageRouter  {
	  
	protected Routine() {
		super();
        setSelfExecuting(true);
        setExecuter(this);
        setMessage(getClass().getName());
	}
	
	public static Routine routineWithResponder(MessageHandler responder)
	{ 
		 Routine r = new Routine();
	     r.setResponder(responder);
	     return r;
	}

    protected void routine() {
    }

    @Override
    public void route(Message message) {
        // Only runs routine() for this routine itself, never for another message.
        if (message == this)this.routine();
    }
    
}
