/*
 * Saves one BillInfo to an app-private file by Java serialization and reads it back; the file name
 * given to the constructor is shared by both calls.
 */
package com.taltetro.tdhelper.boxpay;

import android.content.Context;

import com.taltetro.tdhelper.BillInfo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** 序列化保存信息
 */

public class FileHelper {
    private Context context;

    private String fileName;  // 文件名

    public FileHelper(Context context,String fileName) {
        this.context = context;
        this.fileName = fileName;
    }

    /**
     * Overwrites the whole file with one object; any IOException, including a non-serializable
     * BillInfo, is only printed, so the caller gets no signal.
     */
    public void saveBillInfoObj(BillInfo billInfo){
        ObjectOutputStream oos;
        try {
            oos = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE));
            oos.writeObject(billInfo);
            oos.close();
        } catch (IOException e) {

            e.printStackTrace();
        }
    }

    /**
     * Returns null when the file is missing, unreadable or holds an incompatible class;
     * try-with-resources closes both streams.
     */
    public BillInfo getBillInforObj(){
        BillInfo signBill = null;
        try (FileInputStream fis = context.openFileInput(fileName);
             ObjectInputStream ois = new ObjectInputStream(fis)) {
            signBill = (BillInfo) ois.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }

        return signBill;
    }
}
