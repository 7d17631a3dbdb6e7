package zaltevo.dmv.scriptframe;

// ------------------------------------------------------------------------
// Class:  ScriptEngineJFrameClosure5
// Purpose:  Runnable class enabling script modification again and
//   closing the cancel message box.
// ------------------------------------------------------------------------
final class ScriptEngineJFrameClosure5 implements Runnable
{
  //****************************************************************
  // Class Variables
  //****************************************************************
  
  private final ScriptEngineJFrame.ScriptParserThread  thread;
  
  
  //****************************************************************
  // Constructors
  //****************************************************************
  
  ScriptEngineJFrameClosure5 (
    ScriptEngineJFrame.ScriptParserThread  originalThread )
  {
    thread = originalThread;
  }
  
  //****************************************************************
  // Public Methods
  //****************************************************************
  
  public void run ()
  {
    thread.frame.setScriptModificationEnabled (true);
    thread.frame.m_EditTextArea.requestFocus ();
    
    // Dispose the cancel message box, if it exists.
    
    if (thread.frame.m_CancelMessageBox != null)
    {
      thread.frame.m_CancelMessageBox.setVisible (false);
      thread.frame.m_CancelMessageBox.dispose ();
      thread.frame.m_EditTextArea.requestFocus ();
      
      // Bring the ScriptEngineJFrame window to the front.
      
      thread.frame.toFront ();
    }
    
    // Repaint the ScriptEngineJFrame.
    
    thread.frame.repaint ();
  }
}
