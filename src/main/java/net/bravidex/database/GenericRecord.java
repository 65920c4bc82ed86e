package net.bravidex.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Maps the public String fields of a record class to the columns of the same name in one table.
 * Every value goes to the database as a JDBC parameter.
 */
public class GenericRecord implements Cloneable {
	private String table;
	private String keyField;
	private Field[] fields;

	/**
	 * keyField may be null for a table without a key.
	 */
	public GenericRecord(String table, String keyField, Class recordClass) {
		this.table = table;
		this.keyField = keyField;
		List<Field> list = new ArrayList<Field>();
		for (Field f : recordClass.getFields())
			if (f.getType() == String.class && !Modifier.isStatic(f.getModifiers()))
				list.add(f);
		this.fields = list.toArray(new Field[0]);
	}

	/**
	 * Inserts the non-null fields other than the key and returns the new key as text, or null
	 * when nothing was inserted. The key is not written into this object.
	 */
	public String create() throws Exception {
		List<String> names = new ArrayList<String>();
		List<String> values = new ArrayList<String>();
		collect(names, values);
		String marks = String.join(", ", Collections.nCopies(names.size(), "?"));
		String sql = "INSERT INTO " + table + " (" + String.join(", ", names) + ") VALUES (" + marks + ")";
		try (Connection con = SqlQuery.connect();
				PreparedStatement ps = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
			bind(ps, values);
			if (ps.executeUpdate() == 0)
				return null;
			if (keyField == null)
				return "";
			try (ResultSet rs = ps.getGeneratedKeys()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	public boolean readById(String id) throws Exception {
		return readByFilter(new String[][] { { keyField, id } });
	}

	/**
	 * Fills every field from the first matching row; returns false when no row matches, setting
	 * only the key field to null and leaving the others as they were.
	 */
	public boolean readByFilter(String[][] filter) throws Exception {
		String sql = "SELECT * FROM " + table + where(filter)
				+ (keyField == null ? "" : " ORDER BY " + keyField) + " LIMIT 1";
		try (Connection con = SqlQuery.connect(); PreparedStatement ps = con.prepareStatement(sql)) {
			bind(ps, filterValues(filter));
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					for (Field f : fields)
						if (f.getName().equals(keyField))
							f.set(this, null);
					return false;
				}
				ResultSetMetaData md = rs.getMetaData();
				for (int i = 1; i <= md.getColumnCount(); i++)
					for (Field f : fields)
						if (f.getName().equalsIgnoreCase(md.getColumnLabel(i)))
							f.set(this, rs.getString(i));
				return true;
			}
		}
	}

	/**
	 * Updates the row with this key from the non-null fields other than the key.
	 */
	public void writeById(String id) throws Exception {
		List<String> names = new ArrayList<String>();
		List<String> values = new ArrayList<String>();
		collect(names, values);
		if (names.isEmpty())
			return;
		String sql = "UPDATE " + table + " SET " + String.join(" = ?, ", names) + " = ? WHERE " + keyField + " = ?";
		values.add(id);
		update(sql, values);
	}

	public void destroyById(String id) throws Exception {
		destroyByFilter(new String[][] { { keyField, id } });
	}

	public void destroyByFilter(String[][] filter) throws Exception {
		update("DELETE FROM " + table + where(filter), filterValues(filter));
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	private void collect(List<String> names, List<String> values) throws Exception {
		for (Field f : fields) {
			String value = (String) f.get(this);
			if (value != null && !f.getName().equals(keyField)) {
				names.add(f.getName());
				values.add(value);
			}
		}
	}

	private static String where(String[][] filter) {
		String sql = "";
		for (int i = 0; i < filter.length; i++)
			sql += (i == 0 ? " WHERE " : " AND ") + filter[i][0] + " = ?";
		return sql;
	}

	private static List<String> filterValues(String[][] filter) {
		List<String> values = new ArrayList<String>();
		for (String[] pair : filter)
			values.add(pair[1]);
		return values;
	}

	private static void bind(PreparedStatement ps, List<String> values) throws Exception {
		for (int i = 0; i < values.size(); i++)
			ps.setString(i + 1, values.get(i));
	}

	private static void update(String sql, List<String> values) throws Exception {
		try (Connection con = SqlQuery.connect(); PreparedStatement ps = con.prepareStatement(sql)) {
			bind(ps, values);
			ps.executeUpdate();
		}
	}
}
