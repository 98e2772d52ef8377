// A small stand-in for the xUtils 2 library (com.lidroid.xutils, not served by any registry),
// written from the app's calls: only the members the app uses.
package com.lidroid.xutils.db.sqlite;

/**
 * One condition "column = ?". The value is always a bound parameter; the column must be a plain
 * name and the operator "=", the only one the app uses.
 */
public class WhereBuilder {

    private final String sql;
    private final String[] args;

    private WhereBuilder(String sql, String[] args) {
        this.sql = sql;
        this.args = args;
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        if (!"=".equals(op)) {
            throw new IllegalArgumentException("operator not allowed: " + op);
        }
        return new WhereBuilder(quote(columnName) + " = ?", new String[] { String.valueOf(value) });
    }

    /** The SQL of the condition, with ? for its value. */
    public String toSql() {
        return sql;
    }

    /** The values bound to the ? of toSql(). */
    public String[] getArgs() {
        return args.clone();
    }

    /** A column name as an SQL identifier; only letters, digits and _ are accepted. */
    static String quote(String columnName) {
        if (columnName == null || !columnName.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            throw new IllegalArgumentException("column name not allowed: " + columnName);
        }
        return "\"" + columnName + "\"";
    }
}
