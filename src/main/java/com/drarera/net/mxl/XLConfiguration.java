/*
 * Persists one configuration string in a file under the app's private files directory, and caches
 * the last value read in a static field. getConfig reads the file if it exists, setConfig
 * overwrites it, and deleteConfigurationFile empties it rather than removing it. Any I/O failure
 * is rethrown as a RuntimeException.
 */
package com.drarera.net.mxl;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class XLConfiguration
{
	private static final String CONFIGFILE = "MXLFORTVCONFIG";
	/**
	 * Shared across calls. If the file is absent, getConfig returns the last value read, or null
	 * if nothing has been read yet.
	 */
	private static String config = null;

	public static String getConfig(Context context)
	{
		File configFile = new File(context.getFilesDir(), CONFIGFILE);
		try
		{
			if (configFile.exists())
			{
				config = readConfigurationFile(configFile);
			}
		} catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		return config;
	}

	public static void setConfig(Context context, String config)
	{
		File configFile = new File(context.getFilesDir(), CONFIGFILE);

		try
		{
			if (!configFile.exists())
			{
				configFile.createNewFile();
				writeConfigurationFile(configFile, config);
			} else
			{
				writeConfigurationFile(configFile, config);
			}
		} catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	public static void deleteConfigurationFile(Context context)
	{
		File configFile = new File(context.getFilesDir(), CONFIGFILE);
		try
		{
			if (configFile.exists())
			{
				clearConfigurationFile(configFile);
			}
		} catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	private static String readConfigurationFile(File configFile) throws IOException
	{
		// read the configuration file in to a byte array
		RandomAccessFile f = new RandomAccessFile(configFile, "r");
		byte[] b = new byte[(int) f.length()];
		f.readFully(b);
		f.close();
		// Bytes decode with the platform default charset, the same one getBytes uses when writing.
		return new String(b);
	}

	private static void writeConfigurationFile(File configFile, String config) throws IOException
	{
		// FileOutputStream truncates the file, so the new string fully replaces the old content.
		FileOutputStream out = new FileOutputStream(configFile);
		try
		{
			out.write(config.getBytes());
		} finally
		{
			out.close();
		}
	}

	private static void clearConfigurationFile(File configFile) throws IOException
	{
		FileOutputStream out = new FileOutputStream(configFile);
		// Zero bytes are written after truncation, so getConfig later reads back an empty string.
		out.write(new String("").getBytes());
		out.close();
	}
}
