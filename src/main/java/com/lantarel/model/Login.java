/*
 * Plain holder for an email, a password and a numeric id; nothing is validated here.
 */
package com.lantarel.model;

public class Login {
	public String password;
	public String email;
	public int id;
}
