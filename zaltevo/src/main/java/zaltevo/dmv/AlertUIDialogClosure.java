/*
 * JTable over the given model that reports it does not manage focus itself.
 */
package zaltevo.dmv;

import javax.swing.JTable;
import javax.swing.table.TableModel;

final class AlertUIDialogClosure extends JTable 
{
  
  AlertUIDialogClosure(TableModel dm)
  {
    super(dm);
  }

  public boolean isManagingFocus()
  {
    return false;
  }

}
