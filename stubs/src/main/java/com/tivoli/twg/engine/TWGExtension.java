// Stand-in for the IBM Director console (com.tivoli.twg): the extension a product plugs in.
package com.tivoli.twg.engine;

/**
 * A product extension of the console. The console host constructs it and calls
 * InitClassInstances once at start, where it registers its tasks.
 */
public class TWGExtension
{
	public TWGExtension()
	{
	}

	public void InitClassInstances() throws TWGExtensionInitException
	{
	}
}
