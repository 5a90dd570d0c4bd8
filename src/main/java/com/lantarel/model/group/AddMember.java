package com.lantarel.model.group;

/**
 * A user to add to a group.
 */
public class AddMember {

	private int groupId;
	private long userId;

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}
}
