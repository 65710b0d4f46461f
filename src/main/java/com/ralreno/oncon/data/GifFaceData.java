/*
 * A serializable holder of seven string fields, each with a getter and a setter. FaceHelper fills
 * it from gifface rows and from the server's face file, and nothing here checks or converts the
 * values.
 */
package com.ralreno.oncon.data;

import java.io.Serializable;

/**
 * A face (expression picture): isdefault "0" is a bundled picture, "1" one fetched from
 * suburl + image_name + "." + extension_name.
 */
public class GifFaceData implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * All fields stay null until set; extension_name is kept without the dot, which the url rule
	 * above inserts.
	 */
	private String image_name, isdefault, image_des, class_name, isclassImage, extension_name, suburl;

	public String getImage_name() { return image_name; }
	public void setImage_name(String v) { image_name = v; }
	public String getIsdefault() { return isdefault; }
	public void setIsdefault(String v) { isdefault = v; }
	public String getImage_des() { return image_des; }
	public void setImage_des(String v) { image_des = v; }
	public String getClass_name() { return class_name; }
	public void setClass_name(String v) { class_name = v; }
	public String getIsclassImage() { return isclassImage; }
	public void setIsclassImage(String v) { isclassImage = v; }
	public String getExtension_name() { return extension_name; }
	public void setExtension_name(String v) { extension_name = v; }
	public String getSuburl() { return suburl; }
	public void setSuburl(String v) { suburl = v; }
}
