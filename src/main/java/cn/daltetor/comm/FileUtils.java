/*
 * Provides file helpers for an Android app: it serializes one object to and from the app's private
 * files, splits path strings, resolves a content or file Uri to a path, and copies assets out to
 * disk. It also picks file and cache folders with fallbacks, reads free space and deletes
 * recursively. The object, write and delete helpers report failure through their return value
 * (false, null or -1) and log the exception, while the two asset copiers can throw IOException.
 */
package cn.daltetor.comm;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class FileUtils {
	
	private static final String TAG = "FileUtils";

	private static final String EXTERNAL_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";
	
	public static boolean writeObjectStream(Context context, Object obj, String file) {
		FileOutputStream f_out;
		Log.d("writeObject", "file=" + file);
		try {
			// MODE_PRIVATE creates the file in the app's own files directory and replaces earlier
			// contents; file must be a bare name, since openFileOutput rejects path separators.
			f_out = context.openFileOutput(file, Context.MODE_PRIVATE);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}

		boolean ret = false;
		ObjectOutputStream obj_out = null;
		try {
			obj_out = new ObjectOutputStream(f_out);
			// obj and everything it references must be Serializable; otherwise writeObject throws
			// an IOException subclass and false is returned.
			obj_out.writeObject(obj);
			ret = true;
		} catch (IOException e) {
			ret = false;
			e.printStackTrace();
		} finally {
			try {
				// Closing the object stream also closes f_out; f_out is closed on its own only
				// when the wrapper was never built.
				if (obj_out != null)
					obj_out.close();
				else
					f_out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return ret;
	}
	
	public static Object readObjectStream(Context context, String file) {
		FileInputStream f_in;
		Log.d("readObject", "file=" + file);
		try {
			f_in = context.openFileInput(file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return null;
		}

		ObjectInputStream obj_in = null; 
		Object obj = null;
		try {
			obj_in = new ObjectInputStream(f_in);
			// The caller must cast the result. A missing file, a read error, an unknown class and
			// a stored null all yield null.
			obj = obj_in.readObject(); 
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (obj_in != null)
					obj_in.close();
				else
					f_in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return obj;
	}
	
	/*
	 * filename 如/sdcard/xxx.txt，返回xxx;没有'/'或'.'时原样返回
	 */
	public static String getFileName(String pathandname) {

		// Example: /sdcard/xxx.txt gives start 7 and end 11, so the result is "xxx". A '.' that
		// comes before the last '/' belongs to a folder, and the path is returned as it is.
		int start = pathandname.lastIndexOf("/");
		int end = pathandname.lastIndexOf(".");
		if (start != -1 && end > start) {
			return pathandname.substring(start + 1, end);
		} else {
			return pathandname;
		}
	}

	/*
	 * 返回最后一个'/'之后的部分，如/sdcard/xxx.txt返回xxx.txt;没有'/'时原样返回
	 */
	public static String getFilePath(String pathandname) {

		// A trailing '/' gives an empty string, so /sdcard/ returns "".
		int start = pathandname.lastIndexOf("/");
		if (start != -1) {
			return pathandname.substring(start + 1);
		} else {
			return pathandname;
		}
	}
	
	/**
	 * 获取文件的路径
	 * 
	 * @param c
	 * @param uri
	 * @return
	 */
	public static String getFilePathFromUri(Context c, Uri uri) {
		String filePath = null;
		// Only content and file schemes are handled; any other scheme returns null.
		if ("content".equals(uri.getScheme())) {
			// 如果是content类型的Uri
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			ContentResolver contentResolver = c.getContentResolver();
			Cursor cursor = contentResolver.query(uri, filePathColumn, null,
					null, null);
			// Only the first row is read. With no row or no data column the path stays null.
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			if (cursor.moveToFirst() && columnIndex != -1)
				filePath = cursor.getString(columnIndex);
			cursor.close();
		} else if ("file".equals(uri.getScheme())) {
			// 如果是file类型的Uri，直接获取图片对应的文件路径
			filePath = new File(uri.getPath()).getAbsolutePath();
		}
		return filePath;
	}
	
	/**
	 * @Title: copyAssetsFile
	 * @throws IOException
	 */
	public static int copyAssetsFile(Context context,String sourceFileName, String strOutFileName, boolean overwrite) throws IOException {
		File outFile = new File(strOutFileName);
		// With overwrite false an existing target is kept and 0 is returned, the same value an
		// empty asset gives; with true the old file is deleted first.
		if (overwrite){
			if (outFile.exists())
				outFile.delete();
		}
		else{
			if (outFile.exists())
				return 0;
		}
		Log.i("Utils", "source " + sourceFileName + " outFile " + strOutFileName);
		int len = 0;
		// A missing asset throws from open before the output stream is created; try-with-resources
		// closes both streams even when a write fails.
		try (InputStream myInput = context.getAssets().open(sourceFileName);
				OutputStream myOutput = new FileOutputStream(strOutFileName)) {
			byte[] buffer = new byte[1024];
			// Copies in 1 KB chunks until read returns -1. Example: a 2500-byte asset is read as
			// 1024, 1024 and 452 bytes, and 2500 is returned.
			int length = myInput.read(buffer);
			while (length > 0) {
				myOutput.write(buffer, 0, length);
				len += length;
				length = myInput.read(buffer);
			}

			myOutput.flush();
		}
		return len;
	}
	
	public static boolean writeToFile(Context context,String data, String strOutFileName)
	{
		try (OutputStream myOutput = new FileOutputStream(strOutFileName)) {
			// getBytes() uses the platform default charset, and an existing file at this path is
			// replaced.
			myOutput.write(data.getBytes());
	
			myOutput.flush();
			return true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return false;
	}

	/**
	 * @Title: copyAssetsAllFile
	 * @param destDir
	 * @param overwrite
	 * @throws IOException
	 * @return: int -1=fail other=succ
	 */
	public static int copyAssetsAllFile(Context context,String destDir, boolean overwrite) throws IOException {
		
		int count = 0;
		// An empty asset path lists only the top level of the assets; nested folders are not
		// walked.
		String assetDir = "";
		String[] files = context.getResources().getAssets().list(assetDir);
		File mWorkingPath = new File(destDir);
		if (!mWorkingPath.exists()) {
			if (!mWorkingPath.mkdirs()) {
				Log.e("--CopyAssets--", "cannot create directory.");
				return -1;
			}
		}
		for (int i = 0; i < files.length; i++) {
			String fileName = files[i];
			try {
			// count grows for each copy that does not throw, including targets skipped because
			// they exist; a failed entry is logged and the loop goes on.
			if (assetDir.length() == 0)
				FileUtils.copyAssetsFile(context,fileName, destDir + "/" + fileName, overwrite);
			else
				FileUtils.copyAssetsFile(context,assetDir + "/" + fileName, destDir + "/" + fileName, overwrite);
				count ++;
			} catch (FileNotFoundException e) {
				Log.e("Utils", "copyAssetsAllFile:" + fileName + " not found");
			} catch (IOException ie) {
				Log.e("Utils", "copyAssetsAllFile:" + fileName + " IOException:" + ie.getMessage());
			}
		}
		return count;
	}
	
	public static boolean isExits(String name)
	{
		if(name == null){
			return false ;
		}
		File outFile = new File(name);
		return outFile.exists() ;
	}
	
	public static File getFileDirectory(Context context) {
		File appCacheDir = context.getFilesDir();

		// Falls back to the usual internal files path built from the package name.
		if (appCacheDir == null) {
			String cacheDirPath = "/data/data/" + context.getPackageName() + "/files/";
			appCacheDir = new File(cacheDirPath);
		}
		return appCacheDir;
	}
	
	public static File getCacheDirectory(Context context,String dirName) {
		File appCacheDir = null;
		// Order of choice: the external cache folder when storage is mounted and the write
		// permission is held, then the internal cache root without dirName, then a path built from
		// the package name.
		if ("mounted".equals(Environment.getExternalStorageState()) && hasExternalStoragePermission(context)) {
			appCacheDir = getExternalCacheDir(context,dirName);
		}
		if (appCacheDir == null) {
			appCacheDir = context.getCacheDir();
		}

		if (appCacheDir == null) {
			String cacheDirPath = "/data/data/" + context.getPackageName() + "/cache/";
			Log.w("Cant't define system cache directory! '%s' will be used.",cacheDirPath);
			appCacheDir = new File(new File(cacheDirPath), dirName);
		}
		return appCacheDir;
	}
	
	/**
	 * 获取外部的存在
	 * @param context
	 * @return
	 */
	public static boolean isHasExternalStorage(Context context){
		return "mounted".equals(Environment.getExternalStorageState()) && hasExternalStoragePermission(context) ;
	}

	public static File getExternalCacheDir(Context context,String dirName) {
		File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
		File cacheDir = new File(new File(dataDir, context.getPackageName()),"cache");
		File appCacheDir = new File(cacheDir, dirName);
		if (!appCacheDir.exists()) {
			if (!appCacheDir.mkdirs()) {
				Log.w(TAG, "Unable to create external cache directory");
				return null;
			}
			try {
				// A .nomedia file asks media scanners to skip the folder; it is written only on
				// first creation, and failing to write it does not fail the call.
				new File(appCacheDir, ".nomedia").createNewFile();
			} catch (IOException e) {
				Log.i(TAG, "Cat't create \".nomedia\" file in application external cache directory");
			}
		}
		return appCacheDir;
	}

	private static boolean hasExternalStoragePermission(Context context) {
		int perm = context.checkCallingOrSelfPermission(EXTERNAL_STORAGE_PERMISSION);
		return perm == PackageManager.PERMISSION_GRANTED;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static long getUsableSpace(File path) {
		if (path == null)
			return -1;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			return path.getUsableSpace();
		}
		if (!path.exists())
			return 0;
		
		StatFs stats = new StatFs(path.getPath());
		
		// Cast to long before multiplying: 4096-byte blocks times 1,000,000 free blocks is
		// 4,096,000,000, past int's 2,147,483,647.
		return (long) stats.getBlockSize() * stats.getAvailableBlocks();
	}
	public static int  delete(File file) {
		  int count = 0; 
		  // Returns 1 for a file or an empty directory, 0 for a non-empty directory because
		  // children's counts are not added, and -1 when the path is neither, such as a missing
		  // path.
		  if (file.isFile()) {
			  Log.d("file","delete "+file.getAbsolutePath()) ;
			  file.delete();
			  ++count;
			  return count;
		  }
		  if (file.isDirectory()) {
			  Log.d("file","begin delete dir "+file.getAbsolutePath()) ;
			  File[] childFiles = file.listFiles();
			  if (childFiles == null || childFiles.length == 0) {
				  Log.d("file","delete "+file.getAbsolutePath()) ;
				  file.delete();
				  ++count;
				  return count;
			  }
			  for(int i=0; i<childFiles.length; i++) {
				  // Children go first because File.delete removes a directory only when it is
				  // empty.
				  delete(childFiles[i]);
			  }
			  file.delete(); 
			  return count;
		  }
		  return -1;
	}
	
	public static int delete(String dir) {
		 try {
			 File file = new File(dir);
			 int count = delete(file) ;
			 return count ;
		 } catch (Exception e) {
			 e.printStackTrace(); 
			 return -1;
		 }
	}
}
