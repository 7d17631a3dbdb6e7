/*
 * Swing file-chooser filter that lets the user browse into any directory but lists a regular file
 * only if it opens as a downloadable package holding a firmware image. accept wraps each candidate
 * file in DownloadablePackageWrapper and asks whether it holds firmware. getDescription supplies
 * the chooser's label text from the resource bundle.
 */
package zaltevo.v0830api00.sam.controllerdownload;

import zaltevo.trace.Trace;
import zaltevo.v0830api00.sam.util.DownloadablePackageWrapper;
import zaltevo.v0830api00.sam.util.FileNotDownloadableException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.filechooser.FileFilter;

class AllFirmwareFileFilter extends FileFilter{
	public boolean accept(File pathnameFile){
		boolean acceptable = false;

		// Directories are accepted so the chooser can still navigate into them.
		if(pathnameFile.isDirectory()){
			acceptable = true;			
		}else{//file
			// A path that is neither a directory nor a regular file, such as one that does not
			// exist, stays rejected.
			if(pathnameFile.isFile()){
				try{
					// Any exception while wrapping or inspecting is traced at level 16 and leaves
					// acceptable false, so the file is just hidden instead of failing the chooser.
					DownloadablePackageWrapper pkgContainer = new DownloadablePackageWrapper(pathnameFile);
					acceptable = pkgContainer.containsFirmwareImage();
				}catch(FileNotDownloadableException e){
					Trace.println(16, new StringBuffer().append(pathnameFile.getPath()).append("is not a Downloadable Package.").toString());
				}catch(FileNotFoundException e){
					Trace.println(16, new StringBuffer().append("FileNotFoundException attempting to wrap ").append(pathnameFile.getPath()).toString());
				}catch(IOException e){
					Trace.println(16, new StringBuffer().append("IOException attempting to wrap ").append(pathnameFile.getPath()).toString());
				}catch(Exception e){
					Trace.println(16, new StringBuffer().append("Unknown Exception attempting to wrap ").append(pathnameFile.getPath()).toString());
				}//end catch
			}//end if
		}//end if

		return acceptable;
	}

	public String getDescription(){
		// The chooser shows this localized text in its file-type list.
		return Resource.getString("ALL_FIRMWARE_FILE_FILTER_DESCRIPTION");
	}
}
