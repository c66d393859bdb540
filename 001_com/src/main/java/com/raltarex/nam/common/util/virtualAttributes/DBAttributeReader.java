/*
 * Runs a parameterised SQL query against a named database source and returns every row as a list
 * of column values. The inputs are bound in order as string parameters. Statement and connection
 * are closed in a finally block, and failures are logged and rethrown. The web-service form of
 * fetchAttributes returns null here.
 */
package com.raltarex.nam.common.util.virtualAttributes;

import com.raltarex.nam.common.datasources.DBDataSource;
import com.raltarex.nam.common.datasources.DBDataSourceManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.conn.ssl.SSLConnectionSocketFactory;

public class DBAttributeReader implements AttributeReader {
	private DBDataSourceManager dbDataSourceManager;
	private final Logger logger = Logger.getLogger(getClass().getName()); 
	
	public DBAttributeReader(DBDataSourceManager dbDataSourceManager) {
		this.dbDataSourceManager = dbDataSourceManager;
	}
	@Override
	public List<List<Object>> fetchAttributes(String name, String query, String[] inputs) throws Exception {
		// An unknown source name returns null instead of throwing.
		DBDataSource dbDataSource = dbDataSourceManager.getDataSource(name);
		if (dbDataSource == null)
			return null;
		PreparedStatement pstmt = null;
		Connection connection = null;
		
		try {
			if (logger.isLoggable ( Level.INFO )){
				logger.info("Obtained connection from database");
			}		
			connection = dbDataSource.getConnection();
			pstmt = connection.prepareStatement(query);
			 int count = 1;
			// Inputs fill parameters 1..n in array order, so their count must match the "?"
			// markers in the query.
			for (String input : inputs) {
				pstmt.setString(count++, input);
			}

			ResultSet rs = pstmt.executeQuery();
			List<List<Object>> records = new ArrayList<List<Object>>();
			ResultSetMetaData resultSetMetaData = rs.getMetaData();
			
			// Each row keeps column order as returned by getObject; a query with no rows yields an
			// empty list.
			while(rs.next()) {
	            List<Object> record = new ArrayList<Object>();
	            for (count = 1; count <= resultSetMetaData.getColumnCount(); count ++) {
	            	record.add(rs.getObject(count));
	            }
	            records.add(record);
			}
			return records;
		} catch (Exception e) {
			if (logger.isLoggable ( Level.WARNING )){
				logger.warning(e.getMessage() + " " + (e.getCause() != null ? e.getCause().getMessage() : ""));
			}			
			e.printStackTrace();
			throw e;
		}
		finally {
			// The statement is closed before the connection; close errors are printed and not
			// rethrown.
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public Map<String, Object> fetchAttributes(String datasourceName, AttributeQuery attributeQuery, String[] fetchAttributeNames, SSLConnectionSocketFactory sslConnectionSocketFactory, boolean isOverrideHostNameVerifier) {
		return null;
	}

}
