/*
 * Queries the LocalChainApp table through a lazily created DAO and provides static builders for
 * SQL text. Both query methods share one DAO that DBHelper creates on first use. The no-argument
 * constructor leaves context null, and getDao passes that value to DBHelper. The builders only
 * join column lists with quotes and ? placeholders and return strings; they execute nothing.
 */
package app.ui;

import android.content.Context;

import cn.vallelia.taskmaster.dao.DBHelper;
import cn.vallelia.taskmaster.dao.LocalChainAppDao;

import java.util.List;

public final class ChainAppRepository {
   DBHelper dbHelper;
   LocalChainAppDao dao;
   private Context context;

   public ChainAppRepository() {
   }

   public ChainAppRepository(Context context) {
      this.context = context;
   }

   /**
    * Writes each name as alias.'name' with commas between, so alias t and {a, b} give t.'a',t.'b';
    * an empty array appends nothing.
    */
   private static StringBuilder appendQualifiedColumns(StringBuilder sql, String alias, String[] columnNames) {
      int count = columnNames.length;

      for(int i = 0; i < count; ++i) {
         String columnName = columnNames[i];
         sql.append(alias).append(".\'").append(columnName).append('\'');
         if(i < count - 1) {
            sql.append(',');
         }
      }

      return sql;
   }

   private LocalChainAppDao getDao() {
      if(this.dao != null) {
         return this.dao;
      } else {
         this.dbHelper = new DBHelper(this.context);
         this.dao = this.dbHelper.getLocalChainAppDao();
         return this.dao;
      }
   }

   /**
    * {a, b} gives 'a','b'; each value is placed between single quotes exactly as given.
    */
   private static StringBuilder appendQuotedList(StringBuilder sql, String[] values) {
      int length = values.length;

      for(int i = 0; i < length; ++i) {
         sql.append('\'').append(values[i]).append('\'');
         if(i < length - 1) {
            sql.append(',');
         }
      }

      return sql;
   }

   /**
    * count 3 gives ?,?,? and a count of 0 or less appends nothing.
    */
   private static StringBuilder appendPlaceholders(StringBuilder sql, int count) {
      for(int i = 0; i < count; ++i) {
         if(i < count - 1) {
            sql.append("?,");
         } else {
            sql.append('?');
         }
      }

      return sql;
   }

   /**
    * {a, b} gives 'a'=?,'b'=?, the form of a SET list.
    */
   private static StringBuilder appendEqualsPlaceholders(StringBuilder sql, String[] columnNames) {
      for(int i = 0; i < columnNames.length; ++i) {
         String columnName = columnNames[i];
         sql.append('\'').append(columnName).append('\'');
         sql.append("=?");
         if(i < columnNames.length - 1) {
            sql.append(',');
         }
      }

      return sql;
   }

   /**
    * Same comma-joined form as appendEqualsPlaceholders with an alias prefix: alias t and {a} give
    * t.'a'=?.
    */
   public static StringBuilder appendQualifiedEquals(StringBuilder sql, String alias, String[] columnNames) {
      for(int i = 0; i < columnNames.length; ++i) {
         String columnName = columnNames[i];
         sql.append(alias).append(".\'").append(columnName).append('\'');
         sql.append("=?");
         if(i < columnNames.length - 1) {
            sql.append(',');
         }
      }

      return sql;
   }

   /**
    * type is the statement prefix and is written as is, so it must end with a space. For example,
    * "INSERT INTO ", T and {a, b} give INSERT INTO T ('a','b') VALUES (?,?).
    */
   public static String buildInsertSql(String type, String table, String[] columnNames) {
      StringBuilder sql = new StringBuilder(type);
      sql.append(table).append(" (");
      appendQuotedList(sql, columnNames);
      sql.append(") VALUES (");
      appendPlaceholders(sql, columnNames.length);
      sql.append(')');
      return sql.toString();
   }

   /**
    * T, alias t and {a} give SELECT t.'a' FROM T t with a trailing space, ready for a WHERE clause
    * to be appended.
    */
   public static String buildSelectSql(String table, String tableAlias, String[] columnNames) {
      StringBuilder sql = new StringBuilder("SELECT ");
      if(tableAlias.length() < 0) {
         throw new QueryException("Table alias required");
      } else {
         appendQualifiedColumns(sql, tableAlias, columnNames).append(" FROM ");
         sql.append(table).append(' ').append(tableAlias).append(' ');
         return sql.toString();
      }
   }

   /**
    * Returns the other packages in a group: rows with this group whose pkg differs from
    * packageName. It returns null, not an empty list, for a negative group, a null name, no
    * matches or any query error.
    */
   public final List<LocalChainApp> queryGroupPackages(int group, String packageName) {
      if(group < 0) {
         return null;
      } else if(packageName == null) {
         return null;
      } else {
         List apps = null;

         try {
            QueryBuilder<LocalChainApp> query = this.getDao().queryBuilder().where(new WhereCondition.PropertyCondition(LocalChainAppDao.Properties.Group, "=?", Integer.valueOf(group)), new WhereCondition.PropertyCondition(LocalChainAppDao.Properties.Pkg, "<>?", packageName));
            // The count runs first, so no list is built when nothing matches.
            if(query.buildCountQuery().count() > 0L) {
               apps = query.buildQuery().list();
            }
         } catch (Exception e) {
            e.getMessage();
         }

         return apps;
      }
   }

   /**
    * T with alias t gives SELECT COUNT(*) FROM T t followed by a space; a null alias is left out.
    */
   public static String buildCountSql(String type, String tableAlias) {
      StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM ");
      sql.append(type).append(' ');
      if(tableAlias != null) {
         sql.append(tableAlias).append(' ');
      }

      return sql.toString();
   }

   /**
    * Columns are qualified with the table name itself, so T and {a} give DELETE FROM T WHERE
    * T.'a'=?. Null or empty columns give a statement with no WHERE clause.
    */
   public static String buildDeleteSql(String type, String[] columnNames) {
      StringBuilder sql = new StringBuilder("DELETE FROM ");
      sql.append(type);
      if(columnNames != null && columnNames.length > 0) {
         sql.append(" WHERE ");
         appendQualifiedEquals(sql, type, columnNames);
      }

      return sql.toString();
   }

   /**
    * Returns the group of the first row for packageName, or -1 when no row exists or the query
    * fails.
    */
   public final int getGroupOfPackage(String packageName) {
      int group = -1;

      try {
         QueryBuilder<LocalChainApp> query = this.getDao().queryBuilder().where(new WhereCondition.PropertyCondition(LocalChainAppDao.Properties.Pkg, "=?", packageName));
         if(query.buildCountQuery().count() > 0L) {
            group = ((LocalChainApp)query.buildQuery().list().get(0)).group;
         }
      } catch (Exception e) {
         e.getMessage();
      }

      return group;
   }

   /**
    * T, {a} and {b} give UPDATE T SET 'a'=? WHERE T.'b'=?; bind the SET values before the WHERE
    * values, in placeholder order.
    */
   public static String buildUpdateSql(String type, String[] columnNames, String[] predicates) {
      StringBuilder sql = new StringBuilder("UPDATE ");
      sql.append(type).append(" SET ");
      appendEqualsPlaceholders(sql, columnNames);
      sql.append(" WHERE ");
      appendQualifiedEquals(sql, type, predicates);
      return sql.toString();
   }
}
