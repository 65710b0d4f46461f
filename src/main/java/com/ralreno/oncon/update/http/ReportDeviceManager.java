/*
 * Builds a device-report request body and parses the server's reply into a VersionInfo. The
 * constructor fills the inherited params tree: a version attribute, id, type and action, then a
 * userid child and a device child holding the phone model and system version. Once the body is
 * sent, response is given the reply stream. It walks the XML once and fills versionInfo from its
 * tags. getResult then returns that object, or null when no versioninfo element was seen.
 */
package com.ralreno.oncon.update.http;

import android.util.Log;

import com.ralreno.oncon.update.VersionInfo;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ReportDeviceManager extends HttpParams {
    /**
     * Request type set on every report built by this class.
     */
    private static final String TYPE = "m2d_report_login_device";
    
    /**
     * Stays null until response meets a versioninfo start tag.
     */
    private VersionInfo versionInfo = null;

    public ReportDeviceManager(String num, String dtype,String version) {
        ReportDeviceRequest(num,dtype,version);        
    }
    private void ReportDeviceRequest(String num, String dtype,String version) {
        // The protocol version attribute is fixed here and is independent of the version argument,
        // which goes into the device node.
        params.setAttrib("version", "1.0.1");
        setId();
        setType(TYPE);
        setAction("report");
        setUserId(num);
        setDevice(version,dtype);
    }
    
    /**
     * dtype goes into the dtype child and version into dversion; note the two parameters arrive in
     * the opposite order from the constructor's.
     */
    private void setDevice(String version, String dtype){
        XmlNode deviceNode = new XmlNode("device");
        deviceNode.addChild(new XmlNode("dtype",  dtype ));//手机型号
        deviceNode.addChild(new XmlNode("dversion", version));//手机系统版本
        params.addChild(deviceNode);
    }
    private void setUserId(String phonenum){
        params.addChild(new XmlNode("userid", phonenum));
    }
        /**
         * Pull-parses the reply as UTF-8 and acts only on start tags, skipping every other event.
         * The child tags version, url, date and content write into the VersionInfo created at the
         * most recent versioninfo tag, so a second versioninfo element replaces the first.
         * nextText consumes the element's text and its end tag, and the loop's next() then moves
         * on. A null stream is ignored.
         */
        @Override
        public void response(InputStream in) {
            if (null != in) {
                try {
                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                    XmlPullParser xmlPullParser = factory.newPullParser();
                    xmlPullParser.setInput(in, "utf-8");
                    int eventType = xmlPullParser.getEventType();
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        String nodeName = xmlPullParser.getName();
                        switch (eventType) {
                            case XmlPullParser.START_TAG:
                                if ("id".equals(nodeName)) {
                                    // The id text is read only to step past it and is not stored.
                                    xmlPullParser.nextText();
                                }else if ("versioninfo".equals(nodeName)) {
                                    versionInfo = new VersionInfo();
                                }else if ("version".equals(nodeName)) {
                                    String version = xmlPullParser.nextText();
                                    versionInfo.setVersion(version);
                                }else if ("url".equals(nodeName)) {
                                    String url = xmlPullParser.nextText();
                                    versionInfo.setUpdateUrl(url);
                                }else if ("date".equals(nodeName)) {
                                    String date = xmlPullParser.nextText();
                                    versionInfo.setVersionDate(date);
                                }else if ("content".equals(nodeName)) {
                                    String content = xmlPullParser.nextText();
                                    versionInfo.setDescription(content);
                                }
                                break;
                            default:
                                break;
                        }
                        eventType = xmlPullParser.next();
                    }
                } catch (XmlPullParserException e) {
                    Log.e("com.ralreno.chewutong", e.getMessage(), e);
                } catch (IOException e) {
                    Log.e("com.ralreno.chewutong", e.getMessage(), e);
                }catch(Exception e){
                    Log.e("com.ralreno.chewutong", e.getMessage(), e);
                } finally {
                    // The stream is closed here in every case, so callers must not read it after
                    // response returns.
                    try {
                        in.close();
                    } catch (IOException e) {
                        Log.e("com.ralreno.chewutong", e.getMessage(), e);
                    }
                }

            }
        }
        /**
         * Callers cast this to VersionInfo and must handle null.
         */
        @Override
        public Object getResult() {
            return versionInfo;
        }
}
