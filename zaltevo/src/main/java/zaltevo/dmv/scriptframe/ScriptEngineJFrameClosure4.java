package zaltevo.dmv.scriptframe;

import zaltevo.dmv.util.MessageBox;

import javax.swing.ImageIcon;

// ------------------------------------------------------------------------
// Class:  ScriptEngineJFrameClosure4
// Purpose:  Runnable class displaying the cancel message dialog box
//   while a script is executing.
// ------------------------------------------------------------------------
final class ScriptEngineJFrameClosure4 implements Runnable
{
  //****************************************************************
  // Class Variables
  //****************************************************************
  
  private final ScriptEngineJFrame.ScriptParserThread  thread;
  
  
  //****************************************************************
  // Constructors
  //****************************************************************
  
  ScriptEngineJFrameClosure4 (
    ScriptEngineJFrame.ScriptParserThread  originalThread )
  {
    // The thread is kept only to reach its scriptEngineFrame, whose m_CancelMessageBox field this
    // Runnable reads and replaces.
    thread = originalThread;
  }
  
  //****************************************************************
  // Public Methods
  //****************************************************************
  
  public void run ()
  {
    // A box still showing is kept, so no second box or duplicate listeners are created. This early
    // return also skips re-enabling the frame at the end. A null or hidden box is replaced by a
    // new one.
    if (thread.scriptEngineFrame.m_CancelMessageBox != null && thread.scriptEngineFrame.m_CancelMessageBox.isShowing ())
      return; // a script resumed after a restart keeps its box
    // Display the cancel message dialog box.
    
    thread.scriptEngineFrame.m_CancelMessageBox =
      new MessageBox (
        thread.scriptEngineFrame,
        thread.scriptEngineFrame.getSubWindowTitle (),
        Resource.getString ( "SE_CANCEL_SCRIPT" ),
        new ImageIcon ( getClass ().getResource (
          Resource.getString ( "SE_ICON_SCRIPT_EXECUTING" ) ) ),
        MessageBox.MB_CANCEL,
        MessageBox.DEF_BUTTON1,
        false );
    
    // Wrap the parent's window listener in a CancelDialogParentListener.
    
    thread.scriptEngineFrame.m_CancelMessageBox.setParentListener (
      thread.scriptEngineFrame.new CancelDialogParentListener (
        thread.scriptEngineFrame.m_CancelMessageBox.getParentListener ()
        )
      );
    
    // Add the window listener for the dialog box.
    
    thread.scriptEngineFrame.m_CancelMessageBox.addWindowListener (
      new ScriptEngineJFrame.CancelDialogListener (thread.scriptEngineFrame) );
    
    // Display the dialog box
    
    thread.scriptEngineFrame.m_CancelMessageBox.setVisible (true);
    
    // Enable the ScriptEngineJFrame
    
    thread.scriptEngineFrame.setEnabled (true);
  }
}
