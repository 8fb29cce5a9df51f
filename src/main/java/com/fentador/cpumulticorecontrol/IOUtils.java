/*
 * Reads and deletes saved profiles, and finds the su binary. Each profile is a Java-serialized
 * Profile stored as a .prof file in the app's private files directory. The three profile methods
 * share one scan: list matching names, open each with openFileInput, deserialize it, then collect
 * it, delete it or return it by guid. A file that fails to open or deserialize is logged and
 * skipped, so the scan goes on to the next name.
 */
package com.fentador.cpumulticorecontrol;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

public class IOUtils {

	public static List<Profile> loadProfiles(Context context)
	{
		List<Profile> profs = new ArrayList<Profile>();
		File dir = context.getFilesDir();
		FilenameFilter profFilter = new FilenameFilter()
		{
			File f;
			public boolean accept(File dir, String name)
			{
				// Accepts .prof names and also directories. A directory then fails when
				// openFileInput tries to open it, and the catches below skip it.
				if(name.endsWith(".prof"))
					return true;
			    else
			    {
			    	f = new File(dir.getAbsolutePath() + "/" + name);
			    	return f.isDirectory(); 
			    }
			}
		};	
		String[] subFiles = dir.list(profFilter);		
		for(String filePath : subFiles)
		{
			// openFileInput takes a bare name relative to getFilesDir(), which is the form
			// dir.list returns.
			try (FileInputStream fis = context.openFileInput(filePath))
			{
		 		ObjectInputStream is = new ObjectInputStream(fis);
				Profile pr = (Profile) is.readObject();
				is.close();
				profs.add(pr);
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (StreamCorruptedException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			} 
			catch (ClassNotFoundException e)
			{
				e.printStackTrace();
			}			
		}
		// The list is empty when no file matches or every read failed; its order follows dir.list.
		return profs;
	}
	
	public static void deleteProfile(Context context, String guid)
	{
		File dir = context.getFilesDir();
		FilenameFilter profFilter = new FilenameFilter() {
			File f;
			public boolean accept(File dir, String name) {
				if(name.endsWith(".prof"))
					return true;
			    else
			    {
			    	f = new File(dir.getAbsolutePath() + "/" + name);
			    	return f.isDirectory(); 
			    }
			}
		};
		
		String[] subFiles = dir.list(profFilter);		
		for(String filePath :subFiles)
		{
			try (FileInputStream fis = context.openFileInput(filePath))
			{
		 		ObjectInputStream is = new ObjectInputStream(fis);
				Profile pr = (Profile) is.readObject();
				is.close();
				// The scan continues after a match, so every file carrying this guid is removed.
				if(pr.guid.equals(guid))
				{
					context.deleteFile(filePath);
				}
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (StreamCorruptedException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			} 
			catch (ClassNotFoundException e)
			{
				e.printStackTrace();
			}			
		}
	}
	
	public static Profile getProfile(Context context, String guid)
	{
		File dir = context.getFilesDir();
		FilenameFilter profFilter = new FilenameFilter() {
			File f;
			public boolean accept(File dir, String name) {
				if(name.endsWith(".prof"))
					return true;
			    else
			    {
			    	f = new File(dir.getAbsolutePath() + "/" + name);
			    	return f.isDirectory(); 
			    }
			}
		};
		
		String[] subFiles = dir.list(profFilter);		
		for(String filePath : subFiles)
		{
			try (FileInputStream fis = context.openFileInput(filePath))
			{
		 		ObjectInputStream is = new ObjectInputStream(fis);
				Profile pr = (Profile) is.readObject();
				is.close();
				// The first file whose guid matches is returned; null comes back when none does.
				if(pr.guid.equals(guid))
				{
					return pr;
				}
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (StreamCorruptedException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			} 
			catch (ClassNotFoundException e)
			{
				e.printStackTrace();
			}			
		}
		return null;
	}
	
	public static String su()
    {
    	// Two fixed locations are checked in order, /system/bin first; null means neither exists.
    	String out = "/system/bin/su";
    	String outAlt = "/system/xbin/su";
    	if(new File(out).exists())
    	{
    		return out;
    	}
    	else if(new File(outAlt).exists())
    	{
    		return outAlt;
    	}
    	return null;
    }

}
