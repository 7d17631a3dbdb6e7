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
    // Editing is switched back on before the text area is asked for focus, since a disabled editor
    // would not hold it.
    thread.scriptEngineFrame.setScriptModificationEnabled (true);
    thread.scriptEngineFrame.m_EditTextArea.requestFocus ();
    
    // Dispose the cancel message box, if it exists.
    
    if (thread.scriptEngineFrame.m_CancelMessageBox != null)
    {
      thread.scriptEngineFrame.m_CancelMessageBox.setVisible (false);
      thread.scriptEngineFrame.m_CancelMessageBox.dispose ();
      // Focus is requested a second time once the cancel box is gone, because hiding and disposing
      // that box can hand focus to another window.
      thread.scriptEngineFrame.m_EditTextArea.requestFocus ();
      
      // Bring the ScriptEngineJFrame window to the front.
      
      thread.scriptEngineFrame.toFront ();
    }
    
    // Repaint the ScriptEngineJFrame.
    
    thread.scriptEngineFrame.repaint ();
  }
}
