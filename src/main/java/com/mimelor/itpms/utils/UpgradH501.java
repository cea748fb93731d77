/*
 * Manages H501 upgrade files. Copies PKG and BIN files bundled under assets/pkg into a folder on
 * external storage when they are missing there. Then picks the newest of each kind by the version
 * number in its file name. Callers construct the object with a Context, call checkUpgradFile, then
 * isUpdateMcu, and can load a chosen file with getByteArrayFromFile. If getInstance runs before
 * any construction, it builds an instance with a null context. checkUpgradFile then fails inside
 * its try and returns false.
 */
package com.mimelor.itpms.utils;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class UpgradH501 {
	
	/**
	 * Computed once when the class loads. It ends with a separator, so file names are appended to
	 * it directly.
	 */
	public static String 	UPGRAD_PATH_SDCARD_DIR	= Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "mimelor" + File.separator + "pkg" + File.separator;
	File fileMcu = null;
	File fileFlash = null;
	Context mContext 				= null;
	private static UpgradH501 	mInstance 	= null;
	/**
	 * Each construction replaces the instance that getInstance returns.
	 */
	public UpgradH501(Context context)
	{
		mContext = context;
		mInstance = this;
	}
	
	public static synchronized UpgradH501 getInstance()
	{
		if ( mInstance == null)
			mInstance = new UpgradH501(null); 
		return mInstance;
	}
	//升级文件Assets文件夹\pkg\目录下的PKG,BIN文件
	public boolean checkUpgradFile()
	{
		// Becomes true only if at least one asset was fully copied. It stays false when nothing
		// needed copying or when any exception reaches the outer catch.
		boolean bRet = false;
		try{
			String[] pkgNew = mContext.getResources().getAssets().list("pkg");
			File dir = new File(UPGRAD_PATH_SDCARD_DIR);
			List<String> listPkg = new ArrayList<String>();
			List<String> listBin = new ArrayList<String>();
			// 目录不存在时先创建，再拷贝
			if (dir.exists() || dir.mkdirs())
			{
				
				// listFiles returns null if the path cannot be listed. The for loop then throws,
				// and the outer catch returns false.
				File[] files = dir.listFiles();
				for (File f : files) {
					String strName = f.getName();  
					// Takes the last three characters, so "H501_MCU_V1.2.PKG" gives "PKG". The
					// match is case-sensitive. A name shorter than three characters throws, and
					// that aborts the whole check.
					String strExt = strName.substring(strName.length()-3, strName.length());
					if ( strExt.equals("PKG") ){					
						listPkg.add(f.getName());
					}
					if ( strExt.equals("BIN") ){					
						listBin.add(f.getName());
					}
				}
				
				int i = 0;
				// An asset counts as present when its name equals any PKG or BIN name already in
				// the folder. Assets with other extensions never match, so they are copied again
				// on every call.
				for (String pkgassets : pkgNew) {
					boolean bExists = false;
					for ( i = 0;i < listPkg.size();i++)
					{
						String pkg=listPkg.get(i);
						if ( pkgassets.equals(pkg) )
						{
							bExists = true;
							break;
						}
					}
					// This loop runs even after a PKG match, and it reuses i.
					for (i = 0;i < listBin.size();i++)
					{
						String pkg=listBin.get(i);
						if ( pkgassets.equals(pkg) )
						{
							bExists = true;
							break;
						}
					}
					//内部assets文件夹下的PKG升级文件,在SD卡中未发现，拷贝进去
					if ( bExists == false )
					{
						InputStream input = null;
					    OutputStream output = null;
					    try {
					        input = mContext.getResources().getAssets().open("pkg/"+pkgassets);
					        output = new FileOutputStream(UPGRAD_PATH_SDCARD_DIR+pkgassets);
					        byte[] buffer = new byte[2048];
					        int size = 0;
					        while ((size = input.read(buffer)) > 0) {
					            output.write(buffer, 0, size);
					        }
					        // Set before the finally block runs, so a later failure in flush or
					        // close does not change the result.
					        bRet = true; 
					    } catch (Exception e) {
					        e.printStackTrace();
					        // 拷贝失败，删除不完整的文件，下次重新拷贝
					        new File(UPGRAD_PATH_SDCARD_DIR+pkgassets).delete();
					    } finally {                 
					        try {
					            if (output != null) {
					                output.flush();
					                output.close();
					            }
					        } catch (IOException e) {
					            // ignore
					        }
					        try {
					            if (input != null) {
					                input.close();
					            }
					        } catch (IOException e) {
					            // ignore
					        }
					    }
					}
				}
			}
		}catch(Exception e)
		{
			bRet = false;
		}
		return bRet;
	}
	
	/**
	 * Returns three entries: a label "H501 V" plus the highest PKG version, the path of that PKG
	 * file, and the path of the highest BIN file. When no file of a kind is found, the version
	 * stays "0" and the path stays empty. Unlike checkUpgradFile, this method has no try. A null
	 * listing, a short name or an unparsable version is thrown to the caller.
	 */
	public List<String> isUpdateMcu(String currVersion)
	{
		File dir = new File(UPGRAD_PATH_SDCARD_DIR);
		Float fMaxPkg = 0.0f;
		Float fMaxBin = 0.0f;
		String strMaxPkg = "0";
		String strMaxBin = "0";
		String updatePkgFile = "";
		String updateBinFile = "";
		File[] files = dir.listFiles();
		for (File f : files) {
			String strName = f.getName();  
			
			String strExt = strName.substring(strName.length()-3, strName.length());
			if ( strExt.equals("PKG") && strName.subSequence(0, 4).equals("H501") ){					
				String strVersion = strName.replace("H501_MCU_V", "");
				strVersion = strVersion.replace(".PKG", "");
				// Strips the prefix and suffix, so "H501_MCU_V1.25.PKG" gives "1.25" and then
				// 1.25. A name that starts with H501 but has another pattern throws
				// NumberFormatException.
				Float fCompare = Float.valueOf(strVersion);
				// Versions compare as floats, so "1.9" beats "1.10" (1.9 > 1.1). The test is
				// strict, so the first of two equal versions wins, and a version of 0 or below is
				// never chosen.
				if (fCompare > fMaxPkg )
				{
					fMaxPkg = fCompare;
					strMaxPkg = strVersion;
					updatePkgFile = f.getPath();
				}
			}
			if ( strExt.equals("BIN") && strName.subSequence(0, 4).equals("H501")){
				String strVersion = strName.replace("H501_Flash_V", "");
				// For example, "H501_Flash_V2.3_CN.BIN" gives "2.3".
				strVersion = strVersion.replace("_CN.BIN", "");
				Float fCompare = Float.valueOf(strVersion);
				if (fCompare > fMaxBin)
				{
					fMaxBin = fCompare;
					strMaxBin = strVersion;
					updateBinFile = f.getPath();
				}
			}
		}
		//得到连接的车机版本
		Float fCurMimeLorVersion = Float.valueOf(currVersion);
		List<String> listRet = new ArrayList<String>();
		listRet.add("H501 V"+strMaxPkg);
		listRet.add(updatePkgFile);
		listRet.add(updateBinFile);
		return listRet;
	}
	
	/**
	 * Reads the whole file into memory. Returns null when the path is missing, is not a file or is
	 * unreadable. Also returns null when reading throws, because ret is assigned only after the
	 * read loop completes.
	 */
	public static byte[] getByteArrayFromFile(String file) {  
		byte[] ret = null;  
		try {  
			File mFile = new File(file);  
			if (!mFile.exists() || !mFile.isFile() || !mFile.canRead()) {  
				return ret;  
			}  
			FileInputStream fis = new FileInputStream(mFile);  
			ByteArrayOutputStream os = new ByteArrayOutputStream();  
			byte[] buffer = new byte[1024];  
			int count = 0;  
			while ((count = fis.read(buffer)) > 0) {  
				os.write(buffer, 0, count);  
			}  
			ret = os.toByteArray();  
			fis.close();  
			os.flush();  
			os.close();  
		} catch (Exception e) {  
			e.printStackTrace();  
		}  
		return ret;  
	} 
}
