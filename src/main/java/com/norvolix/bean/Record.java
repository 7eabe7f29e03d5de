/*
 * Holds one card transaction's data as a mutable bean and lets Android pass it between components
 * as a Parcelable. Values come in through the empty constructor plus setters, or through the two
 * all-field constructors; only the second of these takes the PIN block and DE55 bytes.
 * writeToParcel flattens the fields in a fixed order, and CREATOR rebuilds a record by handing the
 * Parcel to Record(Parcel), which reads them back in that same order. The two byte arrays are left
 * out of the Parcel, so a record rebuilt from one has them null.
 */
package com.norvolix.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class Record implements Parcelable {

	/**
	 * Boxed so a record can exist before it has an id, but writeToParcel unboxes it, so it must be
	 * set before the record is parcelled.
	 */
	private Long id;
	private Integer voucherno; // 凭证号
	private Integer batchno; // 批次号
	private Integer transtype; // 交易类型
	private String pan;   // 卡号
	private String track1; // 磁道1
	private String track2; // 磁道2
	private String track3; // 磁道3
	private String rrn; // 检索参考号  此交易的参考号
	private String responsecode; 
	private String authcode; // 授权码
	private Integer entrymode; // 输入模式
	/**
	 * Not written by writeToParcel, so it is null in any record built from a Parcel; de55 below
	 * behaves the same way.
	 */
	private byte[] pinblock; // pin密码
	private String  datetime; // 交易时间
	private Integer amount; // 金额
	private Integer otheramount; // 小费，附加金额
	private byte[] de55; // de55
	private String expdate; // 卡有效期
	private String panseqno; // 卡序列号
	/**
	 * These four Integers are the only boxed fields that writeToParcel null-checks; a null one is
	 * written as 0 and comes back as 0, not null.
	 */
	private Integer orgbatchno; // 原批次号
	private Integer orgvoucherno; // 原凭证号
	private Integer chongis; // 是否可以冲正
	private Integer notchongis; // 是否可以离线上送
	private String processcode; // 处理码
	private String mid; // 商家号
	private String tid; // 终端号

	/**
	 * Leaves every field null. Before writeToParcel is called, set id, voucherno, batchno,
	 * transtype, entrymode, amount and otheramount, since they are unboxed there without a check.
	 */
	public Record() {

	}

	public Record(Long id) {
		super();
		this.id = id;
	}

	/**
	 * Same as the next constructor but without pinblock and de55, which stay null.
	 */
	public Record(Long id, Integer voucherno, Integer batchno, Integer transtype, String pan, String track1,
			String track2, String track3, String rrn, String responsecode, String authcode, Integer entrymode,
			String datetime, Integer amount, Integer otheramount, String expdate, String panseqno, Integer orgbatchno,
			Integer orgvoucherno, Integer chongis, Integer notchongis, String processcode, String mid, String tid) {
		super();
		this.id = id;
		this.voucherno = voucherno;
		this.batchno = batchno;
		this.transtype = transtype;
		this.pan = pan;
		this.track1 = track1;
		this.track2 = track2;
		this.track3 = track3;
		this.rrn = rrn;
		this.responsecode = responsecode;
		this.authcode = authcode;
		this.entrymode = entrymode;
		this.datetime = datetime;
		this.amount = amount;
		this.otheramount = otheramount;
		this.expdate = expdate;
		this.panseqno = panseqno;
		this.orgbatchno = orgbatchno;
		this.orgvoucherno = orgvoucherno;
		this.chongis = chongis;
		this.notchongis = notchongis;
		this.processcode = processcode;
		this.mid = mid;
		this.tid = tid;
	}
	/**
	 * Stores both byte arrays by reference, so later changes to the caller's arrays show up in
	 * this record.
	 */
	public Record(Long id, Integer voucherno, Integer batchno, Integer transtype, String pan, String track1,
			String track2, String track3, String rrn, String responsecode, String authcode, Integer entrymode,
			byte[] pinblock, String datetime, Integer amount, Integer otheramount, byte[] de55, String expdate,
			String panseqno, Integer orgbatchno, Integer orgvoucherno, Integer chongis, Integer notchongis,
			String processcode, String mid, String tid) {
		super();
		this.id = id;
		this.voucherno = voucherno;
		this.batchno = batchno;
		this.transtype = transtype;
		this.pan = pan;
		this.track1 = track1;
		this.track2 = track2;
		this.track3 = track3;
		this.rrn = rrn;
		this.responsecode = responsecode;
		this.authcode = authcode;
		this.entrymode = entrymode;
		this.pinblock = pinblock;
		this.datetime = datetime;
		this.amount = amount;
		this.otheramount = otheramount;
		this.de55 = de55;
		this.expdate = expdate;
		this.panseqno = panseqno;
		this.orgbatchno = orgbatchno;
		this.orgvoucherno = orgvoucherno;
		this.chongis = chongis;
		this.notchongis = notchongis;
		this.processcode = processcode;
		this.mid = mid;
		this.tid = tid;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getVoucherno() {
		return voucherno;
	}

	public void setVoucherno(Integer voucherno) {
		this.voucherno = voucherno;
	}

	public Integer getBatchno() {
		return batchno;
	}

	public void setBatchno(Integer batchno) {
		this.batchno = batchno;
	}

	public Integer getTranstype() {
		return transtype;
	}

	public void setTranstype(Integer transtype) {
		this.transtype = transtype;
	}

	public String getPan() {
		return pan;
	}

	public void setPan(String pan) {
		this.pan = pan;
	}

	public String getTrack1() {
		return track1;
	}

	public void setTrack1(String track1) {
		this.track1 = track1;
	}

	public String getTrack2() {
		return track2;
	}

	public void setTrack2(String track2) {
		this.track2 = track2;
	}

	public String getTrack3() {
		return track3;
	}

	public void setTrack3(String track3) {
		this.track3 = track3;
	}

	public String getRrn() {
		return rrn;
	}

	public void setRrn(String rrn) {
		this.rrn = rrn;
	}

	public String getResponsecode() {
		return responsecode;
	}

	public void setResponsecode(String responsecode) {
		this.responsecode = responsecode;
	}

	public String getAuthcode() {
		return authcode;
	}

	public void setAuthcode(String authcode) {
		this.authcode = authcode;
	}

	public Integer getEntrymode() {
		return entrymode;
	}

	public void setEntrymode(Integer entrymode) {
		this.entrymode = entrymode;
	}

	/**
	 * Returns the stored array itself; writing into it changes this record, and the same holds for
	 * getDe55.
	 */
	public byte[] getPinblock() {
		return pinblock;
	}

	public void setPinblock(byte[] pinblock) {
		this.pinblock = pinblock;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public Integer getAmount() {
		return amount;
	}

	public void setAmount(Integer amount) {
		this.amount = amount;
	}

	public Integer getOtheramount() {
		return otheramount;
	}

	public void setOtheramount(Integer otheramount) {
		this.otheramount = otheramount;
	}

	public byte[] getDe55() {
		return de55;
	}

	public void setDe55(byte[] de55) {
		this.de55 = de55;
	}

	public String getExpdate() {
		return expdate;
	}

	public void setExpdate(String expdate) {
		this.expdate = expdate;
	}

	public String getPanseqno() {
		return panseqno;
	}

	public void setPanseqno(String panseqno) {
		this.panseqno = panseqno;
	}

	public Integer getOrgbatchno() {
		return orgbatchno;
	}

	public void setOrgbatchno(Integer orgbatchno) {
		this.orgbatchno = orgbatchno;
	}

	public Integer getOrgvoucherno() {
		return orgvoucherno;
	}

	public void setOrgvoucherno(Integer orgvoucherno) {
		this.orgvoucherno = orgvoucherno;
	}

	public Integer getChongis() {
		return chongis;
	}

	public void setChongis(Integer chongis) {
		this.chongis = chongis;
	}

	public Integer getNotchongis() {
		return notchongis;
	}

	public void setNotchongis(Integer notchongis) {
		this.notchongis = notchongis;
	}

	public String getProcesscode() {
		return processcode;
	}

	public void setProcesscode(String processcode) {
		this.processcode = processcode;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	@Override
	public String toString() {
		// Byte arrays go through Arrays.toString so their contents print, for example bytes 1 and
		// 2 as [1, 2]; a null array prints as null.
		return "Record [id=" + id + ", voucherno=" + voucherno + ", batchno=" + batchno + ", transtype=" + transtype
				+ ", pan=" + pan + ", track1=" + track1 + ", track2=" + track2 + ", track3=" + track3 + ", rrn=" + rrn
				+ ", responsecode=" + responsecode + ", authcode=" + authcode + ", entrymode=" + entrymode
				+ ", pinblock=" + Arrays.toString(pinblock) + ", datetime=" + datetime + ", amount=" + amount
				+ ", otheramount=" + otheramount + ", de55=" + Arrays.toString(de55) + ", expdate=" + expdate
				+ ", panseqno=" + panseqno + ", orgbatchno=" + orgbatchno + ", orgvoucherno=" + orgvoucherno
				+ ", chongis=" + chongis + ", notchongis=" + notchongis + ", processcode=" + processcode + ", mid="
				+ mid + ", tid=" + tid + "]";
	}

	/**
	 * Returning 0 means the flattened form holds no file descriptors.
	 */
	public int describeContents() {
	        return 0;
	}
	 
	// pinblock 与 de55 不写入 Parcel
	public void writeToParcel(Parcel dest ,int flags){
		// The write order here is the read order in Record(Parcel pl). Adding, removing or
		// reordering a field in one place without the other shifts every later value. Because id
		// and the first Integers are unboxed with no null check, they must all be set beforehand.
		dest.writeLong(id);
		dest.writeInt(voucherno);
		dest.writeInt(batchno);
		dest.writeInt(transtype);
		dest.writeString(pan);
		dest.writeString(track1);
		dest.writeString(track2);
		dest.writeString(track3);
		dest.writeString(rrn);
		dest.writeString(responsecode);
		dest.writeString(authcode);
		dest.writeInt(entrymode);
		dest.writeString(datetime);
		dest.writeInt(amount);
		dest.writeInt(otheramount);
		dest.writeString(expdate);
		dest.writeString(panseqno);
		// Example: if orgbatchno is null, it is written as 0 and read back as Integer 0, so null
		// and 0 can no longer be told apart after a round trip.
		dest.writeInt(orgbatchno == null?0:orgbatchno);
		dest.writeInt(orgvoucherno == null?0:orgvoucherno);
		dest.writeInt(chongis == null?0:chongis);
		dest.writeInt(notchongis == null?0:notchongis);
		dest.writeString(processcode);
		dest.writeString(mid);
		dest.writeString(tid);
	}

	    
	/**
	 * Android finds this public static field by name to rebuild a Record on the receiving side.
	 * createFromParcel hands the Parcel to Record(Parcel), and newArray only sizes an array whose
	 * slots are all null.
	 */
	public static final Parcelable.Creator<Record> CREATOR = new Parcelable.Creator<Record>() {
		//实现从source中创建出类的实例的功能
		public Record createFromParcel(Parcel source) {
			return new Record(source);
		}
	 
		//创建指定长度的原始对象数组
		public Record[] newArray(int size) {
			return new Record[size];
		}
	};

	    /**
	     * 从序列化后的对象中创建原始对象
	     */
    public Record(Parcel pl) {  
		// Reads must mirror writeToParcel field for field and type for type: one long, then ints
		// and strings in exactly the same sequence.
		id = pl.readLong(); 
		// readInt returns a primitive that is boxed on assignment, so every Integer field is
		// non-null once this constructor finishes.
		voucherno = pl.readInt();
		batchno = pl.readInt();
		transtype = pl.readInt();
		pan = pl.readString();
		track1 =  pl.readString();
		track2 = pl.readString();
		track3 = pl.readString();
		rrn  = pl.readString();
		responsecode =  pl.readString();
		authcode =  pl.readString();
		entrymode = pl.readInt();
		datetime = pl.readString();
		amount = pl.readInt();
		otheramount = pl.readInt();
		expdate = pl.readString();
		panseqno = pl.readString();
		orgbatchno = pl.readInt();
		orgvoucherno = pl.readInt();
		chongis = pl.readInt();
		notchongis = pl.readInt();
		processcode =  pl.readString();
		mid = pl.readString();
		// pinblock and de55 are never read, so they keep their default null.
		tid = pl.readString();
	 }

}
