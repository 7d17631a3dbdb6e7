// Stand-in for the IBM Director console (com.tivoli.twg): an extension failed to initialize.
package com.tivoli.twg.engine;

public class TWGExtensionInitException extends Exception
{
	public TWGExtensionInitException(String message)
	{
		super(message);
	}
}
