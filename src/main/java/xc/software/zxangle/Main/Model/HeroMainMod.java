package xc.software.zxangle.Main.Model;

import java.io.Serializable;

/**
 * Serializable holder for one HeroMainAdapter row, with plain accessors only. Every field, counts,
 * times, level and rank included, is a String, so the adapter tests for emptiness rather than
 * parsing numbers, and an unset field stays null.
 */
public class HeroMainMod implements Serializable {
	String Id, OrderLeve, UserName, UserNo, SumCount, Leve, SumUsing,
			Image, MinUsing, ControllerType;

	public String getOrderLeve() {
		return OrderLeve;
	}

	public void setOrderLeve(String orderLeve) {
		OrderLeve = orderLeve;
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getUserNo() {
		return UserNo;
	}

	public void setUserNo(String userNo) {
		UserNo = userNo;
	}

	/**
	 * Empty or null makes the adapter print a count of 0.
	 */
	public String getSumCount() {
		return SumCount;
	}

	public void setSumCount(String sumCount) {
		SumCount = sumCount;
	}

	/**
	 * Passed to LevelShow.create as text; empty or null is replaced by "0".
	 */
	public String getLeve() {
		return Leve;
	}

	public void setLeve(String leve) {
		Leve = leve;
	}

	public String getSumUsing() {
		return SumUsing;
	}

	public void setSumUsing(String sumUsing) {
		SumUsing = sumUsing;
	}

	public String getImage() {
		return Image;
	}

	public void setImage(String image) {
		Image = image;
	}

	public String getMinUsing() {
		return MinUsing;
	}

	public void setMinUsing(String minUsing) {
		MinUsing = minUsing;
	}

	public String getControllerType() {
		return ControllerType;
	}

	public void setControllerType(String controllerType) {
		ControllerType = controllerType;
	}
}
