/*
 * A serializable value holder for one feedback list entry. It stores location, time, image,
 * remark, user and type values as plain strings, plus one read flag, and does no validation or
 * conversion. No serialVersionUID is declared, so the JVM derives one from the class shape, and
 * adding or renaming fields breaks reading instances that were serialized earlier.
 */
package xc.software.zxangle.Feedback.Model;

import java.io.Serializable;

public class FeedBackListMod implements Serializable{
	
	
	
	/**
	 * Every field is package-private, so code in the same package can skip the accessors. Each
	 * field is null until its setter runs, and latitude and longitude are kept as text, so any
	 * parsing into numbers is up to callers.
	 */
	String Id,FindLatitude,FindLongitude,FindAddress,RenId,FindTime,NameShorthand,FindImage,Remark,UserNo,UserName,ControllerType,Name,FindRemark,SubmitUser,FindUser;
	
	/**
	 * Defaults to false until setIsNoRead is called.
	 */
	boolean IsNoRead;

	public boolean isIsNoRead() {
		return IsNoRead;
	}

	public void setIsNoRead(boolean isNoRead) {
		IsNoRead = isNoRead;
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

	public String getRenId() {
		return RenId;
	}

	public void setRenId(String renId) {
		RenId = renId;
	}

	public String getFindImage() {
		return FindImage;
	}

	public void setFindImage(String findImage) {
		FindImage = findImage;
	}

	public String getFindRemark() {
		return FindRemark;
	}

	public void setFindRemark(String findRemark) {
		FindRemark = findRemark;
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getFindLatitude() {
		return FindLatitude;
	}

	public void setFindLatitude(String findLatitude) {
		FindLatitude = findLatitude;
	}

	public String getFindLongitude() {
		return FindLongitude;
	}

	public void setFindLongitude(String findLongitude) {
		FindLongitude = findLongitude;
	}

	public String getFindAddress() {
		return FindAddress;
	}

	public void setFindAddress(String findAddress) {
		FindAddress = findAddress;
	}

	public String getFindTime() {
		return FindTime;
	}

	public void setFindTime(String findTime) {
		FindTime = findTime;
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

	public String getRemark() {
		return Remark;
	}

	public void setRemark(String remark) {
		Remark = remark;
	}

	public String getUserNo() {
		return UserNo;
	}

	public void setUserNo(String userNo) {
		UserNo = userNo;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getControllerType() {
		return ControllerType;
	}

	public void setControllerType(String controllerType) {
		ControllerType = controllerType;
	}

}
