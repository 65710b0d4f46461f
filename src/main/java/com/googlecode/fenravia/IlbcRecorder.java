/*
 * Records 8000 Hz mono 16-bit microphone audio, encodes it with Codec and appends it to a
 * temporary file at the save path plus ".ilbc", after a one-line text header. Calls go
 * setSavePath, startRecord, then stopRecord, which closes the temporary file, has Codec write the
 * final file at the save path, deletes the temporary one and notifies the listener. A RecordThread
 * loops under the recorder's lock until mRecorder is null or no longer recording.
 */
package com.googlecode.fenravia;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class IlbcRecorder
{

	public static final String TAG = "ilbc";
	
	private AudioRecord mRecorder;
	private String mPath;
	private FileOutputStream mOut;
	private byte[] samples;
	private int mBufferSize;
	private OnRecordCompleteListener mListener = null;
	private long mRecordDuration = 0;
	private long mStartTime = 0;
	
	/**
	 * Replaces any existing file with an empty one, creating parent folders, and fails if it is
	 * not writable.
	 */
	public void setSavePath(String path) throws IOException
	{
		File file = new File(path);
		if (file.exists())
		{
			file.delete();
		}
			
		File dir = file.getParentFile();
		if (!dir.exists())
		{
			dir.mkdirs();
		}
		file.createNewFile();
		if (!file.canWrite())
		{
			throw new IOException("Cannot write to " + path);
		}
		this.mPath = path;
	}
	
	public void setOnRecordCompleteListener( OnRecordCompleteListener listener)
	{
		this.mListener = listener;
	}

	public synchronized void startRecord() throws IOException
	{
		mBufferSize = android.media.AudioRecord.getMinBufferSize(
						8000,
						AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT);
		
		if (mBufferSize != android.media.AudioRecord.ERROR_BAD_VALUE)
		{
			// The buffer size should be a multiple of the 320-byte PCM frame size
			int r = mBufferSize % 320;
			// For example, 1000 gives r = 40, so the size grows by 280 to 1280.
			if (r != 0)
			{
				mBufferSize += (320-r);
			}
		}
		else
		{
			// No recorder or thread is created, so a later stopRecord does nothing.
			return;
		}
		
		try
		{
			mOut = new FileOutputStream(new File( mPath +".ilbc"));
			mOut.write(("#!iLBC20\n").getBytes());
			mOut.flush();
		}
		catch (FileNotFoundException e)
		{
			throw new IOException("File not found");
		}

		mRecorder =  new AudioRecord(
							AudioSource.MIC,
							8000,
							AudioFormat.CHANNEL_IN_MONO,
							AudioFormat.ENCODING_PCM_16BIT,
							mBufferSize);
		mRecorder.startRecording();		
		mStartTime = System.currentTimeMillis();
		new RecordThread().start();		
	}

	public synchronized void stopRecord()
	{
		try
		{
			if (mRecorder != null)
			{
				mRecorder.stop();
				mRecorder.release();
				mRecorder = null;
				// The temporary file is closed before Codec reads it.
				mOut.close();
	
				File file = new File( mPath );
				
				if( file.exists() )
				{
					file.delete();
				}
				file.createNewFile();
				
				Codec.instance().writeCaffHeader(mPath + ".ilbc", mPath);
				
				file = new File(mPath +".ilbc");
				if( file.exists() )
				{
					file.delete();
				}
				
				if( mListener != null )
				{
					mListener.complete();
				}
				
				samples = null;
			}
		} catch (IOException e)
		{
		}
	}
	
	class RecordThread extends Thread
	{
		@Override
		public void run()
		{
			while (true)
			{
				synchronized (IlbcRecorder.this)
				{
					if (mRecorder == null || AudioRecord.RECORDSTATE_RECORDING != mRecorder.getRecordingState())
					{
						break;
					}
					samples = new byte[mBufferSize];
					byte[] encoded_samples = new byte[mBufferSize];
					mRecordDuration = System.currentTimeMillis() - mStartTime;
					// The 60000 ms limit applies only when a listener is set.
					if( mListener != null && mRecordDuration > 60 * 1000 )  //暂时限定最大一分钟
					{
						// This runs on the record thread. The lock is the same one startRecord holds,
						// and the loop ends once the recorder is stopped.
						stopRecord();
						break;
					}
					
					// The blocking read happens under the lock, so stopRecord waits until it
					// returns.
					int readSize = mRecorder.read(samples, 0, mBufferSize);
					if (readSize == AudioRecord.ERROR_INVALID_OPERATION || readSize == AudioRecord.ERROR_BAD_VALUE)
					{
						// An error code skips the chunk and loops back to the state check.
						continue;
					}
					
					try
					{	
						int codeLen = Codec.instance().encode(samples, 0, readSize, encoded_samples,  0);
						mOut.write(encoded_samples,0,codeLen);
						mOut.flush();
					} catch (Exception e)
					{
					}
				}
			}
		}
	}
	
	/**
	 * complete runs inside stopRecord under the recorder's lock, on the record thread when the
	 * time limit ends it.
	 */
	public interface OnRecordCompleteListener
	{
		void complete();
	}

	/**
	 * Updated once per loop pass by the record thread, in milliseconds since startRecord.
	 */
	public long getRecordDuration()
	{
		return mRecordDuration;
	} 
	
	public float getRecordAmplitude(){
		
		float db = 0;
		return db;
		
	}

}
