package com.dalvotix.bean;

import java.util.List;

/**
 * Describes the gifts on one work: the list of GiftUser entries plus the work id and four int
 * totals for gift amount, coin amount, gift popularity and overall popularity.
 */
public class GiftUserData {
    private List<GiftUser> users;
    private String workId;
    /**
     * These totals are primitive ints that read 0 when unset. Each is stored on its own, and none
     * is computed from another or from users.
     */
    private int workGiftAmount;
    private int workCoinAmount;
    private int workGiftPopularity;
    private int workPopularity;
	public List<GiftUser> getUsers() {
		return users;
	}
	public void setUsers(List<GiftUser> users) {
		this.users = users;
	}
	public String getWorkId() {
		return workId;
	}
	public void setWorkId(String workId) {
		this.workId = workId;
	}
	public int getWorkGiftAmount() {
		return workGiftAmount;
	}
	public void setWorkGiftAmount(int workGiftAmount) {
		this.workGiftAmount = workGiftAmount;
	}
	public int getWorkCoinAmount() {
		return workCoinAmount;
	}
	public void setWorkCoinAmount(int workCoinAmount) {
		this.workCoinAmount = workCoinAmount;
	}
	public int getWorkGiftPopularity() {
		return workGiftPopularity;
	}
	public void setWorkGiftPopularity(int workGiftPopularity) {
		this.workGiftPopularity = workGiftPopularity;
	}
	public int getWorkPopularity() {
		return workPopularity;
	}
	public void setWorkPopularity(int workPopularity) {
		this.workPopularity = workPopularity;
	}


}
