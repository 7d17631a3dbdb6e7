/*
 * Holds a ScriptParserThread and, when run, turns off script modification in that thread's
 * scriptEngineFrame; run does nothing else.
 */
package zaltevo.dmv.scriptframe;

// ------------------------------------------------------------------------
// Class:  ScriptEngineJFrameClosure3
// Purpose:  Runnable class disabling script modification in the
//   ScriptEngineJFrame.
// ------------------------------------------------------------------------
final class ScriptEngineJFrameClosure3 implements Runnable
{
  //****************************************************************
  // Class Variables
  //****************************************************************
  
  private final ScriptEngineJFrame.ScriptParserThread  thread;
  
  
  //****************************************************************
  // Constructors
  //****************************************************************
  
  ScriptEngineJFrameClosure3 (
    ScriptEngineJFrame.ScriptParserThread  originalThread )
  {
    // The frame is read through this thread reference each time run executes, not captured here.
    thread = originalThread;
  }
  
  //****************************************************************
  // Public Methods
  //****************************************************************
  
  public void run ()
  {
    // Passing false disables editing; ScriptEngineJFrameClosure5 makes the matching call with
    // true.
    thread.scriptEngineFrame.setScriptModificationEnabled (false);
  }
}
