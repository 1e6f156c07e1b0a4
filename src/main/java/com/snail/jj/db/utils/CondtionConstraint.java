/*
 * Builds a SQLite select string from a table name, an optional list of result columns and a map of
 * per-column conditions. Callers fill an instance with setTableName, addSearchColumn and
 * addCondition, then call convertSQL. convertSQL renders each condition through
 * convertWhereCondition and joins them after where. Each condition is an ExpressionConstraint
 * holding an operator tag, a value and a link word; a value that is itself a map becomes a
 * parenthesised group, rendered recursively. Values are written as single-quoted literals with
 * inner quotes doubled, numbers included.
 */
package com.snail.jj.db.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * sql语句拼接
 *
 */

public class CondtionConstraint {

    /**
     * These fields belong to each instance, so every builder keeps its own table, column list and
     * condition map.
     */
    private String tableName;
    private List<String> resultColumns = new ArrayList<>();  //需要查询的列
    private Map<String, Object> condition = new HashMap<>();

    public CondtionConstraint() {
        tableName = null;
        resultColumns.clear();
        condition.clear();
    }

    //设置要筛选的表名
    public void setTableName(String tablename) {
        tableName = tablename;
    }

    //添加查询时的列名
    public void addSearchColumn(String column) {
        resultColumns.add(column);
    }

    public void addSearchColumn(List<String> columns) {
        resultColumns.addAll(columns);
    }

    /**
     * Conditions are keyed by column, so a second condition on the same column replaces the first.
     */
    public void addCondition(String column, ExpressionConstraint expressionConstraint) {
        condition.put(column, expressionConstraint);
    }

    /**
     * A null or empty link falls back to and when rendered.
     */
    public void addCondition(String column, String expressFunction, Object value, String link) {
        ExpressionConstraint expressionConstraint = new ExpressionConstraint();

        expressionConstraint.setExpressFunction(expressFunction);
        expressionConstraint.setValue(value);
        expressionConstraint.setLink(link);

        condition.put(column, expressionConstraint);
    }

    /**
     * The key serves only as the map key: the group renders its inner terms in parentheses, not
     * under this column name. It carries no operator, so only the link follows the closing
     * parenthesis.
     */
    public void addCondition(String column, Map<String, ExpressionConstraint> groupCondition) {
        ExpressionConstraint expressionConstraint = new ExpressionConstraint();
        expressionConstraint.setValue(groupCondition);
        condition.put(column, expressionConstraint);
    }

    /**
     * 转化成select查询语句
     */
    public String convertSQL() {
        // Columns are joined with a bare comma and the last one is cut; e.g. [id, name] on table
        // upload gives select id,name from upload, and no columns gives select  * .
        String sql = "select ";

        if (resultColumns.isEmpty()) {
            sql += " * ";
        } else {
            for (String column : resultColumns) {
                sql += column + ", ".trim();
            }
        }

        if (sql.endsWith(", ".trim())) {
            sql = sql.substring(0, sql.length() - ", ".trim().length());
        }

        sql += " from ";

        sql += tableName + " ";   //加上表名

        // HashMap iteration does not keep insertion order, so where terms may come out in any
        // order.
        if (condition != null && !condition.isEmpty()) {
            //遍历map
            sql += " where ";
            String addString = "";
            String orderString = "";
            String limitString = "";

            for (Map.Entry<String, Object> expressionConstraint : condition
                    .entrySet()) {
                String check = convertWhereCondition(expressionConstraint.getKey(), (ExpressionConstraint) expressionConstraint.getValue());
                // Order by, limit and offset fragments are held back and appended after every
                // where term, in that order, so they always follow the conditions.
                if (check.contains(" order by ")) {
                    orderString += check;
                } else if (check.contains(" limit ")) {
                    limitString += check;
                } else if (check.contains(" offset ")) {
                    addString += check;
                } else {
                    sql += check;

                }
            }

            // Each term ends with its link, so the last link is cut here; if only ordering or
            // paging terms were added, the bare where goes too. E.g. name = x plus a descending
            // order on time gives ...from upload  where name  = 'x' order by  time  desc .
            if (sql.endsWith(" and ")) {
                sql = sql.substring(0, sql.length() - 5);
            }

            if (sql.endsWith(" or ")) {
                sql = sql.substring(0, sql.length() - 4);
            }

            if (sql.endsWith(" where ")) {
                sql = sql.substring(0, sql.length() - 7);
            }
            sql += orderString + limitString + addString;
        }

        return sql;
    }

