// Stand-in for the host's signed-in user.
package com.eldano.jhaven.dao.dt;

public class User {
	private final String id;
	private final boolean admin;

	public User(String id, boolean admin) {
		this.id = id;
		this.admin = admin;
	}

	public String getId() {
		return id;
	}

	public boolean isAdmin() {
		return admin;
	}
}
