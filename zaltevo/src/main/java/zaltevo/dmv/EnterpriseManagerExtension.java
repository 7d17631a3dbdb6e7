/*
 * When the extension's classes are initialized, a console task is created from a properties
 * resource if its task ID is not yet registered. A failure while creating it is printed and turned
 * into an init exception, so the extension fails to initialize.
 */
package zaltevo.dmv;

import com.tivoli.twg.engine.TWGDefaultTask;
import com.tivoli.twg.engine.TWGExtension;
import com.tivoli.twg.engine.TWGExtensionInitException;
import com.tivoli.twg.engine.TWGTask;
import com.tivoli.twg.engine.TWGTaskCreationException;

public class EnterpriseManagerExtension extends TWGExtension {
  private static String m_TaskID = "LSILogic|EnterpriseManagerTask";
  private static String m_PropertiesFile = "/zaltevo/dmv/EnterpriseManagerTask.properties";

  public EnterpriseManagerExtension() {
  }

  @Override
public void InitClassInstances() throws TWGExtensionInitException {
    // The ID check means repeated initialization does not define the task a second time.
    if (!TWGTask.isTaskID(m_TaskID)) {
      try {
        new TWGDefaultTask(m_PropertiesFile);
      } catch (TWGTaskCreationException taskCreationException) {
        taskCreationException.printStackTrace();
        throw new TWGExtensionInitException("Error creating UserAdmin default task");
      }
    }
  }
}