    /**
     * 拼接sql语言的筛选条件
     */
    private static String convertWhereCondition(String column, ExpressionConstraint expressionConstraint) {
        // The column is written first and each matching operator branch appends to it; the group,
        // trim, order, limit and offset branches replace it instead.
        String sql = column + " ";

        String expressFunction = expressionConstraint.getExpressFunction();
        Object value = expressionConstraint.getValue();
        String link = expressionConstraint.getLink();

        // Each inner entry is rendered with its own link and the trailing and/or is dropped; e.g.
        // {a: = 1 with link or, b: = 2} gives  ( a  = '1' or b  = '2' ) , in the passed map's
        // iteration order.
        if (value instanceof Map<?, ?>) {
            sql = " ( ";
            for (Map.Entry<String, ExpressionConstraint> map : ((Map<String, ExpressionConstraint>) value).entrySet()) {

                sql += convertWhereCondition(map.getKey(), map.getValue());
            }
            if (sql.endsWith(" and ")) {
                sql = sql.substring(0, sql.length() - 5);
            }
            if (sql.endsWith(" or ")) {
                sql = sql.substring(0, sql.length() - 4);
            }
            sql += " ) ";

        }

        // Comparison operators are emitted as given; Integer and Long values are quoted like
        // strings, so 5 becomes '5', and values of other types add no literal.
        if (Objects.equals(expressFunction, ExpressionConstraint.EXPRESSION_EQUAL)
                || Objects.equals(expressFunction, ExpressionConstraint.EXPRESSION_NO_EQUAL)
                || Objects.equals(expressFunction, ExpressionConstraint.EXPRESSION_GREATER)
                || Objects.equals(expressFunction, ExpressionConstraint.EXPRESSION_LESS)
                || Objects.equals(expressFunction, ExpressionConstraint.EXPRESSION_GREATER_EQUAL)
                || Objects.equals(expressFunction, ExpressionConstraint.EXPRESSION_LESS_EQUAL)) {

            sql += expressFunction;

            if (value instanceof Long || value instanceof Integer) {
                String s = value + "";
                sql += generateString(s);
            }

            if (value instanceof String) {
                sql += generateString((String) value);
            }
        }

        if (Objects.equals(expressFunction, ExpressionConstraint.EXPRESSION_LIKE)) {
            sql += " like ";
            if (value instanceof String) {
                sql += generateString((String) value);
            }
        }

        // Each array element is quoted and followed by a comma, which is cut after the last; e.g.
        // Integer[]{1, 2} on id gives id  in ('1', '2'). A value that is not an Integer, Long or
        // String array leaves in ().
        if (Objects.equals(expressFunction, ExpressionConstraint.EXPRESSION_IN)) {
            sql += " in (";
            if (value instanceof Integer[]) {
                Integer[] array = (Integer[]) value;
                for (Object aSun : array) {
                    sql += generateString(aSun + "");
                    sql += ", ";
                }
            }

            if (value instanceof Long[]) {
                Long[] array = (Long[]) value;
                for (Object aSun : array) {
                    sql += generateString(aSun + "");
                    sql += ", ";
                }
            }

            if (value instanceof String[]) {
                String[] array = (String[]) value;
                for (Object aSun : array) {
                    sql += generateString(aSun + "");
                    sql += ", ";
                }
            }

            if (sql.endsWith(", ")) {
                sql = sql.substring(0, sql.length() - 2);
            }
            sql += ")";
        }

        // trim and trim+ are tags only: they replace the whole term with trim (column) == or !=
        // the quoted string, and apply only to a String value.
        if ((Objects.equals(expressFunction, ExpressionConstraint.EXPRESSION_TRIM) || Objects.equals(expressFunction, ExpressionConstraint.EXPRESSION_NO_TRIM))
                && value instanceof String) {

            if (Objects.equals(expressFunction, ExpressionConstraint.EXPRESSION_TRIM)) {
                sql = "trim (" + column + ") == " + generateString((String) value);
            } else {
                sql = "trim (" + column + ") != " + generateString((String) value);
            }
        }

        // Only the exact EXPRESSION_DES string makes the order descending; any other value leaves
        // the default ascending order.
        if (Objects.equals(expressFunction, ExpressionConstraint.EXPRESSION_ORDER)) {
            sql = " order by  " + column + " ";
            if (Objects.equals(value, ExpressionConstraint.EXPRESSION_DES)) {
                sql += ExpressionConstraint.EXPRESSION_DES;
            }
        }

        if (Objects.equals(expressFunction, ExpressionConstraint.EXPRESSION_LIMIT)) {
            // A non-numeric value yields the bare keyword, which still sends the fragment to the
            // paging part in convertSQL.
            if (value instanceof Integer || value instanceof Long) {
                sql = " limit  " + value + " ";
            } else {
                sql = ExpressionConstraint.EXPRESSION_LIMIT;
            }
        }

        if (Objects.equals(expressFunction, ExpressionConstraint.EXPRESSION_OFFSET)) {
            if (value instanceof Integer || value instanceof Long) {
                sql = " offset  " + value + " ";
            } else {
                sql = ExpressionConstraint.EXPRESSION_OFFSET;
            }
        }

        // 如果是where(或者其他)，则需要加上"and"，以防止出错
        if (!Objects.equals(expressFunction, ExpressionConstraint.EXPRESSION_ORDER) &&
                !Objects.equals(expressFunction, ExpressionConstraint.EXPRESSION_LIMIT) &&
                !Objects.equals(expressFunction, ExpressionConstraint.EXPRESSION_OFFSET)) {
            // Order, limit and offset terms get no link, so they never end in the and/or that
            // convertSQL trims.
            if (TextUtils.isEmpty(link)) {
                sql += ExpressionConstraint.EXPRESSION_AND;
            } else {
                sql += link;
            }
        }

        return sql;
    }

