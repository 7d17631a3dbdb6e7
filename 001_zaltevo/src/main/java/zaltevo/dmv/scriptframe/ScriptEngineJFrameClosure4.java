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
    thread = originalThread;
  }
  
  //****************************************************************
  // Public Methods
  //****************************************************************
  
  public void run ()
  {
    // Display the cancel message dialog box.
    
    thread.frame.m_CancelMessageBox =
      new MessageBox (
        thread.frame,
        thread.frame.getSubWindowTitle (),
        Resource.getString ( "SE_CANCEL_SCRIPT" ),
        new ImageIcon ( getClass ().getResource (
          Resource.getString ( "SE_ICON_SCRIPT_EXECUTING" ) ) ),
        21,
        11,
        false );
    
    // Wrap the parent's window listener in a CancelDialogParentListener.
    
    thread.frame.m_CancelMessageBox.setParentListener (
      thread.frame.new CancelDialogParentListener (
        thread.frame.m_CancelMessageBox.getParentListener ()
        )
      );
    
    // Add the window listener for the dialog box.
    
    thread.frame.m_CancelMessageBox.addWindowListener (
      thread.frame.new CancelDialogListener () );
    
    // Display the dialog box
    
    thread.frame.m_CancelMessageBox.setVisible (true);
    
    // Enable the ScriptEngineJFrame
    
    thread.frame.setEnabled (true);
  }
}
