/*
 * Opens and creates the app's SQLite database file under a name chosen per caller, so each id gets
 * its own file with the same schema. SQLiteOpenHelper calls onCreate when the file is first
 * opened, and it builds the tables for fleets, cars, positions, warnings, organisation members,
 * apps, expressions, drivers and company records. onUpgrade does nothing, so with the version
 * fixed at 1 an existing file keeps whatever tables it was created with. getWDatabase is the
 * synchronized entry point that opens the writable database, and the imroster table's name and
 * columns are public constants for other code to share.
 */
package com.ralreno.oncon.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ralreno.core.util.FileCore;

public class DBOpenHelper extends SQLiteOpenHelper {
	
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade, which is empty, so tables added
	 * to onCreate would not reach files that already exist.
	 */
	private static final int DATABASEVERSION = 1;

	SQLiteDatabase gdb;
	private String databaseName;
	
	/**
	 * 
	 * @param context
	 * @param DATABASENAME 替换成不同ID的数据库
	 */
	public DBOpenHelper(Context context, String DATABASENAME) {		
		// The name is passed straight to SQLiteOpenHelper as the database file name, so two
		// helpers built with the same name share one file.
		super(context, DATABASENAME, null, DATABASEVERSION);
		databaseName  = DATABASENAME;
		
	}

