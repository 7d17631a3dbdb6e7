// Stand-in for the IBM Director console (com.tivoli.twg): a task could not be created from its properties.
package com.tivoli.twg.engine;

public class TWGTaskCreationException extends Exception
{
	public TWGTaskCreationException(String message)
	{
		super(message);
	}
}
