/*
 * Cleans up after a script-engine window closes. The window's device node is removed from the
 * screen's map of open script engines. If that node is the one selected in the table or the tree,
 * and load configuration is enabled, the storage-array actions are enabled again.
 */
package zaltevo.dmv;

import zaltevo.dmv.scriptframe.ScriptEngineJFrame;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class MainScreenClosure12 extends WindowAdapter
{
    private final MainScreen.ExecuteScriptAction action;


    MainScreenClosure12(MainScreen.ExecuteScriptAction executescriptaction)
    {
        action = executescriptaction;
    }

    public void windowClosed(WindowEvent e)
    {
        ScriptEngineJFrame scriptengine = (ScriptEngineJFrame)e.getWindow();
        action.screen.m_ScriptEngineForStorageArrayMap.remove(scriptengine.getDeviceNode());
        if(scriptengine.getDeviceNode().equals(action.screen.m_SelectedTableNode) || scriptengine.getDeviceNode().equals(action.screen.m_SelectedTreeNode.getUserObject()))
            if(action.screen.ENABLE_LOAD_CONFIGURATION)
                action.screen.enableAction(MainScreen.STATE_STORAGE_ARRAY, -1);
    }
}
