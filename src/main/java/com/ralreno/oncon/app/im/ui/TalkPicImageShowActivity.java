/*
 * Builds its own layout in code: a zoomable TouchView filling a black frame, with a play button at
 * the bottom centre. The picture is taken from the local path when that file exists. Otherwise it
 * is downloaded over HTTP by file id into the temp folder and shown on the main thread when the
 * download ends. The voice starts at once; the button replays it, its icon switching to stop while
 * playing and back on completion. onDestroy stops the player.
 */
package com.ralreno.oncon.app.im.ui;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.googlecode.fenravia.IlbcPlayer;
import com.ralreno.chewutong.R;
import com.ralreno.core.util.FileCore;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.util.fastdfs.Fastdfs;
import com.ralreno.oncon.api.core.util.fastdfs.FastdfsFactory;

import java.io.File;

/**
 * A picture with voice shown full size (extras "filepath", "fileid" of the picture, "audioid" the
 * voice file): the picture, fetched by its id when not here, and the voice played at once and
 * again with the play button.
 */
public class TalkPicImageShowActivity extends BaseActivity implements IlbcPlayer.OnPlayCompleteListener {
	ImageView imageView, playButton;
	private IlbcPlayer player;
	private String imagePath, audioPath;
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(0xFF000000);
		imageView = new TouchView(this, null);
		// -1 is MATCH_PARENT, so the picture fills the frame.
		root.addView(imageView, new FrameLayout.LayoutParams(-1, -1));
		playButton = new ImageView(this);
		playButton.setImageResource(R.drawable.media_play);
		// Clicks reach this activity's onClick below, which replays the voice.
		playButton.setOnClickListener(this);
		// -2 is WRAP_CONTENT, so the button keeps its icon size.
		root.addView(playButton, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		setContentView(root);

		imagePath = getIntent().getStringExtra("filepath");
		String fileId = getIntent().getStringExtra("fileid");
		audioPath = getIntent().getStringExtra("audioid");
		if (!StringUtils.isNull(imagePath) && FileCore.isExists(imagePath)) {
			showImage();
		} else if (!StringUtils.isNull(fileId) && !("/" + fileId + "/").contains("/../")) {
			imagePath = SIXmppMessage.FILE_TEMP_DIC + fileId;
			// The file id may contain folders, so the parent folders are created before the
			// download writes there.
			new File(imagePath).getParentFile().mkdirs();
			FastdfsFactory.create(this, FastdfsFactory.NetworkType.HTTP).download(fileId, imagePath,
					new Fastdfs.OnDownloadFinishLisener() {
						public void onDownloadFinish(final boolean isOK) {
							// The download callback may arrive off the main thread; the handler
							// was created on the main thread, so the view is touched there.
							handler.post(new Runnable() {
								public void run() {
									if (isOK) {
										showImage();
									} else {
										toastToMessage(R.string.im_imageshow_error);
									}
								}
							});
						}
					});
		}
		// Playback does not wait for the picture, which may still be downloading.
		play();
	}

	private void showImage() {
		imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
	}

	private void play() {
		// With no voice file the button is hidden for the rest of this screen.
		if (StringUtils.isNull(audioPath) || !FileCore.isExists(audioPath)) {
			playButton.setVisibility(View.GONE);
			return;
		}
		// One player is created lazily and reused for every replay.
		if (player == null) {
			player = new IlbcPlayer();
		}
		playButton.setImageResource(R.drawable.media_stop_1);
		player.play(audioPath, this);
	}

	@Override
	public void onComplete() {
		// Completion may be reported off the main thread, so the icon change is posted.
		handler.post(new Runnable() {
			public void run() {
				playButton.setImageResource(R.drawable.media_play);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == playButton) {
			play();
		}
	}

	@Override
	protected void onDestroy() {
		if (player != null) {
			player.stop();
		}
		super.onDestroy();
	}
}
