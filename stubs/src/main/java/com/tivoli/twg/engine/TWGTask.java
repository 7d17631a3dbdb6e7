// Stand-in for the IBM Director console (com.tivoli.twg): a console task, registered under its task id.
package com.tivoli.twg.engine;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A console task: its id, its name and the class of its task frame (a
 * com.tivoli.twg.console.TWGTaskFrameImplementor). Tasks register themselves
 * when they are created.
 */
public class TWGTask
{
	private static final Map<String, TWGTask> m_Tasks = new LinkedHashMap<String, TWGTask>();

	private String m_TaskID;

	private String m_Name;

	private String m_FrameClassName;

	TWGTask(String taskID, String name, String frameClassName)
			throws TWGTaskCreationException
	{
		m_TaskID = taskID;
		m_Name = name;
		m_FrameClassName = frameClassName;

		synchronized (m_Tasks)
		{
			if (m_Tasks.containsKey(taskID))
			{
				throw new TWGTaskCreationException("Task " + taskID + " already exists");
			}
			m_Tasks.put(taskID, this);
		}
	}

	public static boolean isTaskID(String taskID)
	{
		synchronized (m_Tasks)
		{
			return m_Tasks.containsKey(taskID);
		}
	}

	/** Returns the task registered under taskID, or null. */
	public static TWGTask getTask(String taskID)
	{
		synchronized (m_Tasks)
		{
			return m_Tasks.get(taskID);
		}
	}

	/** Returns the ids of the registered tasks, in the order they registered. */
	public static String[] getTaskIDs()
	{
		synchronized (m_Tasks)
		{
			return m_Tasks.keySet().toArray(new String[0]);
		}
	}

	public String getTaskID()
	{
		return m_TaskID;
	}

	public String getName()
	{
		return m_Name;
	}

	public String getFrameClassName()
	{
		return m_FrameClassName;
	}
}
