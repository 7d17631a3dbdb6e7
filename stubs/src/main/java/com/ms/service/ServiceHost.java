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
	public static void main(String[] args) throws Exception
	{
		if (args.length == 0)
		{
			System.err.println("usage: ServiceHost SERVICE_CLASS [ARGUMENTS...]");
			System.exit(2);
		}

		String[] serviceArgs = new String[args.length - 1];
		System.arraycopy(args, 1, serviceArgs, 0, serviceArgs.length);

		final Service service;
		try
		{
			service = (Service) Class.forName(args[0]).getConstructor(String[].class)
					.newInstance(new Object[] { serviceArgs });
		}
		catch (InvocationTargetException e)
		{
			e.getCause().printStackTrace();
			System.exit(1);
			return;
		}

		if (service.getState() != Service.RUNNING)
		{
			System.err.println(args[0] + " did not start");
			System.exit(1);
		}

		Runtime.getRuntime().addShutdownHook(new Thread("ServiceHost stop")
		{
			public void run()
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
		});

		synchronized (service)
		{
			while (service.getState() != Service.STOPPED)
			{
				service.wait();
			}
		}
	}
}
