/*
 * Manages on-disk logging from a background task started by the constructor. Outside the logging
 * flavor the log directory is deleted. In the logging flavor it is wiped if larger than 100 MB,
 * recreated, and a logcat child process is started that writes to a file named with the app
 * version. stopLoggingToFile kills that process.
 */
package com.ralrizo.babydaybook.log;

import com.ralrizo.babydaybook.AppConfig;
import com.ralrizo.babydaybook.ExecutorMgr;
import com.ralrizo.babydaybook.Static;

import java.io.File;

public class LogToFileMgr {

    // Log directory is wiped once it grows beyond this size
    private static final int MAX_LOG_DIR_SIZE = 100 * 1024 * 1024;

    /**
     * Holds the logcat child process; it is null until started and after it is stopped.
     */
    private Process process;

    public LogToFileMgr() {
        startLogCleanup();
    }

    private void startLogCleanup() {
        ExecutorMgr.getInstance().executeInBackground(new Runnable() {
            @Override
            public void run() {
                prepareLogDirectory();
            }
        });
    }

    private void prepareLogDirectory() {
        File dir = new File(Static.PATH_SD_LOG);

        if (!AppConfig.isFlavorLog()) {
            Static.deleteFileOrDirectory(dir);
            return;
        }

        long dirSize = Static.getFolderSize(dir);
        if (dirSize > MAX_LOG_DIR_SIZE) {
            Static.deleteFileOrDirectory(dir);
        }

        // The directory is recreated after a wipe so the log file can be created in it.
        dir.mkdirs();

        startLogcatProcess();
    }

    private void startLogcatProcess() {
        if (AppConfig.isFlavorLog() && process == null) {
            String logFile = "/BabyDaybook_v" + Static.getAppVersionName() + "(" + Static.getAppVersionCode() + ").log";
            File outputFile = new File(Static.PATH_SD_LOG + "/" + logFile);
            try {
                outputFile.createNewFile();
                // Logcat with "-v time" writes timestamped lines to the file until the process is
                // destroyed.
                String inputAppName = "logcat -v time -f ";
                String commandLine = inputAppName + outputFile.getAbsolutePath();
                process = Runtime.getRuntime().exec(commandLine);
                AppLog.d("logProcess: " + process + ", exec: " + commandLine);
            } catch (Exception e) {
                AppLog.e("Exception: " + e);
            }
        }
    }

    public void stopLoggingToFile() {
        if (process != null) {
            process.destroy();
            process = null;
        }
    }
}
