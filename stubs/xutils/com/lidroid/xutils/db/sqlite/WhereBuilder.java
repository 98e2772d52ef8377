// A small stand-in for the xUtils 2 library (com.lidroid.xutils, not served by any registry),
// written from the app's calls: only the members the app uses.
package com.lidroid.xutils.db.sqlite;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * One condition "column op ?". The value is always a bound parameter; the column must be a plain
 * name and the operator one of a fixed set. A null value with = or != becomes IS [NOT] NULL.
 */
public class WhereBuilder {

    private static final Set<String> OPERATORS = new HashSet<String>(
            Arrays.asList("=", "!=", "<>", "<", ">", "<=", ">=", "LIKE", "NOT LIKE"));

    private final String sql;
    private final String[] args;

    private WhereBuilder(String sql, String[] args) {
        this.sql = sql;
        this.args = args;
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        String operator = op == null ? "" : op.trim().toUpperCase(java.util.Locale.ROOT);
        if (!OPERATORS.contains(operator)) {
            throw new IllegalArgumentException("operator not allowed: " + op);
        }
        String column = quote(columnName);
        if (value == null) {
            if (operator.equals("=")) {
                return new WhereBuilder(column + " IS NULL", new String[0]);
            }
            if (operator.equals("!=") || operator.equals("<>")) {
                return new WhereBuilder(column + " IS NOT NULL", new String[0]);
            }
            return new WhereBuilder(column + " " + operator + " NULL", new String[0]);
        }
        String arg = value instanceof Boolean ? (((Boolean) value) ? "1" : "0") : value.toString();
        return new WhereBuilder(column + " " + operator + " ?", new String[] { arg });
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
