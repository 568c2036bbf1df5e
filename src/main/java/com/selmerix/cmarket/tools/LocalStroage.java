/*
 * Persists small app values and cached lists as Java-serialized objects, one file per value, in
 * the app's private files directory. Each pair of set/get methods shares a file name: the setter
 * replaces the file and writes one object, and the getter reads it back and casts it to the
 * expected type. String and User getters return null when the file is missing or unreadable, while
 * list getters return an empty list instead. Cuisine lists get one file per class_id, and the
 * token and search-history files can also be removed outright. All failures are caught inside each
 * method, so no method throws to its caller.
 */
package com.selmerix.cmarket.tools;

import android.content.Context;

import com.selmerix.cmarket.bean.Banner;
import com.selmerix.cmarket.bean.Cuisine;
import com.selmerix.cmarket.bean.SearchHistory;
import com.selmerix.cmarket.bean.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Static-only holder of the read/write helpers; no instance state is shared between calls, only
 * the files on disk.
 */
public class LocalStroage {

	/**
	 * Private so the class cannot be instantiated.
	 */
	private LocalStroage() {
		
	}
	
	/**
	 * Stores the given string in version.xml, replacing any earlier value; getLocalVersion reads
	 * the same file.
	 */
	public static void setLocalVersion(final Context context,final String version) {
		FileOutputStream fileOut = null;
		ObjectOutputStream out = null;
		try {
			
			// The .xml name is only a file name: the content is a Java serialization stream, not
			// XML text.
			File file = new File(context.getFilesDir().getPath(),"version.xml");
			if (file.exists()) {
				// Deleting and recreating the file means the new object replaces the old one
				// rather than following it.
				file.delete();
			}
			file.createNewFile();
			fileOut  = new FileOutputStream(file.getPath());
			// Constructing ObjectOutputStream writes the stream header, so the file can only be
			// read back through ObjectInputStream.
			out = new ObjectOutputStream(fileOut);
			out.writeObject(version);
		}catch (Exception e) {
			// Exceptions are absorbed here and the caller gets no signal. If writing fails after
			// the file was created, an empty file remains, and the getter then hits end of stream
			// and returns null.
			e.getMessage();
		}finally{
			try {
				// Closing the object stream also closes the file stream beneath it. The separate
				// fileOut close covers the case where the ObjectOutputStream constructor failed
				// and out stayed null.
				if (out != null) {
					out.close();
				}
				if (fileOut != null) {
					fileOut.close();
				}
			} catch (IOException e) {
				e.getMessage();
			}
		}
		
	}
	/**
	 * Returns null when version.xml does not exist, or when reading or casting it fails.
	 */
	public static String getLocalVersion(final Context context){
		 String version = null;
		
		FileInputStream fileIn = null;
		
		ObjectInputStream in = null;
		
		try {
			File file = new File(context.getFilesDir().getPath(),"version.xml");
			if (!file.exists()) {
				return null;
			}
			fileIn = new FileInputStream(file.getPath());
			in  = new ObjectInputStream(fileIn);
			// If the file holds something other than a String, the ClassCastException is caught
			// and version stays null.
			version = (String) in.readObject();

		} catch (Exception e) {
			e.getMessage();
		}
		finally {
			try {
				if (in != null) {
					in.close();
				}
				if (fileIn != null) {
					fileIn.close();
				}
			} catch (IOException e) {
				e.getMessage();
			}
		}
		return version;
	}
	
	/**
	 * Same write pattern as setLocalVersion, but uses serverVersion.xml, so each value is replaced
	 * independently.
	 */
	public static void setServerVersion(final Context context,final String serverVersion){
		FileOutputStream fileOut = null;
		ObjectOutputStream out = null;
		try {
			
			File file = new File(context.getFilesDir().getPath(),"serverVersion.xml");
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			fileOut  = new FileOutputStream(file.getPath());
			out = new ObjectOutputStream(fileOut);
			out.writeObject(serverVersion);
		}catch (Exception e) {
			e.getMessage();
		}finally{
			try {
				if (out != null) {
					out.close();
				}
				if (fileOut != null) {
					fileOut.close();
				}
			} catch (IOException e) {
				e.getMessage();
			}
		}
	}
	
