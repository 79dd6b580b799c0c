/*
 * Reports storage sizes in bytes: StatFs figures for the data directory, and for non-emulated
 * volumes found through methods looked up by name with reflection. getExternalStorageSizes ties
 * the reflection helpers together: getStorageVolumes lists volumes, isVolumeEmulated filters them
 * and getVolumePath gives the path handed to StatFs. Errors are caught and logged, and the methods
 * fall back to 0, an empty string, false, null or an empty array instead of throwing.
 */
package com.zalnolio.smartsdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.util.Log;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StorageUtil
{
	/**
	 * Returns 0 when context is null or StatFs fails; context serves only as that guard. Below API
	 * 18 the total is block count times block size, e.g. 2,000,000 blocks of 4096 bytes gives
	 * 8,192,000,000, so both are held as long.
	 */
	@SuppressLint("NewApi")
	public static long getInternalTotalSize(Context context)
	{
		long totalSize = 0;
		File root = Environment.getDataDirectory();

		if (null != root && null != context) {
			SdkLog.debug("getInternalTotalSizeLong " + root.getPath());
			try {
				StatFs sf = new StatFs(root.getPath());

				if (Build.VERSION.SDK_INT < 18) {
					long blockSize = sf.getBlockSize();
					long blockCount = sf.getBlockCount();
					totalSize = blockCount * blockSize;
				} else {
					totalSize = sf.getTotalBytes();
				}

			} catch (Exception e) {
				SdkLog.error("getInternalTotalSizeLong error:" + e.getMessage());
			}
		}

		return totalSize;
    }
	
	/**
	 * Calls the volume's getPath reflectively; an empty string comes back if the volume is null,
	 * the method is missing or the call throws.
	 */
	public static String getVolumePath(Object storageVolume)
	{
		String path = "";
		
		if(null != storageVolume)
		{
			Method method = findStorageVolumeMethod("getPath");
			if(null != method)
			{
				try
				{
					path = (String)method.invoke(storageVolume);
				} catch(IllegalArgumentException e)
				{
					e.printStackTrace();
				} catch (IllegalAccessException e)
				{
					e.printStackTrace();
				} catch (InvocationTargetException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		return path;
		
	}
	
	/**
	 * Returns null if StorageVolume or a public no-argument method of that name does not exist, so
	 * callers must check for null.
	 */
	public static Method findStorageVolumeMethod(String methodName)
	{
		Class clazz;
		Method method = null;
		try {
			clazz = Class.forName("android.os.storage.StorageVolume");
			if(null != clazz)
			{
				method = clazz.getMethod(methodName);

			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
			
		return method;
	}
	
	/**
	 * A null volume or failed call yields false, so getExternalStorageSizes treats such a volume
	 * as non-emulated.
	 */
	public static boolean isVolumeEmulated(Object storageVolume) {
		boolean result = false;
		if(null != storageVolume)
		{
			Method method = findStorageVolumeMethod("isEmulated");
			if(null != method)
			{
				try {
					result = (Boolean)method.invoke(storageVolume);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}
		
		return result;
		
	}
	
	/**
	 * With no context or on a reflection failure the result is an empty array, but null is
	 * returned if getVolumeList itself returns null.
	 */
	public static Object[] getStorageVolumes(Context context)
	{
		String[] emptyStrings = new String[0];
		Object[] volumes = emptyStrings;
		
		if(null != context)
		{
			Method method = null;
			StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
			Class clazz = sm.getClass();
            
			try {
				method = clazz.getMethod("getVolumeList");
				if(null != method)
					volumes = (Object[]) method.invoke(sm);

			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		
		return volumes;
		
	}
	

	/**
	 * Same steps as getInternalTotalSize but counting only available blocks, e.g. 500,000 free
	 * blocks of 4096 bytes gives 2,048,000,000; 0 on null context or StatFs failure.
	 */
	@SuppressLint("NewApi")
	public static long getAvailableDataSize(Context context)
	{
		long availableSize = 0;
		File root = Environment.getDataDirectory();

		if (null != root && null != context) {
			SdkLog.debug("longsize data directory is " + root.getPath());

			try {
				StatFs sf = new StatFs(root.getPath());
				if (Build.VERSION.SDK_INT < 18) {
					long blockSize = sf.getBlockSize();
					long availableBlocks = sf.getAvailableBlocks();
					availableSize = blockSize * availableBlocks;
				} else {
					availableSize = sf.getAvailableBytes();
				}

			} catch (Exception e) {
				SdkLog.error("get data direcotory long size error:" + e.getMessage());
			}
		}

		return availableSize;
	}

	/**
	 *  Get non-emulated storage total size and available size, return a array
	 *  array[0] is total size of the volume whose path ends with "sdcard0"
	 *  array[1] is available size of the volume whose path ends with "sdcard0"
	 *  array[2] is total size of the volume whose path ends with "sdcard1"
	 *  array[3] is available size of the volume whose path ends with "sdcard1"
	 */
	public static long[] getExternalStorageSizes(Context context) 
	{
		long[] sizeArray = new long[4];
		
		Object[] volumes = StorageUtil.getStorageVolumes(context);
		
		if(null == volumes)
			return sizeArray;
		
		if(volumes.length > 0)
		{
			for(Object volumeObj : volumes)
			{
				if(null == volumeObj)
					continue;
				
				if(StorageUtil.isVolumeEmulated(volumeObj))
				{
					// internal storage
					continue;
				}
				else
				{
					// external storage
					
					String volumePath = StorageUtil.getVolumePath(volumeObj); // Has not emulated external storage path
					
					Log.d("zalnolio","storage volume path is " + volumePath);
					
					StatFs statFs;
					try
					{
						// If StatFs cannot read this path it throws, the volume is skipped and its
						// slots stay 0.
						statFs = new StatFs(volumePath);
					}
					catch(Exception e)
					{

						Log.e("zalnolio", e.getMessage() + "");
						continue;
					}

					// The Long getters exist only from API 18; older releases use the int ones.
					long blockCount;
					if (Build.VERSION.SDK_INT >= 18) {
						blockCount = statFs.getBlockCountLong();
					} else {
						blockCount = statFs.getBlockCount();
					}
					
					if(0 != blockCount)
					{
						long totalBytes;
						if (Build.VERSION.SDK_INT >= 18) {
							totalBytes = blockCount * statFs.getBlockSizeLong();
						} else {
							totalBytes = blockCount * statFs.getBlockSize();
						}

						long availableBytes;

						if (Build.VERSION.SDK_INT >= 18) {
							availableBytes = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
						} else {
							// The cast widens before multiplying so the int product cannot
							// overflow, e.g. 1,000,000 free blocks of 4096 bytes is 4,096,000,000,
							// past the int limit.
							availableBytes = (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
						}
						
						// Suffixes match case-insensitively, so /mnt/SDCARD1 fills slots 2 and 3;
						// other paths are measured but not stored, and a later match overwrites an
						// earlier one.
						if(volumePath.toLowerCase().endsWith("sdcard0"))
						{
						// primary storage
							sizeArray[0] = totalBytes;
							sizeArray[1] = availableBytes;
						}
						else if(volumePath.toLowerCase().endsWith("sdcard1"))
						{
						// external secondary storage 
							sizeArray[2] = totalBytes;
							sizeArray[3] = availableBytes;
						}	
					}
					
				}
				
			}
			
			return sizeArray;
			
		}
		
		return sizeArray;
		
	}

	
	
}
