package com.ralreno.oncon.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.ralreno.core.network.HttpDownload;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.GifFaceData;
import com.ralreno.oncon.net.NetInterfaceWithUI;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The faces (expression pictures) known to one account (table gifface), filled from the server's
 * face file: {"response":[{image_name, isdefault, image_des, class_name, isclassImage,
 * extension_name, suburl}, ...]}.
 */
public class FaceHelper {
	private static final String[] FIELDS = { "image_name", "isdefault", "image_des", "class_name", "isclassImage",
			"extension_name", "suburl" };
	public SQLiteDatabase db;

	private FaceHelper(String username) {
		db = DatabaseMan.getInstance().getDB(username);
	}

	public static FaceHelper getInstance(String username) {
		return new FaceHelper(username);
	}

	public GifFaceData findImageByImageName(String imageName) {
		Cursor c = db.query("gifface", FIELDS, "image_name = ?", new String[] { imageName }, null, null, null);
		try {
			return c.moveToFirst() ? face(c) : null;
		} finally {
			c.close();
		}
	}

	private static GifFaceData face(Cursor c) {
		GifFaceData f = new GifFaceData();
		f.setImage_name(c.getString(0));
		f.setIsdefault(c.getString(1));
		f.setImage_des(c.getString(2));
		f.setClass_name(c.getString(3));
		f.setIsclassImage(c.getString(4));
		f.setExtension_name(c.getString(5));
		f.setSuburl(c.getString(6));
		return f;
	}

	/** Parses the face file and stores each face (replacing one of the same name). */
	private static ArrayList<GifFaceData> store(String json, SQLiteDatabase db, boolean onlyNewClasses) {
		ArrayList<GifFaceData> stored = new ArrayList<GifFaceData>();
		HashSet<String> held = new HashSet<String>();
		if (onlyNewClasses) {
			Cursor c = db.rawQuery("select distinct class_name from gifface", null);
			while (c.moveToNext()) held.add(c.getString(0));
			c.close();
		}
		try {
			JSONArray arr = new JSONObject(json).getJSONArray("response");
			for (int i = 0; i < arr.length(); i++) {
				JSONObject o = arr.getJSONObject(i);
				ContentValues cv = new ContentValues();
				for (String field : FIELDS) {
					cv.put(field, o.optString(field, ""));
				}
				if (held.contains(cv.getAsString("class_name"))) continue;
				db.delete("gifface", "image_name = ?", new String[] { cv.getAsString("image_name") });
				db.insert("gifface", null, cv);
				GifFaceData f = new GifFaceData();
				f.setImage_name(cv.getAsString("image_name"));
				f.setIsdefault(cv.getAsString("isdefault"));
				f.setImage_des(cv.getAsString("image_des"));
				f.setClass_name(cv.getAsString("class_name"));
				f.setIsclassImage(cv.getAsString("isclassImage"));
				f.setExtension_name(cv.getAsString("extension_name"));
				f.setSuburl(cv.getAsString("suburl"));
				stored.add(f);
			}
		} catch (Exception e) {
			// a broken face file stores nothing more
		}
		return stored;
	}

	/** Stores the face file; returns the faces of class_name. */
	public static ArrayList<GifFaceData> parseFaceJsonFromNet(String json, SQLiteDatabase db, String class_name) {
		ArrayList<GifFaceData> ofClass = new ArrayList<GifFaceData>();
		for (GifFaceData f : store(json, db, false)) {
			if (class_name == null || class_name.equals(f.getClass_name())) ofClass.add(f);
		}
		return ofClass;
	}

	/** Stores only the faces of classes not held yet; returns them. */
	public static ArrayList<GifFaceData> parseFaceJsonAddNewClass(String json, SQLiteDatabase db) {
		return store(json, db, true);
	}

	/** Stores the face file; returns the face named image_name, or null. */
	public static GifFaceData parseFaceJsonFromNetToimage_name(String json, SQLiteDatabase db, String image_name) {
		for (GifFaceData f : store(json, db, false)) {
			if (f.getImage_name().equals(image_name)) return f;
		}
		return null;
	}

	/** Asks the server for the face named nameWithExt; the listener gets it (or none). */
	public static void gifFaceFindInfoByName(Handler handler, String mobile, String nameWithExt,
			NetInterfaceWithUI.NetInterfaceListener listener) {
		NetInterfaceWithUI ni = new NetInterfaceWithUI(MyApplication.getInstance(), listener);
		ni.setShowDialog(false);
		int dot = nameWithExt.indexOf('.');
		ni.getFaceFileFromimage_name(mobile, dot >= 0 ? nameWithExt.substring(0, dot) : nameWithExt);
	}

	/** Shows the face in faceView, fetching it to localPath first when it is not there yet. */
	public static void loadGifFaceNew(Context context, final String remoteUrl, final String localPath, String name,
			final ImageView faceView, GifFaceData face) {
		final File file = new File(localPath);
		if (file.exists()) {
			faceView.setImageBitmap(BitmapFactory.decodeFile(localPath));
			return;
		}
		new Thread() {
			public void run() {
				file.getParentFile().mkdirs();
				if (HttpDownload.downLoad(remoteUrl, localPath, 0, new BasicNameValuePair("", ""))) {
					faceView.post(new Runnable() {
						public void run() {
							faceView.setImageBitmap(BitmapFactory.decodeFile(localPath));
						}
					});
				}
			}
		}.start();
	}
}
