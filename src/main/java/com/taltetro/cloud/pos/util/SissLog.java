/*
 * Writes log text to files on external storage and to Logcat, and holds static logging switches.
 * initLogFile chooses the directory and file name, creates them if they are missing, and records
 * the path in nPath, nName and _logAbsolutePath. The directory is the storage root plus either a
 * given folder or the ApplicationExt package name; the file name is either given or yyyyMMdd.txt.
 * writeErrorLog calls initLogFile itself. writeMyLog, reached through writeLog(Object), uses
 * whatever path the last initLogFile call left, so initLogFile must run first.
 */
package com.taltetro.cloud.pos.util;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.taltetro.cloud.pos.ApplicationExt;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;

/**
 * 类的作用:日志输出方法
 */
public class SissLog {

    public static String LogFilePath = "\\Log";
    private static final String TAG = "SissLog";
    /**
     * nPath and nName are set only by initLogFile, and only while storage is mounted. writeMyLog
     * builds its file from them.
     */
    private static String nPath;
    private static String nName;
    /**
     * writeErrorLog checks this path and appends to it.
     */
    private static String _logAbsolutePath;
    public static boolean MonitorTOTStart = false;
    public static boolean MonitorPLUStart = false;
    public static boolean IsLogLocalFlow = false;//是否记录流水
    public static boolean isEasyDebug = true;//是否打印日志
    public static boolean IsLogLocalOper = true;//是否记录操作日志
    public static String SavePosOperType;//记录POS操作日志的类型
    public static boolean IsLogBillPrint;//是否记录打印日志
    public static int MorTimeLimit;
    public static int MorMaxRecordCount;
    public static boolean MorOpen = false;
    public static boolean RecordAtServer = false;

    /**
     * 初始化日志文件
     *
     * @param fileName 日志所在目录，为空时使用应用包名
     * @param newName  生成的文件名，为空时按系统日期创建文件
     * @return 日志文件是否已存在
     */
    public static boolean initLogFile(String fileName, String newName) {
        boolean isExisted = false;

        String externalStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
        String state = Environment.getExternalStorageState();
        ExtFunc.w(TAG, state);
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        if (state.equalsIgnoreCase("mounted")) {
            String fileDir = "";
            if (TextUtils.isEmpty(fileName)) {
                Class<ApplicationExt> applicationExt = ApplicationExt.class;
                fileDir = applicationExt.getPackage().getName();
            } else {
                fileDir = fileName;
            }

            if (TextUtils.isEmpty(newName)) {
                // With the yyyyMMdd pattern, each calendar day gets its own file whose name is the
                // eight-digit date plus .txt.
                String dateTime = DateUtil.getLocalDateTime(new SimpleDateFormat("yyyyMMdd"));
                newName = dateTime + ".txt";
            }

            StringBuilder sb = new StringBuilder(externalStorageDirectory);
            sb.append(File.separator).append(fileDir);

            File logFile = new File(sb.toString(), newName);
            nPath = sb.toString();
            nName = newName;
            _logAbsolutePath = logFile.getAbsolutePath();
            ExtFunc.w(TAG, "log file path:" + _logAbsolutePath);
            isExisted = logFile.exists();
            if (!isExisted) {
                // A failed mkdirs is only logged; the following createNewFile then fails, and its
                // IOException is caught and logged.
                File logDir = logFile.getParentFile();
                if (!logDir.exists()) {
                    if (!logDir.mkdirs()) {
                        ExtFunc.e(TAG, "create log dir failed!");
                    }
                }
                try {
                    if (!logFile.createNewFile()) {
                        ExtFunc.e(TAG, "create log file failed!");
                    }
                } catch (IOException e) {
                    ExtFunc.e(TAG, "create log file failed!ps:%s" + e.toString());
                    e.printStackTrace();
                }
            }
        }

        return isExisted;
    }

    /**
     * 检查日志目录是否存在
     *
     * @param fileName 日志所在目录，为空时使用应用包名
     * @return 日志目录是否存在
     */
    public static boolean clearLogFiles(String fileName) {
        boolean isExisted = false;

        String externalStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
        String state = Environment.getExternalStorageState();
        ExtFunc.w(TAG, state);
        if (state.equalsIgnoreCase("mounted")) {
            String fileDir = "";
            if (TextUtils.isEmpty(fileName)) {
                Class<ApplicationExt> applicationExt = ApplicationExt.class;
                fileDir = applicationExt.getPackage().getName();
            } else {
                fileDir = fileName;
            }

            StringBuilder sb = new StringBuilder(externalStorageDirectory);
            sb.append(File.separator).append(fileDir);
            File logFile = new File(sb.toString());

            isExisted = logFile.exists();
        }
        return isExisted;
    }

    /**
     * 写错误日志
     */
    public static void writeLog(String path, String fileName, Object log) {
        if (log instanceof ErrorLogInfo) {
            try {
                writeErrorLog(path, fileName, (ErrorLogInfo) log);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Appends the text of msg as one line to the file that initLogFile last chose.
     */
    public static void writeLog(Object msg) {
        writeMyLog(msg.toString());
    }
    /**
     * 写错误日志
     */
    private static void writeErrorLog(String path, String fileName, ErrorLogInfo log) throws IOException {
        initLogFile(path, fileName);
        if (!TextUtils.isEmpty(_logAbsolutePath) && new File(_logAbsolutePath).exists()) {
            FileWriter fw = new FileWriter(_logAbsolutePath, true);
            PrintWriter pw = new PrintWriter(fw, true);
            String logTime = DateUtil.getLocalDateTime(new SimpleDateFormat("yyyyMMdd HH:mm:ss"));
            // When the header is null, a timestamp line is stored back on the object, so a later
            // write of the same object reuses that header.
            log.header = log.header == null ? new StringBuilder(logTime).append("\n") : log.header;
            pw.append(log.header.toString()).append("Reasons:\n");
            log.causes.printStackTrace(pw);
            pw.append("***********************\n");
            pw.close();
        }
    }
    private static void writeMyLog(String log){
        String logTime = DateUtil.getLocalDateTime(new SimpleDateFormat("yyyyMMdd HH:mm:ss"));
        // Each line holds the timestamp, four spaces and the text, and every call appends one
        // line.
        String needWriteMessage = logTime+"    " + log;
        File file = new File(nPath,nName);
        try {
            FileWriter filerWriter = new FileWriter(file, true);
            BufferedWriter bufWriter = new BufferedWriter(filerWriter);
            bufWriter.write(needWriteMessage);
            bufWriter.newLine();
            bufWriter.close();
            filerWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    /**
     * Writes to Logcat only, and only while isEasyDebug is true.
     */
    public static void Log(String str)
    {
        if (isEasyDebug)
            Log.i(TAG, str);
    }
}
