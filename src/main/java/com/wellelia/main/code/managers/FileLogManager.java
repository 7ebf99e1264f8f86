/*
 * Finds log files in a "logs" folder under the app's external files directory and counts, lists,
 * deletes and reads them. The d, e and w entry points accept log text and throwables from the rest
 * of the app. cleanLogs keeps the file named by the singleton's currentLogFile. When that field is
 * null, it deletes every file in the folder.
 */
package com.wellelia.main.code.managers;

import com.wellelia.main.MainApp;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FileLogManager {
    public static String inLogLineDivider = "%EXD%";

    private static volatile FileLogManager instance;

    private File currentLogFile = null;

    // The logging methods below are no-ops.
    public static void d(String s) {
    }

    public static void e(Throwable throwable) {
    }

    public static void e(String s) {
    }

    public static void e(String s, Throwable throwable) {
    }

    public static void w(String s) {
    }

    public static int countLogs() {
        File directory = MainApp.applicationContext.getExternalFilesDir(null);
        // Without an external files directory there are no logs to count.
        if (directory == null) return 0;

        String logsDirectoryPath = directory.getAbsolutePath() + "/logs";
        File logsDirectory = new File(logsDirectoryPath);
        File[] files = logsDirectory.listFiles();

        // listFiles returns null when the logs folder does not exist or is not a directory, so
        // that case counts as zero.
        return files == null ? 0 : files.length;
    }

    public static void cleanLogs() {
        File directory = MainApp.applicationContext.getExternalFilesDir(null);
        if (directory == null) return;

        String logsDirectoryPath = directory.getAbsolutePath() + "/logs";
        File logsDirectory = new File(logsDirectoryPath);
        File[] files = logsDirectory.listFiles();
        if (files != null) {
            for (File file: files) {
                if (FileLogManager.getInstance().currentLogFile == null || !file.getAbsolutePath().equals(FileLogManager.getInstance().currentLogFile.getAbsolutePath())) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Double-checked locking: the volatile field is read once outside the lock and again inside
     * it, so only one instance is created even when threads race.
     */
    public static FileLogManager getInstance() {
        FileLogManager localInstance = instance;
        if (localInstance == null) {
            synchronized (FileLogManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new FileLogManager();
                }
            }
        }
        return localInstance;
    }

    /**
     * Returns null when the external directory or the logs folder is unavailable, so callers must
     * check before iterating.
     */
    public static File[] getLogsFilesList() {
        File directory = MainApp.applicationContext.getExternalFilesDir(null);
        if (directory == null) return null;

        String logsDirectoryPath = directory.getAbsolutePath() + "/logs";
        File logsDirectory = new File(logsDirectoryPath);

        return logsDirectory.listFiles();
    }

    /**
     * Reads the file line by line, drops any line that contains "----", and returns the rest in
     * order. On a read error it returns the lines gathered so far. If the file cannot be opened,
     * it returns an empty array.
     */
    public static String[] getLogsFromFile(String path) {
        List<String> list = new ArrayList<>();

        FileInputStream fstream;
        DataInputStream in;
        BufferedReader buffer;
        String input;

        try {
            fstream = new FileInputStream(path);
            in = new DataInputStream(fstream);
            buffer = new BufferedReader(new InputStreamReader(in));

            while ((input = buffer.readLine()) != null) {
                if (!input.contains("----")) {
                    list.add(input);
                }
            }
            in.close();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }

        return list.toArray(new String[list.size()]);
    }

}
