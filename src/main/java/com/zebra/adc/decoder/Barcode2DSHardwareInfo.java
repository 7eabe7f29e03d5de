/*
 * Works out which 2D scanner engine and which maker are fitted, and caches both as static strings
 * that the public getters fill lazily through HardwareType. On Android 7.x and 9.x it reads a
 * video4linux subdevice name from sysfs and matches substrings in it. On other versions it checks
 * whether the device model contains "8909" and, if so, reads a camera id from a file on shared
 * storage. If not, it reads the first line of a /proc camera info file. Results are stored only
 * through the two private setters.
 */
package com.zebra.adc.decoder;

import android.os.Build;
import android.util.Log;

import com.rscja.deviceapi.DeviceConfiguration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class Barcode2DSHardwareInfo {
    public static final String MANUFACTOR_HONYWELL = "HONYWELL";
    public static final String MANUFACTOR_IA = "IA_";
    public static final String MANUFACTOR_MOTO = "MOTO";
    public static final String Model_HONYWELL_3601 = "HONYWELL_3601";
    public static final String Model_HONYWELL_3603 = "HONYWELL_3603";
    public static final String Model_HONYWELL_6603 = "HONYWELL_6603";
    public static final String Model_IA_400S = "IA_400S";
    public static final String Model_MOTO_2100 = "MOTO_2100";
    public static final String Model_MOTO_4710 = "MOTO_4710";
    public static final String Model_MOTO_4750 = "MOTO_4750";
    /**
     * Stored in both caches when no engine is recognised; being non-empty, it also keeps the
     * getters from detecting again.
     */
    public static String unknown = "Unknown";
    private static String TAG = "DeviceAPI_2DSHardwareInfo";
    /**
     * An empty string means detection has not run yet; both getters call HardwareType while their
     * field is still empty.
     */
    private static String current_hardware_type = "";
    private static String currentManufactor = "";

    /**
     * Expected to hold one integer line, read only on 8909 models.
     */
    private static String ScannerCameraIdFile = "/storage/sdcard0/.2DScannerId";

    private static void setCurrentHardwareType(String hardwareType) {
        current_hardware_type = hardwareType;
    }

    /**
     * The first call runs HardwareType, which fills both caches, so a later manufacturer call
     * returns at once.
     */
    public static String getCurrentHardwareType() {
        if (current_hardware_type == null || current_hardware_type.equals(""))
            HardwareType();
        return current_hardware_type;
    }

    private static void setCurrentHardwareManufactor(String hardwareType) {
        currentManufactor = hardwareType;
    }

    public static String getCurrentHardwareManufactor() {
        // Only an empty check is made, because the field starts as "" and the setter is only ever
        // passed constants or unknown.
        if (currentManufactor.equals(""))
            HardwareType();
        return currentManufactor;
    }

    /**
     * Every branch sets both type and manufacturer, so one call fills both caches. Substring tests
     * run in order and the first match wins. For example, a name containing "hsm_imager" and
     * "6-0018" gives HONYWELL_6603 before the "6-0048" test is tried.
     */
    private static void HardwareType() {
        if (isAndroid7x()) {
            String scanType = ReadQualcommScanType70();
            logI(TAG, "-----8953 scantype str=" + scanType);
            // A missing sysfs file yields null; swapping in "" lets the contains tests run, and
            // they fall through to the MOTO_4710 default.
            if (scanType == null)
                scanType = "";
            if (scanType.contains("hsm_imager")) {
                if (scanType.contains("6-0018")) {
                    setCurrentHardwareType(Model_HONYWELL_6603);
                    logI(TAG, "------6603--------");
                } else if (scanType.contains("6-0048")) {
                    setCurrentHardwareType(Model_HONYWELL_3601);
                    logI(TAG, "------3601--------");
                } else {
                    setCurrentHardwareType(Model_HONYWELL_3603);
                    logI(TAG, "------3603--------");
                }
                setCurrentHardwareManufactor(MANUFACTOR_HONYWELL);
            } else if (scanType.contains("qcom,enginectrl")) {
                setCurrentHardwareType(Model_IA_400S);
                setCurrentHardwareManufactor(MANUFACTOR_IA);
                logI(TAG, "------4710--------");
            } else if (scanType.contains("qcom,se")) {
                setCurrentHardwareType(Model_MOTO_4710);
                // The type is first set to 4710 and is overwritten when the name also contains
                // "2100".
                if (scanType.contains("2100")) {
                    setCurrentHardwareType(Model_MOTO_2100);
                }
                setCurrentHardwareManufactor(MANUFACTOR_MOTO);
                logI(TAG, "------4710--------");
            } else {
                setCurrentHardwareType(Model_MOTO_4710);
                setCurrentHardwareManufactor(MANUFACTOR_MOTO);
                logI(TAG, "------4710--------");
            }
        } else if (isAndroid9x()) {
            String scanType = ReadQualcommScanType90();
            logI(TAG, "-----smd450 90 scantype str=" + scanType);
            if (scanType == null)
                scanType = "";
            if (scanType.contains("hsm_imager")) {
                if (scanType.contains("6-0018")) {
                    setCurrentHardwareType(Model_HONYWELL_6603);
                    logI(TAG, "------6603--------");
                } else if (scanType.contains("6-0048")) {
                    setCurrentHardwareType(Model_HONYWELL_3601);
                    logI(TAG, "------3601--------");
                } else {
                    setCurrentHardwareType(Model_HONYWELL_3603);
                    logI(TAG, "------3603--------");
                }
                setCurrentHardwareManufactor(MANUFACTOR_HONYWELL);
            } else if (scanType.contains("qcom,se")) {
                setCurrentHardwareType(Model_MOTO_4710);
                if (scanType.contains("2100")) {
                    setCurrentHardwareType(Model_MOTO_2100);
                }
                setCurrentHardwareManufactor(MANUFACTOR_MOTO);
                logI(TAG, "------4710--------");
            } else {
                setCurrentHardwareType(Model_MOTO_4710);
                setCurrentHardwareManufactor(MANUFACTOR_MOTO);
                logI(TAG, "------4710--------");
            }
        } else {
            // Neither 7.x nor 9.x: the model string decides between the camera-id file and the
            // /proc info line.
            String model = DeviceConfiguration.getModel();
            if (model.contains("8909")) {
                int cameraId = readScannerCameraId();
                // Ids 0, 1 and anything above 1 all map to MOTO_4750. Only the negative codes from
                // readScannerCameraId (-3 for a missing file, -2 for an unreadable or non-numeric
                // one) give unknown.
                if (cameraId == 0 || cameraId == 1) {
                    setCurrentHardwareType(Model_MOTO_4750);
                    setCurrentHardwareManufactor(MANUFACTOR_MOTO);
                } else if (cameraId > 1) {
                    setCurrentHardwareType(Model_MOTO_4750);
                    setCurrentHardwareManufactor(MANUFACTOR_MOTO);
                } else {
                    setCurrentHardwareType(unknown);
                    setCurrentHardwareManufactor(unknown);
                }
            } else {
                String test = readMTKScannerInfo();
                logI(TAG, "-----HardwareType result=" + test);
                // Order matters here as well. A line containing both "6603" and "4710" is reported
                // as HONYWELL_6603. The empty string returned for a missing file matches nothing
                // and gives unknown.
                if (test.contains("6603")) {
                    setCurrentHardwareType(Model_HONYWELL_6603);
                    setCurrentHardwareManufactor(MANUFACTOR_HONYWELL);
                } else if (test.contains("3601")) {
                    setCurrentHardwareType(Model_HONYWELL_3601);
                    setCurrentHardwareManufactor(MANUFACTOR_HONYWELL);
                } else if (test.contains("4710")) {
                    setCurrentHardwareType(Model_MOTO_4710);
                    setCurrentHardwareManufactor(MANUFACTOR_MOTO);
                } else if (test.contains("4750")) {
                    setCurrentHardwareType(Model_MOTO_4750);
                    setCurrentHardwareManufactor(MANUFACTOR_MOTO);
                } else if (test.contains("2100")) {
                    setCurrentHardwareType(Model_MOTO_2100);
                    setCurrentHardwareManufactor(MANUFACTOR_MOTO);

                } else if (test.contains("FrontCamera:ialengmipiraw")) {
                    setCurrentHardwareType(Model_IA_400S);
                    setCurrentHardwareManufactor(MANUFACTOR_IA);
                } else {
                    setCurrentHardwareType(unknown);
                    setCurrentHardwareManufactor(unknown);
                }
            }
        }
        logI(TAG, "-----HardwareType 扫描头类型=" + current_hardware_type);
        logI(TAG, "-----HardwareType 扫描头厂家=" + currentManufactor);
    }

    /**
     * Returns -3 when the file is absent, and -2 when it cannot be read or its first line is not
     * an integer. A null line, from an empty file, also makes parseInt throw and leaves -2.
     * Otherwise it returns the parsed id.
     */
    private static int readScannerCameraId() {
        File f = new File(ScannerCameraIdFile);
        if (!f.exists()) {
            return -3;
        }
        int id = -2;
        FileInputStream fis = null;
        InputStreamReader inputReader = null;
        BufferedReader bufferReader = null;
        try {
            fis = new FileInputStream(f);
            inputReader = new InputStreamReader(fis);
            bufferReader = new BufferedReader(inputReader);
            String line = bufferReader.readLine();
            id = Integer.parseInt(line);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fis.close();
                inputReader.close();
                bufferReader.close();
            } catch (Exception e) {
            }
        }
        return id;
    }

    /**
     * Returns the first line of /proc/wtk_cameraInfo, or "" when the file is missing, empty or
     * unreadable, so HardwareType can call contains without a null check.
     */
    private static String readMTKScannerInfo() {
        File f = new File("/proc/wtk_cameraInfo");
        String str = "";
        if (!f.exists()) {
            return str;
        }
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            fis = new FileInputStream("/proc/wtk_cameraInfo");
            isr = new InputStreamReader(fis);
            br = new BufferedReader(isr, 4096);
            String line = br.readLine();
            logI(TAG, "/proc/wtk_cameraInfo:" + line);
            // readLine gives null for an empty file; keeping "" in that case holds to the non-null
            // return.
            if (line != null)
                str = line;
        } catch (Exception e) {
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }

                if (isr != null) {
                    isr.close();
                }

                if (br != null) {
                    br.close();
                }
            } catch (Exception e) {
            }
        }
        return str;
    }

    /**
     * Reads subdev18 first and falls back to subdev17 when the first is missing (null) or has an
     * empty first line. The result can still be null if both fail.
     */
    private static String ReadQualcommScanType90(){
        logI(TAG, "ReadQualcommScanType90");
        /**

         通过 sys/class/video4linux/v4l-subdev18/name（找不到时用 v4l-subdev17/name）

         返回的摄像机名称来判定接上的摄像机是什么

         6-0018  ----   HONYWELL_6603
         6-0048  ----  HONYWELL_3601
         qcom,se  ---  MOTO_4710

         **/


        String data ;
        data = ReadQualcommScanType("/sys/class/video4linux/v4l-subdev18/name");
        if (data == null || data.isEmpty()) {
            data = ReadQualcommScanType("/sys/class/video4linux/v4l-subdev17/name");
        }


        return data;
    }

    /**
     * The same fallback as the 9.x reader, but over subdev19 and then subdev18.
     */
    private static String ReadQualcommScanType70(){
        logI(TAG, "ReadQualcommScanType70");
        /**
         通过 sys/class/video4linux/v4l-subdev19/name（找不到时用 v4l-subdev18/name）

         返回的摄像机名称来判定接上的摄像机是什么

         6-0018  ----   HONYWELL_6603
         6-0048  ----  HONYWELL_3601
         qcom,enginectrl  --- IA_400S
         qcom,se  ---  MOTO_4710

         **/
        String data ;
        data = ReadQualcommScanType("/sys/class/video4linux/v4l-subdev19/name");
        if (data == null || data.isEmpty()) {
            data = ReadQualcommScanType("/sys/class/video4linux/v4l-subdev18/name");
        }


        return data;
    }

    /**
     * Returns null when the path does not exist. Otherwise it returns the first line, which is
     * null for an empty file since readLine hits end of stream. If opening or reading throws
     * before readLine assigns, it returns "".
     */
    private static String ReadQualcommScanType(String FILEPATH) {
        File f = new File(FILEPATH);
        String data = "";
        if (!f.exists()) {
            logI(TAG, "ReadQualcommScanType ==> 找不到路径:"+FILEPATH);
            return null;
        }
        FileInputStream fis = null;
        InputStreamReader inputReader = null;
        BufferedReader bufferReader = null;
        try {
            fis = new FileInputStream(f);
            inputReader = new InputStreamReader(fis);
            bufferReader = new BufferedReader(inputReader);
            data = bufferReader.readLine();
            logI(TAG, "ReadFile ==> data="+data);

        } catch (Exception e) {
            logI(TAG, "ReadFile ==>ex="+e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (fis != null)
                    fis.close();
                if (inputReader != null)
                    inputReader.close();
                if (bufferReader != null)
                    bufferReader.close();
            } catch (Exception e) {
            }

        }
        return data;
    }


    /**
     * True only for API levels 24 and 25 (N and N_MR1); 8.x and earlier take the model-based
     * branch.
     */
    private static boolean isAndroid7x() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1)
            return true;
        else
            return false;
    }

    /**
     * True only for API level 28 (P); 10 and later also take the model-based branch.
     */
    private static boolean isAndroid9x() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P)
            return true;
        else
            return false;
    }

    /**
     * All messages go out at debug level through Log.d, under the tag the caller passes.
     */
    private static void logI(String TAG, String msg) {
        Log.d(TAG, msg);
    }
}