	/**
	 * Runs only when the file has no version yet, inside a transaction that SQLiteOpenHelper
	 * commits only if every statement succeeds; a throw rolls back all tables and onCreate runs
	 * again on the next open.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//车辆编队列表
		String sql_car_fleet="CREATE TABLE IF NOT EXISTS car_fleet ("
				+ "_id INTEGER primary key autoincrement, "
				+ "fleetName TEXT,"
				+ "fleetId TEXT, "
				+ "carCount TEXT,"
				+ "extra_1 TEXT,"
				+ "extra_2 TEXT,"
				+ "extra_3 Text"
				+ ")";
		// Counts and numbers such as carCount are kept as TEXT, so comparing or sorting them in
		// SQL is by string, e.g. '10' sorts before '9'.
		db.execSQL(sql_car_fleet);  
		
		//车辆列表
		String sql_car_carList = "CREATE TABLE IF NOT EXISTS car_carList ("
				+ "_id INTEGER primary key autoincrement, "
				+ "carId TEXT,"
				+ "carNo TEXT,"
				+ "myCarCode TEXT,"
				+ "simCode TEXT,"
				+ "engineId TEXT,"
				+ "frameNo TEXT,"
				+ "carColor TEXT,"
				+ "brandColor TEXT,"
				+ "carType TEXT,"
				+ "averageOil TEXT,"
				+ "dangerFlag TEXT,"
				+ "driverName TEXT,"
				+ "longitude TEXT,"
				+ "latitude TEXT,"
				+ "buyTime TEXT,"
				+ "createTime TEXT,"
				+ "photoUrl TEXT,"
				+ "carStatus TEXT,"
				+ "fleetName TEXT,"
				+ "fleetId TEXT, "
				+ "extra_1 TEXT,"
				+ "extra_2 TEXT,"
				+ "extra_3 Text, "
				+ "posTime TEXT"
				+ ")";//posTime 位置上报时间
		db.execSQL(sql_car_carList);
		
		//车辆实时位置信息
		String sql_car_carPosInfo = " CREATE TABLE IF NOT EXISTS car_pos_info("
				+ "_id INTEGER primary key autoincrement, "
				+ "carId TEXT, "
				+ "carNo TEXT, "
				+ "longitude TEXT, "
				+ "latitude TEXT, "
				+ "onlineFlag TEXT, "
				+ "accFlag TEXT, "
				+ "speed TEXT, "
				+ "direction TEXT, "
				+ "elevation TEXT, "
				+ "mileage TEXT, "
				+ "posTime TEXT ) ";
		db.execSQL(sql_car_carPosInfo);
		
		//车辆历史位置信息
		String sql_car_carPosLog = " CREATE TABLE IF NOT EXISTS car_pos_log("
				+ "_id INTEGER primary key autoincrement,  "
				+ " poslogId TEXT, "
				+ "carId TEXT, "
				+ "carNo TEXT, "
				+ "longitude TEXT, "
				+ "latitude TEXT, "
				+ "onlineFlag TEXT, "
				+ "accFlag TEXT,  "
				+ " speed TEXT, "
				+ "direction TEXT, "
				+ "elevation TEXT, "
				+ "mileage TEXT, "
				+ "posTime TEXT ) ";
		// car_pos_log repeats car_pos_info's columns and adds poslogId to tell history entries
		// apart.
		db.execSQL(sql_car_carPosLog);
		
		//车辆报警信息
		String sql_car_warning = "CREATE TABLE IF NOT EXISTS car_warning ("
				+ "_id INTEGER primary key autoincrement, "
				+ "number TEXT,"
				+ "type TEXT, "
				+ "warningdate DATE,"					
				+ "warningplace TEXT,"
		        + "extra_1 TEXT,"
		        + "extra_2 TEXT,"
		        + "extra_3 Text"
		        + ")";
		// warningdate is declared DATE, which SQLite gives NUMERIC affinity, so values that look
		// like numbers are stored as numbers and other date strings stay text.
		db.execSQL(sql_car_warning); 

		String sql_org = "CREATE TABLE IF NOT EXISTS org ("
			+ "_id INTEGER primary key autoincrement, "
			+ "enter_code TEXT, "
			+ "enter_name TEXT, "
			+ "real_name TEXT, "
			+ "additional TEXT, "
			+ "mem_num INTEGER "
			+ ")";
		db.execSQL(sql_org);  
		
		String sql_department = "CREATE TABLE IF NOT EXISTS department ("
			+ "_id INTEGER primary key autoincrement, "
			+ "deptid TEXT, "
			+ "deptname TEXT, "
			+ "deptab TEXT, "
			+ "enter_code TEXT, "
			+ "parentid TEXT, "
			+ "deptseq TEXT, "
			+ "mem_num INTEGER"
			+ ")";
		// With no declared foreign keys, org, department and member relate only through shared
		// text columns such as enter_code and deptid.
		db.execSQL(sql_department);
		String sql_member = "CREATE TABLE IF NOT EXISTS member ("
			+ "_id INTEGER primary key autoincrement, "
			+ "name TEXT, "
			+ "sex TEXT, "
			+ "position TEXT, "
			+ "mobile TEXT, "
			+ "office TEXT, "
			+ "email TEXT, "
			+ "fax TEXT, "
			+ "empid TEXT, "
			+ "enter_code TEXT, "
			+ "enter_name TEXT, "
			+ "deptid TEXT, "
			+ "deptab TEXT, "
			+ "deptname TEXT, "
			+ "parentid TEXT, "
			+ "deptseq TEXT, "
			+ "enterid TEXT, "
			+ "empseq TEXT, "
			+ "op TEXT"
			+ ")";
		db.execSQL(sql_member);
		String sql_perInfo = "CREATE TABLE IF NOT EXISTS per_info ("
				+ "_id INTEGER primary key autoincrement, "
				+ "mobile TEXT, "
				+ "tags TEXT, "
				+ "timestamp TEXT"
				+ ")";
			db.execSQL(sql_perInfo);
		String sql_myapp = "CREATE TABLE IF NOT EXISTS myapp ("
				+ "_id INTEGER primary key autoincrement, "
				+ "enter_code TEXT, "
				+ "empid TEXT, "
				+ "app_id TEXT, "
				+ "app_type TEXT, "
				+ "app_name TEXT, "
				+ "app_version TEXT, "
				+ "app_logo_url TEXT, "
				+ "app_rel_time TEXT, "
				+ "app_author TEXT, "
				+ "app_remarks TEXT, "
				+ "app_install_url TEXT, "
				+ "app_load_url TEXT, "
				+ "app_packagename TEXT, "
				+ "app_transact_key TEXT, "
				+ "param TEXT, "
				+ "app_class1_name TEXT, "
				+ "app_class1_priority TEXT, "
				+ "app_class1_code TEXT, "
				+ "app_class2_name TEXT, "
				+ "app_class2_priority TEXT, "
				+ "app_class2_code TEXT, "
				+ "priority TEXT"
				+ ")";
		db.execSQL(sql_myapp);
		
		// Table and column names come from the public constants at the end of the class, so code
		// that queries imroster can use the same strings.
		String sql_im_roster= "CREATE TABLE IF NOT EXISTS "+TABLE_NAME_IMROSTER+" ("
				+ "_id INTEGER primary key autoincrement, "
				+ IMROSTER_ONCONID+" TEXT, "
				+ IMROSTER_NICKNAME+" TEXT,"
				+ IMROSTER_ISREG+" TEXT"
				+ ")";
		db.execSQL(sql_im_roster); 
		
		
		
		
		//表情
		String sql_face="CREATE TABLE IF NOT EXISTS gifface ("
				+ "_id INTEGER primary key autoincrement, "
				+ "image_name TEXT, "
				+ "isdefault TEXT, "
				+ "image_des TEXT, "
				+ "class_name TEXT, "
				+ "isclassImage TEXT, "
				+ "extension_name TEXT, "
				+ "suburl TEXT"
				+ ")";
		db.execSQL(sql_face);
	
		//读取表情配置文件
		FileCore.getFromAssets("exprfile.txt");
		
				
		//全部应用
		
		db.execSQL("CREATE TABLE IF NOT EXISTS all_app ("
				+ "_id INTEGER primary key autoincrement, "
				+ "classname TEXT, "
				+ "classlevel TEXT, "
				+ "sortfields TEXT, "
				+ "app_id TEXT, "
				+ "app_type TEXT, "
				+ "app_name TEXT, "
				+ "app_version TEXT, "
				+ "update_time TEXT, "
				+ "app_logo TEXT, "
				+ "app_rel_time TEXT, "
				+ "app_author TEXT, "
				+ "app_remarks TEXT, "
				+ "app_desc_url TEXT, "
				+ "install_url TEXT, "
				+ "load_url TEXT, "
				+ "packagename TEXT, "
				+ "install_status TEXT, "
				+ "app_class1_name TEXT, "
				+ "app_class1_priority TEXT, "
				+ "app_class1_code TEXT, "
				+ "app_class2_name TEXT, "
				+ "app_class2_priority TEXT, "
				+ "app_class2_code TEXT, "
				+ "priority TEXT"
				+ ")");
	
		//全部应用详情
		
				
		db.execSQL("CREATE TABLE IF NOT EXISTS all_app_detail ("
				+ "_id INTEGER primary key autoincrement, "
				+ "app_id TEXT, "
				+ "app_size TEXT, "
				+ "required TEXT, "
				+ "copyright TEXT, "
				+ "app_desc TEXT, "
				+ "app_level TEXT, "
				+ "recommend TEXT, "
				+ "screenimgid TEXT, "
				+ "screenimgurl TEXT, "
				+ "price TEXT, "
				+ "pricetype TEXT, "
				+ "duration TEXT"
				+ ")");
		
		//应用分类
		db.execSQL("CREATE TABLE IF NOT EXISTS app_class ("
				+ "_id INTEGER primary key autoincrement, "
				+ "id TEXT, "
				+ "name TEXT, "
				+ "level TEXT, "
				+ "code TEXT, "
				+ "priority TEXT" + ")");
		
		//自定义昵称表
		db.execSQL("CREATE TABLE IF NOT EXISTS nickname ("
				+ "_id INTEGER primary key autoincrement, "
				+ "mobile TEXT, "
				+ "name TEXT, "
				+ "upd_time TEXT" + ")");	
	
		db.execSQL("CREATE TABLE IF NOT EXISTS transform ("
				+ "_id INTEGER primary key autoincrement, "
				+ "phonenum TEXT, "
				+ "onoroff TEXT"
				+ ")");
		//应用消息
		createAppNotiTable(db);
		
		
		//车主
		String sql_driver_info = " CREATE TABLE IF NOT EXISTS driver_info("
				+ "_id INTEGER primary key autoincrement,  "
				+ " driverId TEXT, "
				+ "driverName TEXT, "
				+ "sex TEXT, "
				+ "phone TEXT, "
				+ "idCard TEXT, "
				+ "address TEXT, "
				+ "politicalStatus TEXT,  "
				+ " education TEXT, "
				+ "drivingLicence TEXT, "
				+ "eligibilityNo TEXT, "
				+ "licenceOrg TEXT, "
				+ "birthday TEXT, "
				+ "employedDate TEXT, "
				+ " effectDate TEXT, "
				+ "createTime TEXT, "
				+ "corpNo TEXT ) ";
		db.execSQL(sql_driver_info);
		
		//车辆和车主
		String sql_car_vs_driver = "CREATE TABLE IF NOT EXISTS car_vs_driver("
				+ "_id INTEGER primary key autoincrement, "
				+ "carId TEXT, "
				+ "driverId TEXT)";
		// car_vs_driver maps carId to driverId; nothing enforces uniqueness, so the same pair can
		// be stored more than once.
		db.execSQL(sql_car_vs_driver);  
		
		//车辆里程油耗信息
		String sql_mileage_oil = " CREATE TABLE IF NOT EXISTS car_mileage_oil("
				+ "_id INTEGER primary key autoincrement, "
				+ "carId TEXT, "
				+ "carNo TEXT, "
				+ "mileage TEXT, "
				+ "oil TEXT) ";
		db.execSQL(sql_mileage_oil);
		
		//企业信息
		String sql_corp_info = " CREATE TABLE IF NOT EXISTS corp_info("
				+ "_id INTEGER primary key autoincrement, "
				+ "corpNo TEXT, "
				+ "corpName TEXT, "
				+ "business TEXT, "
				+ "address TEXT, "
				+ "linkMan TEXT, "
				+ "linkPhone TEXT, "
				+ "email TEXT, "
				+ "fax TEXT, "
				+ "area TEXT, "
				+ "logoUrl TEXT) ";
		// Column names here must match the ones CorpInfoHelper inserts and selects, since its SQL
		// names all ten columns explicitly.
		db.execSQL(sql_corp_info);
		
	}

	/**
	 * Empty, so a version change leaves existing tables and data untouched.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	/**
	 * Swallows any exception, so a failure to create app_noti neither aborts onCreate nor rolls
	 * back the other tables.
	 */
	private void createAppNotiTable(SQLiteDatabase db) {
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS app_noti("
					+ "_id INTEGER primary key autoincrement, "
					+ "app_id TEXT, " 
					+ "content TEXT" + ")");		
		} catch (Exception e) {
		}
	}
	/**
	 * 获取可写数据库
	 * @return
	 */
	public synchronized SQLiteDatabase getWDatabase() {
		
		// The first call opens or creates the file, which runs onCreate when needed; the database
		// object is logged at debug level under the devuser tag.
		SQLiteDatabase wodb =getWritableDatabase(); 
		Log.d("devuser", "db is: "+wodb);
		return wodb;
	}
	
	
	
	/**
	 * Shared names for the imroster table and its three columns, used by onCreate and available to
	 * any class that queries it.
	 */
	public  static final String TABLE_NAME_IMROSTER="imroster";
	public  static final String IMROSTER_ONCONID="onconid";
	public  static final String IMROSTER_NICKNAME="nickname";
	public  static final String IMROSTER_ISREG="isreg";
	
}