    /**
     * 字段用''引起来，内部的单引号转义
     */
    private static String generateString(String s) {
        // A null string becomes 'null'; each inner quote is doubled, so it's becomes 'it''s'.
        if (s != null) {
            s = s.replace("'", "''");
        }
        String temp = "'";
        temp += s;
        temp += "'";

        return temp;
    }

    private String generateString(int a) {
        String temp = "'";
        temp += a;
        temp += "'";

        return temp;
    }


    private String generateString(long a) {
        String temp = "'";
        temp += a;
        temp += "'";

        return temp;
    }


    /**
     * 筛选表达式限定条件
     *
     */
    public static class ExpressionConstraint {
        /**
         * 查询表达式
         */
        public static final String EXPRESSION_AND = " and ";
        /**
         * Operator strings carry their own surrounding spaces because they are concatenated
         * straight into the SQL. Tags are compared with Objects.equals, so callers must pass these
         * exact strings.
         */
        public static final String EXPRESSION_OR = " or ";
        public static final String EXPRESSION_LIKE = " like ";
        public static final String EXPRESSION_IN = " in ";
        public static final String EXPRESSION_EQUAL = " = ";
        public static final String EXPRESSION_NO_EQUAL = " != ";
        public static final String EXPRESSION_GREATER = " > ";
        public static final String EXPRESSION_LESS = " < ";
        public static final String EXPRESSION_GREATER_EQUAL = " >= ";
        public static final String EXPRESSION_LESS_EQUAL = " <= ";
        public static final String EXPRESSION_TRIM = "trim";
        public static final String EXPRESSION_NO_TRIM = "trim+";
        public static final String EXPRESSION_ORDER = " order by ";
        public static final String EXPRESSION_DES = " desc ";
        public static final String EXPRESSION_LIMIT = " limit ";
        public static final String EXPRESSION_OFFSET = " offset ";

        /**
         * 拼接时的常数字符串
         */
        private static final String whereString = " where ";
        private static final String comma = ", ";

        private String expressFunction;
        private Object value;
        /**
         * Defaults to empty, which renders as and.
         */
        private String link = "";

        public String getExpressFunction() {
            return expressFunction;
        }

        public void setExpressFunction(String expressFunction) {
            this.expressFunction = expressFunction;
        }

        public Object getValue() {
            return value;
        }

        public void setValue(Object value) {
            this.value = value;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }
    }
}
