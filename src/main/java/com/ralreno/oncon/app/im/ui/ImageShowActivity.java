/*
 * Shows one chat image full screen in portrait, with back, save and share buttons. onCreate reads
 * a file path and a file id from the intent extras; when no path is given, it builds one from the
 * id under the temp message directory and rejects it unless it resolves inside that directory. An
 * existing non-empty file is decoded at once; otherwise the id is downloaded to that path over a
 * Fastdfs HTTP client, and the finish callback posts a code to mUIHandler, which then decodes and
 * lays out the image or shows an error toast. The decoded bitmap lives in bm and is recycled
 * before each new decode and in onDestroy.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.Button;

import com.ralreno.chewutong.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.util.fastdfs.Fastdfs;
import com.ralreno.oncon.api.core.util.fastdfs.FastdfsFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageShowActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Codes handled by UIHandler: MSG_RESET_IMAGE_URI follows a successful download, and
     * MSG_RECEIVE_FILE_ERROR follows a rejected path or a failed download.
     */
    private static final int MSG_RESET_IMAGE_URI = 1;
    private static final int MSG_RECEIVE_FILE_ERROR = 2;
    private TouchView mImageView;
    private Button mBackButton;
    private Button mSaveButton;
    private Button mShareButton;
    private ViewGroup mProgressbarLayout;
    private String mImageFilePath;
    private String mImageFileId;
    /**
     * Display size in pixels, read in onCreate before anything is shown; showImage fits and
     * centers the bitmap against these values.
     */
    private int screen_height;
    private int screen_width;
    /**
     * Target directory for the save button; the shown file's own name is appended, so saving two
     * images with the same name makes the second overwrite the first.
     */
    static final String SAVE_DIC = Environment.getExternalStorageDirectory() + "/com.ralreno.chewutong/OnconImages/";
    /**
     * The one decoded bitmap on screen; it is recycled before a new decode replaces it, and in
     * onDestroy.
     */
    private Bitmap bm = null;
    /**
     * Built with the activity, so the Handler binds to the main thread's looper; the download
     * callback only posts codes here, and all view changes happen in handleMessage.
     */
    private UIHandler mUIHandler = new UIHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screen_width = dm.widthPixels;
        screen_height = dm.heightPixels;
        // requestWindowFeature must run before setContentView below, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Bundle bundle = getIntent().getExtras();
        // Either extra may be absent, and getString then returns null; a null or empty path falls
        // back to the id below.
        mImageFileId = bundle.getString("fileid");// 缩略图或原图id
        mImageFilePath = bundle.getString("filepath");// 缩略图或原图的路径
        setContentView(R.layout.imageshow);
        this.mProgressbarLayout = ((ViewGroup) findViewById(R.id.imageshow__progressbar_layout));
        this.mImageView = ((TouchView) findViewById(R.id.imageshow_image));
        this.mBackButton = ((Button) findViewById(R.id.imageshow_back));
        this.mSaveButton = ((Button) findViewById(R.id.imageshow_save));
        this.mShareButton = ((Button) findViewById(R.id.imageshow_share));
        initViewEvent();
        boolean pathFromId = false;
        // With no path, the id is appended directly to the temp directory, so an id with ".."
        // segments could point elsewhere; the check below catches that.
        if (mImageFilePath == null || mImageFilePath.equals("")) {
            mImageFilePath = SIXmppMessage.FILE_TEMP_DIC + mImageFileId;
            pathFromId = true;
        }
        File imageFile = new File(mImageFilePath);
        // Only paths built from the id are checked; one that resolves outside the temp directory
        // posts the error code and stops before any download or decode.
        if (pathFromId && !isInsideDir(imageFile, String.valueOf(SIXmppMessage.FILE_TEMP_DIC))) {
            mUIHandler.sendEmptyMessage(MSG_RECEIVE_FILE_ERROR);
            return;
        }
        // A zero-length file counts as missing, so a broken earlier download is fetched again.
        if (imageFile.exists() && imageFile.length() > 0) {
            if (bm != null && !bm.isRecycled())// 回收图片
            {
                bm.recycle();
                System.gc();// 提醒系统及时回收
            }
            bm = BitmapFactory.decodeFile(mImageFilePath);
            mImageView.setImageBitmap(bm);
            showImage();
        } else if (mImageFileId != null) {
            File parentFile = imageFile.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            Fastdfs fd = FastdfsFactory.create(this, FastdfsFactory.NetworkType.HTTP);
            // The download writes straight to mImageFilePath, which the MSG_RESET_IMAGE_URI
            // handler then decodes from.
            fd.download(mImageFileId, mImageFilePath, new Fastdfs.OnDownloadFinishLisener() {
                @Override
                public void onDownloadFinish(boolean isSuccess) {
                    if (isSuccess) {
                        mUIHandler.sendEmptyMessage(MSG_RESET_IMAGE_URI);
                    } else {
                        mUIHandler.sendEmptyMessage(MSG_RECEIVE_FILE_ERROR);
                    }
                }

            });
        }
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first; the
     * trailing separator stops a sibling such as ".../tempX" from matching base ".../temp". Any
     * IOException counts as outside.
     */
    private static boolean isInsideDir(File file, String dir) {
        try {
            String base = new File(dir).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private void initViewEvent() {
        mBackButton.setOnClickListener(this);//返回
        mSaveButton.setOnClickListener(this);//保存
        mShareButton.setOnClickListener(this);//分享
    }

    /**
     * Scales large bitmaps down to fit the screen while keeping their aspect ratio, and centers
     * them. Example: a 2000x1000 bitmap on a 1000x2000 screen gives ratios 2.0 and 0.5, so b=2.0,
     * size 1000x500, left 0, top 750. If decoding failed and bm is null, the exception is caught
     * and logged, and the progress layout stays visible.
     */
    private void showImage() {
        try {
            mImageView.setVisibility(View.VISIBLE);
            int bmw = bm.getWidth();
            int bmh = bm.getHeight();
            int w = 0, h = 0, l = 0, t = 0;
            if (bmw > screen_width || bmh > screen_height) {
                float bmw1 = (float) bmw / screen_width;
                float bmh1 = (float) bmh / screen_height;
                float b = 1.0f;
                // The larger ratio is used, so both sides end up within the screen.
                if (bmw1 >= bmh1) {
                    b = bmw1;
                } else {
                    b = bmh1;
                }
                if (b <= 0)
                    b = 1f;
                w = (int) (bmw / b);
                h = (int) (bmh / b);
                l = (screen_width - w) / 2;
                t = (screen_height - h) / 2;
            } else {
                w = bmw;
                h = bmh;
                l = (screen_width - w) / 2;
                t = (screen_height - h) / 2;
            }
            AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(w, h, l, t);
            mImageView.setLayoutParams(params);
            mProgressbarLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            Log.e("com.ralreno.chewutong", e.getMessage(),e);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageshow_back:
                finish();
                break;
            case R.id.imageshow_save:
                // Copies the shown file byte for byte, in 1 KB chunks, into SAVE_DIC under the
                // same name.
                if (mImageFilePath != null) {
                    FileInputStream fis = null;
                    FileOutputStream fos = null;
                    try {
                        File inFile = new File(mImageFilePath);
                        fis = new FileInputStream(inFile);
                        File outFile = new File(SAVE_DIC);
                        if (!outFile.exists()) {
                            outFile.mkdirs();
                        }
                        String filename = inFile.getName();
                        fos = new FileOutputStream(new File(SAVE_DIC + filename));
                        byte buf[] = new byte[1024];
                        int length = 0;
                        while ((length = fis.read(buf)) != -1) {
                            fos.write(buf, 0, length);
                            fos.flush();
                        }
                        // The toast shows the directory; the scan that follows makes gallery apps
                        // see the copy.
                        toastToMessage(getString(R.string.im_images_saveto) + SAVE_DIC);
                        // Asks the media scanner to scan the saved copy so that gallery apps list
                        // it.
                        MediaScannerConnection.scanFile(this,
                                new String[]{SAVE_DIC + filename}, null, null);
                    } catch (FileNotFoundException e) {
                        Log.e("com.ralreno.chewutong", e.getMessage(),e);
                        toastToMessage(R.string.im_imageshow_save_failed);
                    } catch (IOException e) {
                        Log.e("com.ralreno.chewutong", e.getMessage(),e);
                        if (fos != null) {
                            new File(SAVE_DIC + new File(mImageFilePath).getName()).delete();
                        }
                        toastToMessage(R.string.im_imageshow_save_failed);
                    } finally {
                        // Both streams are closed on every path, and errors from closing are
                        // ignored.
                        try {
                            if (fis != null) {
                                fis.close();
                            }
                            if (fos != null) {
                                fos.close();
                            }
                        } catch (IOException e) {
                        }
                    }
                }
                break;
            case R.id.imageshow_share:
                // Shares the file as a file URI through a chooser; any exception from building or
                // starting it shows the not-supported toast.
                File file = new File(mImageFilePath);
                if (file.exists()) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/*");

                        intent.putExtra(Intent.EXTRA_SUBJECT,
                                getString(R.string.im_imageshow_share_pic));
                        intent.putExtra(Intent.EXTRA_TITLE,
                                getString(R.string.im_imageshow_share));
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                        intent.setType("image/*");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(Intent.createChooser(intent, getTitle()));
                    } catch (Exception e) {
                        Log.e("com.ralreno.chewutong", e.getMessage(),e);
                        toastToMessage(R.string.im_imageshow_not_surpport);
                    }
                } else {
                    toastToMessage(R.string.im_imageshow_pic_not_exist);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private class UIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Runs after a download succeeds: the file now on disk is decoded, fitted by
                // showImage, and redrawn by invalidate.
                case MSG_RESET_IMAGE_URI:
                    if (mImageView != null) {
                        if (bm != null && !bm.isRecycled()) {
                            bm.recycle();
                            System.gc();
                        }
                        bm = BitmapFactory.decodeFile(mImageFilePath);
                        mImageView.setImageBitmap(bm);
                        showImage();
                        mImageView.invalidate();
                    }
                    break;
                case MSG_RECEIVE_FILE_ERROR:
                    toastToMessage(R.string.im_imageshow_error);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    @Override
    protected void onDestroy() {
        if (bm != null && !bm.isRecycled()) {
            bm.recycle();
            bm = null;
            System.gc();
        }
        super.onDestroy();
    }
}