	/**
	 * Reads serverVersion.xml and returns null when it is absent or unreadable.
	 */
	public static String getServerVersion(final Context context) {
		String serverVersion = null;
		
		FileInputStream fileIn = null;
		
		ObjectInputStream in = null;
		
		try {
			File file = new File(context.getFilesDir().getPath(),"serverVersion.xml");
			if (!file.exists()) {
				return null;
			}
			fileIn = new FileInputStream(file.getPath());
			in = new ObjectInputStream(fileIn);
			serverVersion = (String) in.readObject();

		} catch (Exception e) {
			e.getMessage();
		}
		finally {
			try {
				if (in != null) {
					in.close();
				}
				if (fileIn != null) {
					fileIn.close();
				}
			} catch (IOException e) {
				e.getMessage();
			}
		}
		return serverVersion;
	}
	/**
	 * Writes the id to weixinapid.xml. The getter must use this exact file name, or it will always
	 * find no file.
	 */
	public static void setLocalWeiXinAPPID(final Context context,final String appid) {
		
		FileOutputStream fileOut = null;
		ObjectOutputStream out = null;
		try {
			
			File file = new File(context.getFilesDir().getPath(),"weixinapid.xml");
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			fileOut  = new FileOutputStream(file.getPath());
			out = new ObjectOutputStream(fileOut);
			out.writeObject(appid);
		}catch (Exception e) {
			e.getMessage();
		}finally{
			try {
				if (out != null) {
					out.close();
				}
				if (fileOut != null) {
					fileOut.close();
				}
			} catch (IOException e) {
				e.getMessage();
			}
		}
	}
	
	/**
	 * Returns the id stored by setLocalWeiXinAPPID, or null if there is none or it cannot be read.
	 */
	public static String getLocalWeixinAPPID(final Context context) {
		String appid = null;
		
		FileInputStream fileIn = null;
		
		ObjectInputStream in = null;
		
		try {
			File file = new File(context.getFilesDir().getPath(),"weixinapid.xml");
			if (!file.exists()) {
				return null;
			}
			fileIn = new FileInputStream(file.getPath());
			in  = new ObjectInputStream(fileIn);
			appid = (String) in.readObject();

		} catch (Exception e) {
			e.getMessage();
		}
		finally {
			try {
				if (in != null) {
					in.close();
				}
				if (fileIn != null) {
					fileIn.close();
				}
			} catch (IOException e) {
				e.getMessage();
			}
		}
		return appid;
	}
	
	/**
	 * Writes the token to token.xml, replacing any earlier token.
	 */
	public static void setLocalToken(final Context context,final String token){
		
		FileOutputStream fileOut = null;
		ObjectOutputStream out = null;
		try {
			
			File file = new File(context.getFilesDir().getPath(),"token.xml");
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			fileOut  = new FileOutputStream(file.getPath());
			out = new ObjectOutputStream(fileOut);
			out.writeObject(token);
		}catch (Exception e) {
			e.getMessage();
		}finally{
			try {
				if (out != null) {
					out.close();
				}
				if (fileOut != null) {
					fileOut.close();
				}
			} catch (IOException e) {
				e.getMessage();
			}
		}
	}
	
	/**
	 * Returns null when no token file exists, for example after deleteToken.
	 */
	public static String getLocalToken(final Context context) {
		String token = null;
		
		FileInputStream fileIn = null;
		
		ObjectInputStream in = null;
		
		try {
			File file = new File(context.getFilesDir().getPath(),"token.xml");
			if (!file.exists()) {
				return null;
			}
			fileIn = new FileInputStream(file.getPath());
			in = new ObjectInputStream(fileIn);
			token = (String) in.readObject();

		} catch (Exception e) {
			e.getMessage();
		}
		finally {
			try {
				if (in != null) {
					in.close();
				}
				if (fileIn != null) {
					fileIn.close();
				}
			} catch (IOException e) {
				e.getMessage();
			}
		}
		return token;
	}
	
