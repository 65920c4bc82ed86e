package net.bravidex.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import net.bravidex.object.SettingsHelper;

/**
 * Runs SQL on the database named by the DatabaseSettings bundle.
 */
public class SqlQuery {

	static Connection connect() throws Exception {
		return DriverManager.getConnection(SettingsHelper.readString("db.url", "DatabaseSettings"),
				SettingsHelper.readString("db.user", "DatabaseSettings"),
				SettingsHelper.readString("db.password", "DatabaseSettings"));
	}

	/**
	 * Runs the statement as it is. Returns the rows as column texts, SQL NULL as null, and an
	 * empty array when there are no rows or the statement gives none.
	 */
	public static String[][] query(String sql) throws Exception {
		try (Connection con = connect(); Statement st = con.createStatement()) {
			if (!st.execute(sql))
				return new String[0][0];
			List<String[]> rows = new ArrayList<String[]>();
			try (ResultSet rs = st.getResultSet()) {
				int columns = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					String[] row = new String[columns];
					for (int i = 0; i < columns; i++)
						row[i] = rs.getString(i + 1);
					rows.add(row);
				}
			}
			return rows.toArray(new String[0][]);
		}
	}

	/**
	 * Makes a value safe inside '...' in MariaDB SQL.
	 */
	public static String escape(String value) {
		StringBuilder sb = new StringBuilder();
		for (char c : value.toCharArray()) {
			switch (c) {
			case '\0': sb.append("\\0"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\032': sb.append("\\Z"); break;
			case '\\': case '\'': case '"': sb.append('\\').append(c); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Turns a search term into a LIKE pattern that matches the term itself: the wildcards % and _
	 * and the escape character lose their meaning.
	 */
	public static String like(String term) {
		return term.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
	}
}
