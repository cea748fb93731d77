/*
 * Copies the firmware files bundled in the app's "pkg" asset folder into a fixed directory on
 * external storage, skipping any whose name is already there. It then scans that directory to pick
 * the newest T501 PKG and BIN files, using version numbers parsed from their names. The
 * constructor stores the Context that the asset copy needs and registers itself as the shared
 * instance. isUpdateMcu only reads what the directory holds, so it relies on the copy having run
 * first, and getByteArrayFromFile loads a chosen path into memory.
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

public class UpgradT501 {

	// 升级包地址
	public static String UPGRAD_PATH_SDCARD_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
			+ "mimelor" + File.separator + "pkg" + File.separator;
	
	// 本地单子实例
	private static UpgradT501 mInstance = null;
	
	// update文件
	File fileMcu = null;
	File fileFlash = null;

	// 调用者上下文
	Context mContext = null;

	/**
	 * Every construction replaces the shared instance, so getInstance returns the most recently
	 * built object.
	 */
	public UpgradT501(Context ctx) {
		mContext = ctx;
		mInstance = this;
	}

	
	/**
	 * An instance created here has a null Context.
	 */
	public synchronized static UpgradT501 getInstance() {
		if (mInstance == null) {
			mInstance = new UpgradT501(null);
		}

		return mInstance;
	}
	
	/**
	 * 判断是否存在升级文件，没有则拷贝
	 */
	public boolean checkUpgradFile() {
		// Becomes true once any asset is fully copied in this call and stays true even if a later
		// asset fails.
		boolean bRet = false;

		try {
			// 拷贝升级包运行文件到指定目录
			// 更新文件列表
			String assetsPkg[] = mContext.getResources().getAssets().list("pkg");
			File sdcardPkg = null;
			
			// SDCARD的升级包列表
			File sdcardFiles[] = null;
			sdcardPkg = new File(UPGRAD_PATH_SDCARD_DIR);
			// sdcard已存在的PKG文件
			List<String> pkgFiles = new ArrayList<String>();
			// sdcard已存在的BIN文件
			List<String> binFiles = new ArrayList<String>();

			// 判断文件是否存在，不存在先创建
			if (sdcardPkg.exists() || sdcardPkg.mkdirs()) {
				// 先查看手机存储位置的是否已有升级文件
				sdcardFiles = sdcardPkg.listFiles();

				for (File file : sdcardFiles) {
					String sFileName = file.getName();
					// The suffix check is case-sensitive, so a name like "x.pkg" is not matched.
					String sLastName = sFileName.substring(sFileName.length() - 3, sFileName.length());// 后缀名
					if (sLastName.equals("PKG"))
						pkgFiles.add(file.getName());
					if (sLastName.equals("BIN"))
						binFiles.add(file.getName());
				}

				// 拷贝sdcard中不存在的升级文件
				for (int i = 0; i < assetsPkg.length; i++) {
					boolean bExists = false;
					// PKG文件查询sdcard是否存在
					for (int j = 0; j < pkgFiles.size(); j++) {
						if (assetsPkg[i].equals(pkgFiles.get(j))) {
							bExists = true;
							break;
						}
					}
					// BIN文件查询是否sdcard存在
					for (int k = 0; k < binFiles.size(); k++) {
						if (assetsPkg[i].equals(binFiles.get(k))) {
							bExists = true;
							break;
						}
					}
					if (bExists)
						continue;

					OutputStream assetsDataOut = null;
					InputStream assetsDataIn = null;

					// 开始拷贝升级文件
					try {
						assetsDataIn = mContext.getResources().getAssets().open("pkg/" + assetsPkg[i]);
						assetsDataOut = new FileOutputStream(UPGRAD_PATH_SDCARD_DIR + assetsPkg[i]);
						byte[] byteTemp = new byte[2048];
						int temp = 0;
						// The loop ends when read returns 0 or -1.
						while ((temp = assetsDataIn.read(byteTemp)) > 0) {
							assetsDataOut.write(byteTemp, 0, temp);
						}

						bRet = true;
					} catch (Exception ex) {
						ex.printStackTrace();
						// 拷贝失败，删除不完整的文件，下次重新拷贝
						new File(UPGRAD_PATH_SDCARD_DIR + assetsPkg[i]).delete();
						continue;
					} finally {
						// Each stream is closed in its own try, so a failure closing the output
						// still lets the input close.
						try {
							if (assetsDataOut != null) {
								assetsDataOut.flush();
								assetsDataOut.close();
							}
						} catch (IOException e) {
						}
						try {
							if (assetsDataIn != null) {
								assetsDataIn.close();
							}
						} catch (IOException e) {
						}
					}
				}
			}
		} catch (Exception e) {
			// A failure outside the per-file copy, such as listing the assets, returns false even
			// if files were already copied.
			bRet = false;
		}
		return bRet;
	}

	/**
	 * 判断版本是否需要升级
	 * 
	 * @param sCurrVer
	 *            当前升级包版本
	 * @return 最新升级包版本名称、PKG文件路径、BIN文件路径
	 */
	public List<String> isUpdateMcu(String sCurrVer) {
		boolean bUpdate = false;
		File[] sdcardFiles = null;
		File sdcardPkg = new File(UPGRAD_PATH_SDCARD_DIR);
		// Requires the directory to exist; listFiles gives null otherwise.
		sdcardFiles = sdcardPkg.listFiles();
		// The maximums start at "0", so any parsed version above zero replaces them.
		String vMaxPkgFile = "0";
		String vMaxBinFile = "0";
		String updatePkgFile = "";
		String updateBinFile = "";
		for (File file : sdcardFiles) {
			String sFileName = file.getName();
			String sLastName = sFileName.substring(sFileName.length() - 3, sFileName.length());// 后缀名
			String sVerName = "";
			if (sLastName.equals("PKG")) {
				if (sFileName.subSequence(0, 4).equals("T501")) {
					// 升级包文件名规则：T501_MCU_VX.X.PKG
					sVerName = sFileName.replace("T501_MCU_V", "");
					sVerName = sVerName.replace(".PKG", "");
					// Versions compare as floats, so "1.10" equals 1.1 and ranks below "1.9".
					if (Float.valueOf(sVerName) > Float.valueOf(vMaxPkgFile)) {
						vMaxPkgFile = sVerName;
						updatePkgFile = file.getPath();
					}
				}
			}
			if (sLastName.equals("BIN")) {
				if (sFileName.subSequence(0, 4).equals("T501")) {
					// 升级包文件名规则：T501_Flash_VX.X_CN.BIN
					sVerName = sFileName.replace("T501_Flash_V", "");
					// Example: "T501_Flash_V2.0_CN.BIN" becomes "2.0". The BIN file is chosen
					// independently of the PKG, and its path stays "" if none is found.
					sVerName = sVerName.replace("_CN.BIN", "");
					if (Float.valueOf(sVerName) > Float.valueOf(vMaxBinFile)) {
						vMaxBinFile = sVerName;
						updateBinFile = file.getPath();
					}
				}
			}
		}

		// 最高PKG版本高于当前版本时需要升级
		if (Float.valueOf(vMaxPkgFile) > Float.valueOf(sCurrVer)) {
			// Only the PKG version decides. For example, a maximum of 1.3 against sCurrVer "1.2"
			// triggers an update.
			bUpdate = true;
		}

		// An empty list means no update; otherwise it holds the display name, PKG path and BIN
		// path, in that order.
		List<String> lsRet = new ArrayList<String>();
		if (!bUpdate)
			return lsRet;
		lsRet.add("T501 V" + vMaxPkgFile);
		lsRet.add(updatePkgFile);
		lsRet.add(updateBinFile);
		return lsRet;
	}

	/**
	 * 将文件转为byte数组
	 * 
	 * @param sFileName
	 *            文件路径
	 * @return byte array
	 */
	public static byte[] getByteArrayFromFile(String sFileName) {
		// Stays null when the file is missing, not a regular file, unreadable, or reading fails.
		byte[] bbBuf = null;
		File f = null;
		FileInputStream in = null;
		ByteArrayOutputStream out = null;

		try {
			f = new File(sFileName);
		} catch (Exception ex) {
			ex.printStackTrace();
			return bbBuf;
		}

		if (!f.exists() || !f.isFile() || !f.canRead()) {
			return bbBuf;
		}

		try {
			in = new FileInputStream(f);
			out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int temp = 0;

			// Reads the whole file into memory in 1024-byte chunks.
			while ((temp = in.read(buf)) > 0) {
				out.write(buf, 0, temp);
			}

			bbBuf = out.toByteArray();
			in.close();
			out.flush();
			out.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return bbBuf;
	}

}
