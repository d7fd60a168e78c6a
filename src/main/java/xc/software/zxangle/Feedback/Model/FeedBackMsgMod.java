/*
 * A serializable holder for one feedback message, with sender and receiver ids, names, text and
 * time as strings and two int fields; its accessors only copy values in and out.
 */
package xc.software.zxangle.Feedback.Model;

import java.io.Serializable;

public class FeedBackMsgMod implements Serializable {
	
	/**
	 * Strings stay null until set, and SendTime is stored as text rather than as a parsed time.
	 */
	String SendUserId,RenUserId,UserName,SendText,SendTime,SendToUserName;
	
	/**
	 * Both ints default to 0 and the setters accept any value without a range check.
	 */
	int Site,SendType;

	public String getSendToUserName() {
		return SendToUserName;
	}

	public void setSendToUserName(String sendToUserName) {
		SendToUserName = sendToUserName;
	}

	public String getRenUserId() {
		return RenUserId;
	}

	public void setRenUserId(String renUserId) {
		RenUserId = renUserId;
	}

	public String getSendUserId() {
		return SendUserId;
	}

	public void setSendUserId(String sendUserId) {
		SendUserId = sendUserId;
	}

	public int getSite() {
		return Site;
	}

	public void setSite(int site) {
		Site = site;
	}

	public int getSendType() {
		return SendType;
	}

	public void setSendType(int sendType) {
		SendType = sendType;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getSendText() {
		return SendText;
	}

	public void setSendText(String sendText) {
		SendText = sendText;
	}

	public String getSendTime() {
		return SendTime;
	}

	public void setSendTime(String sendTime) {
		SendTime = sendTime;
	}
	

}
