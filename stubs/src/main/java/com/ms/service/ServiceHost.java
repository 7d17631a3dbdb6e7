// Stand-in for the NT service host of the Microsoft SDK for Java: runs one service in this JVM.
package com.ms.service;

import java.lang.reflect.InvocationTargetException;

/**
 * Runs a service: java com.ms.service.ServiceHost CLASS [ARGS...] constructs
 * CLASS through its String[] constructor with ARGS. When the JVM is asked to
 * stop (for instance by an interrupt or termination signal), the host calls the
 * service's handleStop and waits until it has finished.
 */
public class ServiceHost
{
	private static final Object m_Lock = new Object();

	private static boolean m_Constructed = false;

	private static Service m_Service = null;

	public static void main(String[] args) throws Exception
	{
		if (args.length == 0)
		{
			System.err.println("usage: ServiceHost SERVICE_CLASS [ARGUMENTS...]");
			System.exit(2);
		}

		String[] serviceArgs = new String[args.length - 1];
		System.arraycopy(args, 1, serviceArgs, 0, serviceArgs.length);

		// Here a stop comes only from JVM shutdown, not from the Windows service control manager,
		// and handleShutdown is never called.
		Runtime.getRuntime().addShutdownHook(new Thread("ServiceHost stop")
		{
			public void run()
			{
				Service service = constructedService();
				if (service != null)
				{
					synchronized (service)
					{
						if (service.getState() == Service.RUNNING)
						{
							service.handleStop();
							service.setState(Service.STOPPED);
						}
					}
				}
			}
		});

		Service service = null;
		try
		{
			service = (Service) Class.forName(args[0]).getConstructor(String[].class)
					.newInstance(new Object[] { serviceArgs });
		}
		catch (InvocationTargetException e)
		{
			e.getCause().printStackTrace();
		}
		finally
		{
			setConstructed(service);
		}

		if (service == null || service.getState() != Service.RUNNING)
		{
			System.err.println(args[0] + " did not start");
			System.exit(1);
		}

		synchronized (service)
		{
			while (service.getState() != Service.STOPPED)
			{
				service.wait();
			}
		}
	}

	private static void setConstructed(Service service)
	{
		synchronized (m_Lock)
		{
			m_Service = service;
			m_Constructed = true;
			m_Lock.notifyAll();
		}
	}

	/** Waits until the service's constructor has ended; null if it failed. */
	private static Service constructedService()
	{
		synchronized (m_Lock)
		{
			while (!m_Constructed)
			{
				try
				{
					m_Lock.wait();
				}
				catch (InterruptedException e)
				{
					return null;
				}
			}
			return m_Service;
		}
	}
}
