/*
 * Reacts to the closing of a message box. A Yes answer makes the script frame load a file through
 * a filter built from resource strings, and any other answer asks the frame itself to close. The
 * listener then detaches itself, so it acts only once per box.
 */
package zaltevo.dmv.scriptframe;

import zaltevo.dmv.util.ExtensionFileFilter;
import zaltevo.dmv.util.MessageBox;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

// ------------------------------------------------------------------------
// Class:  ScriptEngineJFrameClosure
// Purpose:  After the message box is closed by a button press, determine
//   which button was pressed and then pass control to the appropriate
//   button.
// ------------------------------------------------------------------------
final class ScriptEngineJFrameClosure extends WindowAdapter
{
  //*******************************************************************
  // Class Variables
  //*******************************************************************
  
  private final ScriptEngineJFrame  frame;
  
  
  //*******************************************************************
  // Constructors
  //*******************************************************************
  
  ScriptEngineJFrameClosure (
    ScriptEngineJFrame  originalFrame )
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
    ExtensionFileFilter  extensionFilter;
    
    
    // The cast assumes this listener is only added to a MessageBox; any other window source would
    // raise a ClassCastException.
    messageBox = (MessageBox)windowEvent.getSource ();
    
    if (messageBox.getResponse () == MessageBox.ID_YES)
    {
      // The filter's extension and description both come from Resource, not from the dialog.
      extensionFilter =
        new ExtensionFileFilter (
          Resource.getString ( "CFG_FILE_DEFAULT_EXTENTION" ),
          Resource.getString ( "FILE_FILTER_DESCRIPTION" ) );
      
      frame.loadFile (extensionFilter);
    }
    else
      frame.dispatchEvent (
        new WindowEvent ( frame, WindowEvent.WINDOW_CLOSING ) );
    
    // Without this removal, a later close of the same box would repeat the load or the close
    // request.
    windowEvent.getWindow ().removeWindowListener (this);
  }
}
