/*
 * Carries EMV transaction settings, such as amount, PIN entry limits, timeout and key index,
 * between processes as an Android Parcelable. writeToParcel and the Parcel constructor must handle
 * the ten fields in the same order and with the same types. obtainCardNum travels as one byte: 1
 * for true, 0 otherwise. checkParam validates only amount and PIKIndex.
 */
package com.sunmi.pay.hardware.aidl.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.math.BigDecimal;

public class EMVTransData implements Parcelable{
    public String amount;        //交易金额 例：13.34
    public int pinPadType = 1;      //输入密码形式
    public int isForceOnline;       //是否一定走联机
    public int flowType;            //交易流程
    public int PIKIndex;            //用于取PIK 的索引值
    public int maxInput = 6;          //最大输入的密码位数
    public int minInput = 0;         //最小输入的密码位数
    public int timeout = 60;         //超时时间（s）
    public int pinBlockType = 1;    //pinBlock 类型
    public boolean obtainCardNum = false; //是否获取明文卡号

    protected EMVTransData(Parcel in) {
        amount = in.readString();
        pinPadType = in.readInt();
        isForceOnline = in.readInt();
        flowType = in.readInt();
        PIKIndex = in.readInt();
        maxInput = in.readInt();
        minInput = in.readInt();
        timeout = in.readInt();
        pinBlockType = in.readInt();
        obtainCardNum = in.readByte()==0?false:true;
    }

    public static final Creator<EMVTransData> CREATOR = new Creator<EMVTransData>() {
        @Override
        public EMVTransData createFromParcel(Parcel in) {
            return new EMVTransData(in);
        }

        @Override
        public EMVTransData[] newArray(int size) {
            return new EMVTransData[size];
        }
    };

    /**
     * Keeps the field initializers, so a new object starts with pinPadType 1, maxInput 6, minInput
     * 0, timeout 60 and pinBlockType 1.
     */
    public EMVTransData(){}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(amount);
        dest.writeInt(pinPadType);
        dest.writeInt(isForceOnline);
        dest.writeInt(flowType);
        dest.writeInt(PIKIndex);
        dest.writeInt(maxInput);
        dest.writeInt(minInput);
        dest.writeInt(timeout);
        dest.writeInt(pinBlockType);
        dest.writeByte((byte) (obtainCardNum?1:0));
    }

    /**
     * Passes only when amount parses as a decimal above zero and PIKIndex lies within 0 to 90
     * inclusive. For example, "13.34" with index 5 passes, while "0" or index 91 fails. An amount
     * that is not a number makes BigDecimal throw NumberFormatException.
     */
    public boolean checkParam() {
        boolean isPass = false;
        if(!TextUtils.isEmpty(amount)){
            BigDecimal a = new BigDecimal(amount);
            int ret = a.compareTo(BigDecimal.ZERO);
            if(ret > 0 && PIKIndex >= 0 && PIKIndex <= 90){
                isPass = true;
            }
        }
        return isPass;
    }
}
