/*
 * Provides static Deflater compression helpers and a lookup of an OrphanProcessApp row by package.
 * The lookup uses a DAO that DBHelper creates on first use. The compression helpers do not depend
 * on the lookup, and for empty input both return null instead of an empty array.
 */
package app.ui;

import android.content.Context;

import cn.vallelia.taskmaster.dao.DBHelper;
import cn.vallelia.taskmaster.dao.OrphanProcessAppDao;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;

public final class OrphanProcessRepository {
   public OrphanProcessAppDao orphanDao;
   public DBHelper dbHelper;
   private Context context;

   public OrphanProcessRepository() {
   }

   /**
    * The string is encoded with the named charset before deflating; an unknown encoding throws
    * UnsupportedEncodingException, which is an IOException.
    */
   public static byte[] compressString(String str, String encoding) throws IOException {
      return IoUtils.isEmpty(str)?null:deflate(str.getBytes(encoding));
   }

   public OrphanProcessRepository(Context context) {
      this.context = context;
   }

   /**
    * A plain Deflater uses the default level and zlib wrapping, so the output is zlib format. It
    * is drained into the stream 8 KB at a time until finished.
    */
   public static byte[] deflate(byte[] data) throws IOException {
      if(data != null && data.length > 0) {
         Deflater deflater = new Deflater();
         deflater.setInput(data);
         deflater.finish();
         byte buffer[] = new byte[8192];
         ByteArrayOutputStream outputStream = null;

         byte[] result;
         try {
            outputStream = new ByteArrayOutputStream();

            while(!deflater.finished()) {
               int count = deflater.deflate(buffer);
               outputStream.write(buffer, 0, count);
            }

            deflater.end();
            result = outputStream.toByteArray();
         } finally {
            if(outputStream != null) {
               outputStream.close();
            }

         }

         return result;
      } else {
         return null;
      }
   }

   /**
    * Returns the first row for pkg, or null when none exists or the query throws. The DAO is kept
    * in orphanDao for later calls.
    */
   public final OrphanProcessApp findOrphanProcessApp(String pkg) {
      try {
         OrphanProcessAppDao dao;
         if(this.orphanDao != null) {
            dao = this.orphanDao;
         } else {
            this.dbHelper = new DBHelper(this.context);
            this.orphanDao = this.dbHelper.getOrphanProcessAppDao();
            dao = this.orphanDao;
         }

         QueryBuilder<OrphanProcessApp> queryBuilder = dao.queryBuilder().where(new WhereCondition.PropertyCondition(OrphanProcessAppDao.Properties.Pkg, "=?", pkg));
         if(queryBuilder.buildCountQuery().count() > 0L) {
            return (OrphanProcessApp)queryBuilder.buildQuery().list().get(0);
         }
      } catch (Exception e) {
         e.getMessage();
      }

      return null;
   }
}
