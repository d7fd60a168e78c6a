/*
 * Serializable data holder for one record shown by AngelMainAdapter, with plain getters and
 * setters and no logic of its own. Every value is a String except four booleans, which read false
 * until set; unset Strings stay null. The adapter reads the short name, sex, lost address and
 * time, remark, images, unread and clothing-line flags and data state; the other fields are only
 * stored and returned.
 */
package xc.software.zxangle.Main.Model;

import java.io.Serializable;

public class AngelMainMod implements Serializable {
	String UserId;
	String Id;// ID
	String ControllerType;
	String XunZhaoZhonRenShu;// 寻找中人数
	String NameShorthand;// 小名
	String Name;// 姓名
	String Sex;// 性别
	String Remark;// 备注
	/**
	 * The adapter loads this without its final character, and shows a default drawable when it is
	 * empty.
	 */
	String Images;// 图片
	String FindUserCount;
	/**
	 * AngelMainAdapter calls equals on this directly when binding, so a bound record needs a
	 * non-null value; "5" shows the imgyzd indicator.
	 */
	String DataState;
	String SubmitUser;
	String FindUser;
	String SubmitTime;
	/**
	 * Passed as-is to AppComm.getDateFormatLong, which formats it for display.
	 */
	String LostTime;// 走失时间
	String LostAddress;// 走失位置
	String LostLongitude;// 走失位置经度
	String LostLatitude;
	String FindAddress;
	String FindLongitude;
	String FindLatitude;
	/**
	 * True makes the row's tvType marker visible.
	 */
	boolean IsNoRead;// True未读
	/**
	 * Read inversely by the adapter: false shows tvIsClothingLine, true hides it.
	 */
	boolean IsClothingLine;
	boolean IsFK;
	boolean IsLiaotian;

	public boolean isIsFK() {
		return IsFK;
	}

	public void setIsFK(boolean isFK) {
		IsFK = isFK;
	}

	public boolean isIsClothingLine() {
		return IsClothingLine;
	}

	public void setIsClothingLine(boolean isClothingLine) {
		IsClothingLine = isClothingLine;
	}

	public boolean isIsLiaotian() {
		return IsLiaotian;
	}

	public void setIsLiaotian(boolean isLiaotian) {
		IsLiaotian = isLiaotian;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	/**
	 * Boolean accessors keep the field's "Is" prefix, giving names like isIsNoRead.
	 */
	public boolean isIsNoRead() {
		return IsNoRead;
	}

	public void setIsNoRead(boolean isNoRead) {
		IsNoRead = isNoRead;
	}

	public String getFindUserCount() {
		return FindUserCount;
	}

	public void setFindUserCount(String findUserCount) {
		FindUserCount = findUserCount;
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getNameShorthand() {
		return NameShorthand;
	}

	public void setNameShorthand(String nameShorthand) {
		NameShorthand = nameShorthand;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getSex() {
		return Sex;
	}

	public void setSex(String sex) {
		Sex = sex;
	}

	public String getRemark() {
		return Remark;
	}

	public void setRemark(String remark) {
		Remark = remark;
	}

	public String getImages() {
		return Images;
	}

	public void setImages(String images) {
		Images = images;
	}

	public String getDataState() {
		return DataState;
	}

	public void setDataState(String dataState) {
		DataState = dataState;
	}

	public String getLostTime() {
		return LostTime;
	}

	public void setLostTime(String lostTime) {
		LostTime = lostTime;
	}

	public String getLostAddress() {
		return LostAddress;
	}

	public void setLostAddress(String lostAddress) {
		LostAddress = lostAddress;
	}

	public String getLostLongitude() {
		return LostLongitude;
	}

	public void setLostLongitude(String lostLongitude) {
		LostLongitude = lostLongitude;
	}

	public String getLostLatitude() {
		return LostLatitude;
	}

	public void setLostLatitude(String lostLatitude) {
		LostLatitude = lostLatitude;
	}

	public String getFindAddress() {
		return FindAddress;
	}

	public void setFindAddress(String findAddress) {
		FindAddress = findAddress;
	}

	public String getFindLongitude() {
		return FindLongitude;
	}

	public void setFindLongitude(String findLongitude) {
		FindLongitude = findLongitude;
	}

	public String getFindLatitude() {
		return FindLatitude;
	}

	public void setFindLatitude(String findLatitude) {
		FindLatitude = findLatitude;
	}

	public String getSubmitUser() {
		return SubmitUser;
	}

	public void setSubmitUser(String submitUser) {
		SubmitUser = submitUser;
	}

	public String getFindUser() {
		return FindUser;
	}

	public void setFindUser(String findUser) {
		FindUser = findUser;
	}

	public String getSubmitTime() {
		return SubmitTime;
	}

	public void setSubmitTime(String submitTime) {
		SubmitTime = submitTime;
	}

	public String getXunZhaoZhonRenShu() {
		return XunZhaoZhonRenShu;
	}

	public void setXunZhaoZhonRenShu(String xunZhaoZhonRenShu) {
		XunZhaoZhonRenShu = xunZhaoZhonRenShu;
	}

	public String getControllerType() {
		return ControllerType;
	}

	public void setControllerType(String controllerType) {
		ControllerType = controllerType;
	}
}
