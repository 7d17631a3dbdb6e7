/*
 * Close handling for a script-engine window opened by the load-configuration action. Its device
 * node is removed from the screen's map, and when that node is the selected table or tree node,
 * the storage-array actions are enabled again with no further check.
 */
package zaltevo.dmv;

import zaltevo.dmv.scriptframe.ScriptEngineJFrame;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class MainScreenClosure13 extends WindowAdapter
{
    private final MainScreen.LoadConfigAction action;


    MainScreenClosure13(MainScreen.LoadConfigAction loadconfigaction)
    {
        action = loadconfigaction;
    }

    public void windowClosed(WindowEvent e)
    {
        ScriptEngineJFrame scriptengine = (ScriptEngineJFrame)e.getWindow();
        action.screen.m_ScriptEngineForStorageArrayMap.remove(scriptengine.getDeviceNode());
        if(scriptengine.getDeviceNode().equals(action.screen.m_SelectedTableNode) || scriptengine.getDeviceNode().equals(action.screen.m_SelectedTreeNode.getUserObject()))
            action.screen.enableAction(MainScreen.STATE_STORAGE_ARRAY, -1);
    }
}