	/**
	 * The result of delete is ignored, so a failed deletion is not reported. Later getLocalToken
	 * calls still find the old file.
	 */
	public static void deleteToken(final Context context) {
		File file = new File(context.getFilesDir().getPath(),"token.xml");
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Replaces the whole stored history with this list. Passing null stores a serialized null,
	 * which the getter turns into an empty list.
	 */
	public static void setLocalSearchHistory(final Context context,final ArrayList<SearchHistory> listSearch) {
		FileOutputStream fileOut = null;
		ObjectOutputStream out = null;
		try {
			
			File file = new File(context.getFilesDir().getPath(),"history.xml");
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			fileOut  = new FileOutputStream(file.getPath());
			out = new ObjectOutputStream(fileOut);
			out.writeObject(listSearch);
		}catch (Exception e) {
			e.getMessage();
		}finally{
			try {
				if (out != null) {
					out.close();
				}
				if (fileOut != null) {
					fileOut.close();
				}
			} catch (IOException e) {
				e.getMessage();
			}
		}
	}
	
	/**
	 * Never returns null. A missing file, a read failure or a stored null all yield a new empty
	 * list.
	 */
	public static ArrayList<SearchHistory> getLocalSearchHistory(final Context context) {
		ArrayList<SearchHistory> listSearch = new ArrayList<SearchHistory>();
		
		FileInputStream fileIn = null;
		
		ObjectInputStream in = null;
		
		try {
			File file = new File(context.getFilesDir().getPath(),"history.xml");
			if (!file.exists()) {
				return listSearch;
			}
			fileIn = new FileInputStream(file.getPath());
			in  = new ObjectInputStream(fileIn);
			// The cast is unchecked, so only the outer ArrayList type is verified here. A wrong
			// element type surfaces only when an element is used.
			listSearch = (ArrayList<SearchHistory>) in.readObject();

		} catch (Exception e) {
			e.getMessage();
		}
		finally {
			try {
				if (in != null) {
					in.close();
				}
				if (fileIn != null) {
					fileIn.close();
				}
			} catch (IOException e) {
				e.getMessage();
			}
		}
		// Example: after setLocalSearchHistory(context, null), readObject returns null, and this
		// check replaces it with an empty list.
		if (listSearch == null) {
			listSearch = new ArrayList<SearchHistory>();
		}
		return listSearch;
	}
	
	/**
	 * After this call, getLocalSearchHistory returns an empty list until a new history is saved.
	 */
	public static void deleteSearchHistory(final Context context){
		File file = new File(context.getFilesDir().getPath(),"history.xml");
		if (file.exists()) {
			file.delete();
		}
	}
	
	/**
	 * User must be serializable (including its fields). Otherwise writeObject throws
	 * NotSerializableException, which is caught below.
	 */
	public static void setLocalUser(final Context context,final User user) {
		
		FileOutputStream fileOut = null;
		ObjectOutputStream out = null;
		try {
			
			File file = new File(context.getFilesDir().getPath(),"User.xml");
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			fileOut  = new FileOutputStream(file.getPath());
			out = new ObjectOutputStream(fileOut);
			out.writeObject(user);
		}catch (Exception e) {
			// This is the only method here that prints the stack trace before absorbing the
			// exception.
			e.printStackTrace();
			e.getMessage();
		}finally{
			try {
				if (out != null) {
					out.close();
				}
				if (fileOut != null) {
					fileOut.close();
				}
			} catch (IOException e) {
				e.getMessage();
			}
		}
		
	}
	
	/**
	 * Returns null if User.xml is missing, or if reading or casting it fails.
	 */
	public static User getLocalUser(final Context context) {
        User user = null;
		
		FileInputStream fileIn = null;
		
		ObjectInputStream in = null;
		
		try {
			File file = new File(context.getFilesDir().getPath(),"User.xml");
			if (!file.exists()) {
				return null;
			}
			fileIn = new FileInputStream(file.getPath());
			in  = new ObjectInputStream(fileIn);
			user = (User) in.readObject();

		} catch (Exception e) {
			e.getMessage();
		}
		finally {
			try {
				if (in != null) {
					in.close();
				}
				if (fileIn != null) {
					fileIn.close();
				}
			} catch (IOException e) {
				e.getMessage();
			}
		}
		return user;
	}
	
	/**
	 * Stores the full banner list in Banner.xml, overwriting the previous list.
	 */
	public static void setLocalBanner(final Context context,final ArrayList<Banner> list) {
		
		FileOutputStream fileOut = null;
		ObjectOutputStream out = null;
		try {
			
			File file = new File(context.getFilesDir().getPath(),"Banner.xml");
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			fileOut  = new FileOutputStream(file.getPath());
			out = new ObjectOutputStream(fileOut);
			out.writeObject(list);
		}catch (Exception e) {
			e.getMessage();
		}finally{
			try {
				if (out != null) {
					out.close();
				}
				if (fileOut != null) {
					fileOut.close();
				}
			} catch (IOException e) {
				e.getMessage();
			}
		}
		
	}
	
	/**
	 * Falls back to an empty list, never null, using the same rules as getLocalSearchHistory.
	 */
	public static ArrayList<Banner> getLocalBanner(final Context context) {
		ArrayList<Banner> list = new ArrayList<Banner>();
		
		FileInputStream fileIn = null;
		
		ObjectInputStream in = null;
		
		try {
			File file = new File(context.getFilesDir().getPath(),"Banner.xml");
			if (!file.exists()) {
				return list;
			}
			fileIn = new FileInputStream(file.getPath());
			in  = new ObjectInputStream(fileIn);
			list = (ArrayList<Banner>) in.readObject();

		} catch (Exception e) {
			e.getMessage();
		}
		finally {
			try {
				if (in != null) {
					in.close();
				}
				if (fileIn != null) {
					fileIn.close();
				}
			} catch (IOException e) {
				e.getMessage();
			}
		}
		if (list == null) {
			list = new ArrayList<Banner>();
		}
		return list;
	}
	
	
	/**
	 * Each class_id gets its own file. For example, class_id 3 writes Cuisint3.xml and class_id -1
	 * writes Cuisint-1.xml, so saving one class never touches another.
	 */
	public static void setLocalCuisine(final Context context,final ArrayList<Cuisine> list,final int class_id) {
		
		FileOutputStream fileOut = null;
		ObjectOutputStream out = null;
		try {
			
			File file = new File(context.getFilesDir().getPath(),"Cuisint"+class_id+".xml");
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			fileOut  = new FileOutputStream(file.getPath());
			out = new ObjectOutputStream(fileOut);
			out.writeObject(list);
		}catch (Exception e) {
			e.getMessage();
		}finally{
			try {
				if (out != null) {
					out.close();
				}
				if (fileOut != null) {
					fileOut.close();
				}
			} catch (IOException e) {
				e.getMessage();
			}
		}
		
	}
	
	/**
	 * Must be called with the same class_id used when saving. An id that was never saved has no
	 * file and yields an empty list.
	 */
	public static ArrayList<Cuisine> getLocalCuisine(final Context context,final int class_id) {
		ArrayList<Cuisine> list = new ArrayList<Cuisine>();
		
		FileInputStream fileIn = null;
		
		ObjectInputStream in = null;
		
		try {
			File file = new File(context.getFilesDir().getPath(),"Cuisint"+class_id+".xml");
			if (!file.exists()) {
				return list;
			}
			fileIn = new FileInputStream(file.getPath());
			in  = new ObjectInputStream(fileIn);
			list = (ArrayList<Cuisine>) in.readObject();

		} catch (Exception e) {
			e.getMessage();
		}
		finally {
			try {
				if (in != null) {
					in.close();
				}
				if (fileIn != null) {
					fileIn.close();
				}
			} catch (IOException e) {
				e.getMessage();
			}
		}
		// Covers a serialized null stored by setLocalCuisine, so callers can iterate the result
		// without a null check.
		if (list == null) {
			list = new ArrayList<Cuisine>();
		}
		return list;
	}
	
}
