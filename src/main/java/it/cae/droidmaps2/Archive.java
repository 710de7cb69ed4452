/*
 * Manages the app's folder on external storage. init checks whether media is mounted, sets the
 * folder path under Android/data/<package> and creates the folder; the other file methods build
 * their paths from that path, so init must run first. exportData writes a map snapshot as PNG and,
 * for non-demo users, a CSV, optionally sharing them through a chooser. exportCfg and importCfg
 * write and read the configuration list as JSON, and validateCfg rewrites it when an entry
 * changes. init, existsCfg and the export and import methods print errors to stderr and swallow
 * them.
 */
package it.cae.droidmaps2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Archive
{
	static final String SD_FILE_CFG = "config_list.txt";

	private static boolean mExternalStorageAvailable = false;
	private static boolean mExternalStorageWriteable = false;
	/**
	 * Set only when init sees media mounted read-write; for read-only or missing media it keeps
	 * its previous value, initially empty.
	 */
	private static String mSDPath = "";

	public static void init(Context context)
	{
		try
		{
			mExternalStorageAvailable = false;
			mExternalStorageWriteable = false;
			String state = Environment.getExternalStorageState();

			if(Environment.MEDIA_MOUNTED.equals(state))
			{
				// We can read and write the media
				mExternalStorageAvailable = mExternalStorageWriteable = true;
				mSDPath = Environment.getExternalStorageDirectory().getAbsolutePath().toString() + "/Android/data/" + context.getPackageName();
			}
			else if(Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
			{
				// We can only read the media
				mExternalStorageAvailable = true;
				mExternalStorageWriteable = false;
			}
			else
			{
				// Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
				mExternalStorageAvailable = mExternalStorageWriteable = false;
			}

			// Called in every media state, so the folder is created as soon as the path is known.
			touchDir();
		}
		catch(Exception ex)
		{
			System.err.println(ex.toString());
		}
    }

	public static String getPath()
	{
		return mSDPath;
	}

	public static void exportData(TwoExElementsArray exElements, Bitmap map, boolean toShare, Context ctx)
    {
		try
		{
    		Calendar calendar = Calendar.getInstance();
			// Builds a timestamp tag shaped yyyyMMdd_HHmmss. Calendar.MONTH is zero-based, hence
			// the +1, so January becomes 01, and each field is zero-padded, giving 8 digits, an
			// underscore and 6 digits.
			String tag = String.format("%04d", calendar.get(Calendar.YEAR)) + String.format("%02d", calendar.get(Calendar.MONTH) + 1) + String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH)) + "_" + String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY)) + String.format("%02d", calendar.get(Calendar.MINUTE)) + String.format("%02d", calendar.get(Calendar.SECOND));

			File dir = new File(mSDPath + "/");
			if(!touchDir())
				return;

			// Spaces in the element descriptions become hyphens in the PNG name.
			File fMapPng = new File(mSDPath + "/", exElements.getExElement1Desc().replace(" ", "-") + "_" + exElements.getExElement2Desc().replace(" ", "-") + "_" + tag + ".png");
	
			FileOutputStream fOut = new FileOutputStream(fMapPng);
			// PNG is lossless, so the quality argument of 100 is ignored.
			map.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.close();

			File fMapCSV = null;
			// The CSV is written only for non-demo users, and the same check below decides whether
			// it is attached, so fMapCSV is set whenever it is added.
			if(PersistentStorage.data.userIsNotDemo())
			{
				fMapCSV = new File(mSDPath + "/", exElements.getExElement1Desc() + "_" + exElements.getExElement2Desc() + "_" + tag + ".csv");
				exElements.createCSV(fMapCSV, PersistentStorage.data.getSeparator());
			}

			if(toShare)
			{
				final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
				emailIntent.setType("text/plain");
				emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, exElements.getExElement1Desc() + "_" + exElements.getExElement2Desc() + "_" + tag);

				ArrayList<Uri> uris = new ArrayList<Uri>();
				uris.add(Uri.fromFile(fMapPng));
				if(PersistentStorage.data.userIsNotDemo())
					uris.add(Uri.fromFile(fMapCSV));

				// Default VM policy, so file:// URIs can be shared
				StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

				emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
				ctx.startActivity(Intent.createChooser(emailIntent, ctx.getString(R.string.send_using)));
			}
		}
	    catch(Exception ex){ System.err.println(ex.toString()); }
    }

	public static void exportCfg(List<PersistentData> cfgList)
    {
		try
		{
			GsonBuilder builder = new GsonBuilder();
			// Only fields marked with @Expose are written, and importCfg uses the same builder
			// setting, so it reads back exactly those fields.
			builder.excludeFieldsWithoutExposeAnnotation();
			Gson gson = builder.create();
			
			File fCfgList = new File(mSDPath + "/" + SD_FILE_CFG);
	
			FileOutputStream fOut = new FileOutputStream(fCfgList);
			// Replaces any existing file with the whole list encoded as UTF-8.
			fOut.write(gson.toJson(cfgList).getBytes(StandardCharsets.UTF_8));
			fOut.close();
		}
	    catch(Exception ex){ System.err.println(ex.toString()); }
    }

	public static List<PersistentData> importCfg()
    {
		List<PersistentData> cfgList = null;
		Type collectionType = new TypeToken<List<PersistentData>>(){}.getType();
		
		try
		{
			GsonBuilder builder = new GsonBuilder();
			builder.excludeFieldsWithoutExposeAnnotation();
			Gson gson = builder.create();
			
			File fCfgList = new File(mSDPath + "/" + SD_FILE_CFG);
	
			StringBuffer fileString = new StringBuffer();
			InputStreamReader filePropStream = new InputStreamReader(new FileInputStream(fCfgList), StandardCharsets.UTF_8);
			int content;
			while((content = filePropStream.read()) != -1)
				fileString.append((char)content);
			filePropStream.close();
			cfgList = gson.fromJson(fileString.toString(), collectionType);
		}
	    catch(Exception ex){ System.err.println(ex.toString()); }

		// A missing or unreadable file, malformed JSON or an empty file leaves cfgList null, and
		// callers then get an empty list instead of null.
		if(cfgList == null)
			return new ArrayList<PersistentData>();
		else
			return cfgList;
    }

	public static void validateCfg(List<PersistentData> cfgList)
    {
		boolean modified = false;

		// An entry whose validate() returns true counts as changed, and one such entry is enough
		// to rewrite the whole list; an empty or unchanged list writes nothing.
		for(int i = 0; i < cfgList.size(); i++)
			if(cfgList.get(i).validate())
				modified = true;

		if(modified)
			exportCfg(cfgList);
    }
	
	public static boolean existsCfg()
	{
		boolean ret = false;
		try
	    {
			File fCfgList = new File(mSDPath + "/" + SD_FILE_CFG);
			ret = fCfgList.exists();
	    }
	    catch(Exception ex){ System.err.println(ex.toString()); }

		return ret;
	}

	public static boolean isWriteable()
	{
		// True only when init found the media mounted read-write.
		return mExternalStorageAvailable && mExternalStorageWriteable;
	}

	public static boolean touchDir()
	{
		File dir = new File(mSDPath + "/");

		// mkdirs also creates missing parent folders and returns false if creation fails, while a
		// path that already exists returns true.
		if(!dir.exists())
			return dir.mkdirs();
		else
			return true;
	}
}
