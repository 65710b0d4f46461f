/*
 * Stores and reads company records in the corp_info table of the per-user database that
 * DatabaseMan returns for the given id. add replaces any row with the same corpNo by deleting and
 * inserting inside one transaction, findByCorpNo reads one row back, and cursor2Bean maps the
 * current cursor row onto a CorpInfo.
 */
package com.ralreno.oncon.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralreno.oncon.data.CorpInfo;
import com.ralreno.onconference.util.Log;

public class CorpInfoHelper {
	private SQLiteDatabase db;
	
	public CorpInfoHelper(String onconId) {
		db = DatabaseMan.getInstance().getDB(onconId);
	}
	
	/**
	 * The cursor must already sit on a row that has all ten columns, such as one from
	 * findByCorpNo's select; a missing column gives index -1.
	 */
	public CorpInfo cursor2Bean(Cursor c) {
		CorpInfo c_CorpInfo = new CorpInfo();
		c_CorpInfo.setCorpNo(c.getString(c.getColumnIndex("corpNo")));   
		c_CorpInfo.setCorpName(c.getString(c.getColumnIndex("corpName")));   
		c_CorpInfo.setBusiness(c.getString(c.getColumnIndex("business")));
		c_CorpInfo.setAddress(c.getString(c.getColumnIndex("address")));
		c_CorpInfo.setLinkMan(c.getString(c.getColumnIndex("linkMan")));
		c_CorpInfo.setLinkPhone(c.getString(c.getColumnIndex("linkPhone")));
		c_CorpInfo.setEmail(c.getString(c.getColumnIndex("email")));
		c_CorpInfo.setFax(c.getString(c.getColumnIndex("fax")));
		c_CorpInfo.setArea(c.getString(c.getColumnIndex("area")));
		c_CorpInfo.setLogoUrl(c.getString(c.getColumnIndex("logoUrl")));	 
		return c_CorpInfo;
	}

	public void add(CorpInfo c_CorpInfo){
		try {
			// If the delete or insert throws, the transaction is never marked successful, so
			// endTransaction rolls both back and the old row survives; the error is only logged.
			db.beginTransaction();
			delete(c_CorpInfo.getCorpNo());
			StringBuilder sql = new StringBuilder("");
			sql.append(" insert into corp_info(corpNo,corpName,business,address,linkMan,linkPhone,email,fax,area,logoUrl)")
			   .append(" values(?,?,?,?,?,?,?,?,?,?) \n ");
			db.execSQL(sql.toString(), new Object[] {
					c_CorpInfo.getCorpNo(),
					c_CorpInfo.getCorpName(),
					c_CorpInfo.getBusiness(),
					c_CorpInfo.getAddress(),
					c_CorpInfo.getLinkMan(),
					c_CorpInfo.getLinkPhone(),
					c_CorpInfo.getEmail(),
					c_CorpInfo.getFax(),
					c_CorpInfo.getArea(),
					c_CorpInfo.getLogoUrl()
			});
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
		} finally {
			db.endTransaction();
		}
	}

	public void delete(String corpNo){
		StringBuilder sql_delete = new StringBuilder("");
		sql_delete.append(" delete from corp_info where corpNo = ?  \n");
		db.execSQL(sql_delete.toString(), new Object[] { corpNo });  
	}
	
	public CorpInfo findByCorpNo(String corpNo) {
		CorpInfo c_CorpInfo = new CorpInfo();
		StringBuilder sql = new StringBuilder("");
		sql.append(" select corpNo,corpName,business,address,linkMan,linkPhone,email,fax,area,logoUrl") 
		   .append(" from corp_info where corpNo = ? \n ");
		Cursor c = db.rawQuery(sql.toString(), new String[] { corpNo });
		// Returns null when no row matches; if several rows share corpNo, only the first is
		// mapped.
		if (null != c && c.moveToFirst()) {
			c_CorpInfo = cursor2Bean(c);
		}else{
			c_CorpInfo = null;
		}
		if (null != c) {
			c.close();
		}
		return c_CorpInfo;
	}

}
