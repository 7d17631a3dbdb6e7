/*
 * Handles the closing of a message box shown over the script frame. It re-enables m_MenuFile,
 * m_MenuEdit, m_MenuTools and m_MenuHelp, then runs the script on an ID_EXECUTE answer or asks the
 * frame to close on an ID_CANCEL answer.
 */
package zaltevo.dmv.scriptframe;

import zaltevo.dmv.util.MessageBox;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

// ------------------------------------------------------------------------
// Class:  ScriptEngineJFrameClosure2
// Purpose:  After the message box is closed by a button press, determine
//   which button was pressed and then pass control to the appropriate
//   button.
// ------------------------------------------------------------------------
final class ScriptEngineJFrameClosure2 extends WindowAdapter
{
  //*******************************************************************
  // Class Variables
  //*******************************************************************
  
  private final ScriptEngineJFrame  frame;
  
  
  //*******************************************************************
  // Constructors
  //*******************************************************************
  
  ScriptEngineJFrameClosure2 (
    ScriptEngineJFrame originalFrame )
  {
    frame = originalFrame;
  }
  
  //*******************************************************************
  // Public Methods
  //*******************************************************************
  
  public void windowClosed (
    WindowEvent  windowEvent )
  {
    MessageBox  messageBox;
    
    
    messageBox = (MessageBox)windowEvent.getSource ();
    // The menus are re-enabled before the response is examined, so they come back for every
    // answer, including ones that neither execute nor cancel.
    frame.m_MenuFile.setEnabled (true);
    frame.m_MenuEdit.setEnabled (true);
    frame.m_MenuTools.setEnabled (true);
    frame.m_MenuHelp.setEnabled (true);
    
    // Any response other than ID_EXECUTE or ID_CANCEL leaves the frame open without running
    // anything.
    if (messageBox.getResponse () == MessageBox.ID_EXECUTE)
      frame.executeScript ();
    
    else if (messageBox.getResponse () == MessageBox.ID_CANCEL)
      frame.dispatchEvent (
        new WindowEvent ( frame, WindowEvent.WINDOW_CLOSING ) );
  }
}
