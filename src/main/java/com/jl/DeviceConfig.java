/*
 * Holds a terminal's configuration, mostly as strings (file name, version, CPUs, flash and reader,
 * printer and scanner models) plus two signed bytes, flag and num. It is filled either through the
 * full constructor or through the no-argument constructor followed by setters. toString() joins
 * every field into one bracketed line for logging.
 */
package com.jl;

/**
 * 终端配置参数
 * 
 */
public class DeviceConfig {
    private String cfgFileName; // 配置文件名称
    private String cfgVer; // 配置文件版本号
    /**
     * A Java byte is signed, so values range from -128 to 127.
     */
    private byte flag;
    private byte num;
    private String apCpu; // AP CPU信息
    private String spCpu; // SP CPU 信息
    private String spiFlash; // spi flash配置信息
    private String magneticReader; // 磁条卡读卡器型号
    private String rfid; // RFID读卡器型号
    private String smartCardReader;// 智能卡读卡器型号
    private String printer;// 打印机型号
    private String scanner; // 扫描器型号
    private String idReader; // 二代证阅读器配置

    /**
     * Leaves every string field null and both bytes 0 until setters are called.
     */
    public DeviceConfig() {
    }

    /**
     * Eleven of the parameters are Strings, so swapping two of them still compiles; only flag and
     * num, third and fourth, are checked by type.
     */
    public DeviceConfig(String cfgFileName, String cfgVer, byte flag, byte num, String apCpu, String spCpu,
            String spiFlash, String magneticReader, String rfid, String smartCardReader, String printer, String scanner,
            String idReader) {
        this.cfgFileName = cfgFileName;
        this.cfgVer = cfgVer;
        this.flag = flag;
        this.num = num;
        this.apCpu = apCpu;
        this.spCpu = spCpu;
        this.spiFlash = spiFlash;
        this.magneticReader = magneticReader;
        this.rfid = rfid;
        this.smartCardReader = smartCardReader;
        this.printer = printer;
        this.scanner = scanner;
        this.idReader = idReader;
    }

    public String getCfgFileName() {
        return cfgFileName;
    }

    public void setCfgFileName(String cfgFileName) {
        this.cfgFileName = cfgFileName;
    }

    public String getCfgVer() {
        return cfgVer;
    }

    public void setCfgVer(String cfgVer) {
        this.cfgVer = cfgVer;
    }

    /**
     * Masking the result with 0xFF gives 0–255, e.g. (byte) 0xC8 is -56 here but 200 after
     * masking.
     */
    public byte getFlag() {
        return flag;
    }

    public void setFlag(byte flag) {
        this.flag = flag;
    }

    public byte getNum() {
        return num;
    }

    public void setNum(byte num) {
        this.num = num;
    }

    public String getApCpu() {
        return apCpu;
    }

    public void setApCpu(String apCpu) {
        this.apCpu = apCpu;
    }

    public String getSpCpu() {
        return spCpu;
    }

    public void setSpCpu(String spCpu) {
        this.spCpu = spCpu;
    }

    public String getSpiFlash() {
        return spiFlash;
    }

    public void setSpiFlash(String spiFlash) {
        this.spiFlash = spiFlash;
    }

    public String getMagneticReader() {
        return magneticReader;
    }

    public void setMagneticReader(String magneticReader) {
        this.magneticReader = magneticReader;
    }

    public String getRfid() {
        return rfid;
    }

    public void setRfid(String rfid) {
        this.rfid = rfid;
    }

    public String getSmartCardReader() {
        return smartCardReader;
    }

    public void setSmartCardReader(String smartCardReader) {
        this.smartCardReader = smartCardReader;
    }

    public String getPrinter() {
        return printer;
    }

    public void setPrinter(String printer) {
        this.printer = printer;
    }

    public String getScanner() {
        return scanner;
    }

    public void setScanner(String scanner) {
        this.scanner = scanner;
    }

    public String getIdReader() {
        return idReader;
    }

    public void setIdReader(String idReader) {
        this.idReader = idReader;
    }

    /**
     * String concatenation prints null fields as "null" and bytes as signed decimals, e.g. flag=-1
     * for 0xFF.
     */
    @Override
    public String toString() {
        return "DeviceConfig [cfgFileName=" + cfgFileName + ", cfgVer=" + cfgVer + ", flag=" + flag + ", num=" + num
                + ", apCpu=" + apCpu + ", spCpu=" + spCpu + ", spiFlash=" + spiFlash + ", magneticReader="
                + magneticReader + ", rfid=" + rfid + ", smartCardReader=" + smartCardReader + ", printer=" + printer
                + ", scanner=" + scanner + ", idReader=" + idReader + "]";
    }

}
