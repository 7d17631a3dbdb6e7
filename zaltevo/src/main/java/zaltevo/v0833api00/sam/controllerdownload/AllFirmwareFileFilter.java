/*
 * Swing file-chooser filter that lists every directory, so the user can browse, and only those
 * regular files that can be wrapped as a downloadable package holding a firmware image. A file
 * that fails to open is hidden and a trace line is written.
 */
package zaltevo.v0833api00.sam.controllerdownload;

import zaltevo.trace.Trace;
import zaltevo.v0833api00.sam.util.DownloadablePackageWrapper;
import zaltevo.v0833api00.sam.util.FileNotDownloadableException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.filechooser.FileFilter;

class AllFirmwareFileFilter extends FileFilter
{

  public boolean accept(File file)
  {
    boolean accept = false;

    // Directories pass without inspection so navigation still works; entries that are neither
    // directory nor regular file stay rejected.
    if (file.isDirectory())
    {
      accept = true;
    }
    else if (file.isFile())
    {
      try
      {
        // The constructor throws for non-package, missing or unreadable files, and each case
        // leaves accept false.
        DownloadablePackageWrapper dlPackage =
          new DownloadablePackageWrapper(file);
        if (dlPackage.containsFirmwareImage())
        {
          accept = true;
        }
      }
      catch (FileNotDownloadableException e)
      {
        Trace.println(16, file.getPath() + 
          "is not a Downloadable Package.");
      }
      catch (FileNotFoundException e)
      {
        Trace.println(16, 
          "FileNotFoundException attempting to wrap " + file.getPath());
      }
      catch (IOException e)
      {
        Trace.println(16, 
          "IOException attempting to wrap " + file.getPath());
      }
      catch (Exception e)
      {
        // The catch-all stops any other exception from escaping accept, which the chooser calls
        // once per listed entry.
        Trace.println(16, 
          "Unknown Exception attempting to wrap " + file.getPath());
      }
    }

    return accept;
  }

  public String getDescription()
  {
    // The description string is looked up by key through Resource.
    return Resource.getString("ALL_FIRMWARE_FILE_FILTER_DESCRIPTION");
  }

}
