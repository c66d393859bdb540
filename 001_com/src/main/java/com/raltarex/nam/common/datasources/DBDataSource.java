package com.raltarex.nam.common.datasources;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * DataSource for a database reached through JDBC.
 */
public class DBDataSource {
	private String url;
	private String userName;
	private String password;

	/**
	 * @param url the JDBC URL of the database
	 * @param userName the user to connect as
	 * @param password the password of the user
	 */
	public DBDataSource(String url, String userName, String password) {
		this.url = url;
		this.userName = userName;
		this.password = password;
	}

	/**
	 * @return a new connection to the database, which the caller closes
	 * @throws SQLException the database cannot be reached
	 */
	public Connection getConnection() throws SQLException {
		return DriverManager.getConnection(url, userName, password);
	}

	public void shutDown() {
	}
}
