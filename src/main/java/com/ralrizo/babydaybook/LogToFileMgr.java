/*
 * Copies the device log into a file on external storage through a logcat child process. Its one
 * instance is built when the class loads. The constructor checks whether the app requests
 * READ_LOGS, wipes the log folder when it does not or when the folder exceeds 100 MB, and then
 * recreates the folder. startLoggingToFileInBackground starts logcat on a background task only
 * while logProcess is null. stopLoggingToFile destroys the process and clears the field, so
 * logging can be started again.
 */
package com.ralrizo.babydaybook;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ralrizo.babydaybook.utils.AppLog;

import java.io.File;

public class LogToFileMgr {

	private static LogToFileMgr instance = new LogToFileMgr();
	private Process logProcess;
	public boolean hasLogPermission;

	public LogToFileMgr() {
		hasLogPermission = hasPermission("android.permission.READ_LOGS");
		File logFilesDir = new File(Static.PATH_SD_LOG);

		// Clear the log folder when logging is not allowed or it grew over 100 MB
		if (!hasLogPermission || Static.getFolderSize(logFilesDir) > 104857600L) {
			Static.deleteFileOrDirectory(logFilesDir);
		}

		logFilesDir.mkdirs();
	}

	public static LogToFileMgr getInstance() {
		return instance;
	}

	public boolean hasPermission(String permission) {
		try {
			PackageManager pm = MyApp.getInstance().getPackageManager();
			PackageInfo info = pm.getPackageInfo(MyApp.getInstance().getPackageName(), PackageManager.GET_PERMISSIONS);
			String[] reqPermissions = info.requestedPermissions;
			if (reqPermissions != null) {
				for (String p : reqPermissions) {
					if (p.equals(permission)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Also returns false when the package lookup throws or the app requests no permissions.
		return false;
	}

	public void startLoggingToFileInBackground() {
		ExecutorMgr.getInstance().executeInBackground(new Runnable() {
			@Override
			public void run() {
				if (hasLogPermission && logProcess == null) {
					// With version name 1.2 and code 5, this gives BabyDaybook_v1.2(5).log inside
					// PATH_SD_LOG.
					String logFileName = "/BabyDaybook_" + "v" + Static.getAppVersionName() + "(" + Static.getAppVersionCode() + ")" + ".log";
					File logFile = new File(Static.PATH_SD_LOG + "/" + logFileName);

					try
					{
						logFile.createNewFile();
						logProcess = Runtime.getRuntime().exec("logcat -v time -f " + logFile.getAbsolutePath());
						AppLog.d("logProcess: " + logProcess + ", exec: " + "logcat -v time -f " + logFile.getAbsolutePath());
					} catch (Exception e) {
						AppLog.e("Exception: " + e);
					}
				}
			}
		});
	}

	public void stopLoggingToFile() {
		if (logProcess != null) {
			logProcess.destroy();
			logProcess = null;
		}
	}
}
