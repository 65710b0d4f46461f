/*
 * Plays an encoded audio file through one reusable streaming AudioTrack at 8000 Hz, mono, 16-bit.
 * Each play has Codec convert the file into a sibling with ".ilbc" appended, skips that copy's
 * first line, then starts a thread that reads encoded chunks, decodes them and writes the PCM to
 * the track. The dis field marks the current playback, so a worker only stops the player while dis
 * is still its own stream.
 */
package com.googlecode.fenravia;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class IlbcPlayer
{
	private AudioTrack mTrack;
	private DataInputStream dis = null;
	private OnPlayCompleteListener mListener = null;
	private static final boolean DUMP_PCM = false;
	/**
	 * Starts as the platform's minimum record buffer for this format; the constructor adds 1024,
	 * and the result sizes the track, each decoded chunk and the encoded read size.
	 */
	private int mBufferSize = android.media.AudioRecord.getMinBufferSize(
					8000,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
	
	public IlbcPlayer()
	{
		mBufferSize += 1024;
		mTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 
				8000,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT,
				mBufferSize,
				AudioTrack.MODE_STREAM);
	}

	public void play(String filePath)
	{
		play( filePath, null);
	}
	
	public void play( String filePath, OnPlayCompleteListener listener)
	{
		try
		{
			// If the track failed to initialize, the call does nothing and no listener is
			// notified.
			if( mTrack.getState() != AudioTrack.STATE_UNINITIALIZED )
			{
				String ilbctmp = filePath + ".ilbc";
				File file = new File( ilbctmp );
				if( file.exists() )
				{
					file.delete();
				}
				file.createNewFile();
				
				Codec.instance().parseCaffHeaderConfig(filePath, ilbctmp);
				OnPlayCompleteListener last = mListener;
				stop();
				// The playback this call replaces is told here, before the new stream opens, so its
				// listener cannot stop the new one.
				if( last != null && last != listener )
				{
					last.onComplete();
				}
				mListener = listener;
				dis = new DataInputStream(new BufferedInputStream(new FileInputStream( file )));
				// Discards the first text line; the recorder writes one such line before its
				// encoded frames.
				dis.readLine();
				final DataInputStream in = dis;
				
				if( mTrack != null )
				{
					mTrack.stop();
					mTrack.play();
					
					new Thread(new Runnable() {
						
						@Override
						public void run()
						{
							FileOutputStream fos = null;
							try  
							{
								if( DUMP_PCM )
								{
									fos = new FileOutputStream(new File("/sdcard/test.pcm"));
								}
								// Integer division keeps whole 320-byte units; for example a
								// 1664-byte buffer gives 1664/320 = 5, so 5*38 = 190 encoded bytes
								// are read per pass.
								int samplesCount = mBufferSize/320*38;
								byte[] encoded_samples = new byte[samplesCount];
								int readSize = 0;
								
								while (( readSize = in.read(encoded_samples)) > 0)
								{
									byte[] decoded_samples = new byte[mBufferSize];
									// Only the byte count that decode returns goes to the track.
									int len = Codec.instance().decode(encoded_samples, 0, readSize, decoded_samples, 0);
									mTrack.write(decoded_samples, 0 ,len);
									if( fos != null )
									{
										fos.write(decoded_samples, 0 ,len);
									}
								} 
								
								if( fos != null )
								{
									fos.close();
								}
								if( dis == in )
								{
									stop();
								}
								// Uses the listener passed to this call, not mListener, which may
								// already belong to a newer playback.
								if( listener != null )
								{
									listener.onComplete();
								}
							}
							catch (IOException e) 
							{
								Log.e("com.ralreno.chewutong", e.getMessage(), e);
								if( fos != null )
								{
									try
									{
										fos.close();
									}
									catch (IOException ex)
									{
										Log.e("com.ralreno.chewutong", ex.getMessage(), ex);
									}
								}
								// When a newer play has replaced dis, an error here neither stops
								// the track nor notifies.
								if( dis == in )
								{
									stop();
									if( listener != null )
									{
										listener.onComplete();
									}
								}
								
							}
						}
					}).start();
					
				}
			}
			
		}
		catch (FileNotFoundException e)
		{
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
		}
		catch (IOException e)
		{
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
		}
	
	}
	
	public void stop()
	{
		// Clearing mListener means a following play will not notify the playback it replaces.
		mListener = null;
		try
		{
			if( mTrack != null)
			{
				mTrack.stop();
			}
		}
		catch (Exception e)
		{
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
		}
		
		try
		{
			if( dis != null )
			{
				dis.close();
			}
		}
		catch(Exception e)
		{
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
		}
	}
	
	/**
	 * Pauses only the track; the stream and worker stay open.
	 */
	public void pause()
	{
		if( mTrack != null)
		{
			mTrack.pause();
		}
	}
	
	public void replay()
	{
		if( mTrack != null )
		{
			mTrack.play();
		}
	}
	
	/**
	 * onComplete may run on the decode thread, or on the caller of play when a newer playback
	 * replaces the old one.
	 */
	public interface OnPlayCompleteListener
	{
		public void onComplete();
	}
}
