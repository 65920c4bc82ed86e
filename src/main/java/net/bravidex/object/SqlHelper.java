/*
 * Builds SQL text fragments from user input.
 */
package net.bravidex.object;

import net.bravidex.database.SqlQuery;

public class SqlHelper {

	public static String sqlInputValueSecurityFilter(String userInput) {
		// Turns each single quote into a space, then deletes the listed lowercase words wherever
		// they occur.
		return userInput.replace('\'', ' ')
						.replaceAll("insert", "")
						.replaceAll("select", "")
						.replaceAll("union", "")
						.replaceAll("delete", "")
						.replaceAll("exec", "");
		
	}

    /*********************************************************
     * method to build search condition criteria for sql
     * from name and pattern
     ********************************************************/
     
	public static String searchTerm(String sqlName, String searchTerm) {
		// When the trimmed term is empty, the first comparison is true and every row matches.
		// sqlName is inserted as given.
		String like = "('" + SqlQuery.escape(searchTerm.trim()) + "' = '' OR " + 
			 		  sqlName + " LIKE '" + SqlQuery.escape(SqlQuery.like(searchTerm.trim())) + "'" + ")";
		return like;
		
	
	}
}
