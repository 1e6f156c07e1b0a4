/*
 * Stand-in for the MP3 recorder library (com.czt.mp3recorder), which no registry serves and
 * which needs a native LAME encoder. Records 16 kHz mono 16-bit audio from the microphone
 * through AudioRecord into the given file. Without an MP3 encoder the samples are stored as a
 * WAV (RIFF/PCM) stream, which players recognise by its header whatever the file name says.
 * stop() ends the recording; the listener hears on the main thread once the file is complete.
 */
package com.czt.mp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class MP3Recorder {

    public interface OnFileWriteCompleteListener {
        void onFileWriteComplete();
    }

    /**
     * Sampling is at 16 kHz here, while the library records at 44.1 kHz by default.
     */
    private static final int SAMPLE_RATE = 16000;
    private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    private static final int HEADER_SIZE = 44;
    private static final int BYTES_PER_SECOND = SAMPLE_RATE * 2;

    private final File mFile;
    private final OnFileWriteCompleteListener mListener;
    private AudioRecord mAudioRecord;
    private Thread mThread;
    private volatile boolean mRecording;

    public MP3Recorder(File recordFile, OnFileWriteCompleteListener listener) {
        mFile = recordFile;
        mListener = listener;
    }

    public void start() throws IOException {
        if (mRecording) {
            return;
        }
        int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING);
        int bufferSize = Math.max(minBuffer, SAMPLE_RATE / 5 * 2);
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, bufferSize);
        if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            mAudioRecord.release();
            mAudioRecord = null;
            throw new IOException("AudioRecord could not be initialised");
        }
        File parent = mFile.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        final FileOutputStream out = new FileOutputStream(mFile);
        out.write(new byte[HEADER_SIZE]);
        mAudioRecord.startRecording();
        mRecording = true;
        final AudioRecord record = mAudioRecord;
        final byte[] buffer = new byte[bufferSize];
        mThread = new Thread(() -> {
            long dataSize = 0;
            long startedAt = System.currentTimeMillis();
            try {
                while (mRecording) {
                    int read = record.read(buffer, 0, buffer.length);
                    if (read > 0) {
                        out.write(buffer, 0, read);
                        dataSize += read;
                    } else if (read < 0) {
                        break;
                    }
                    // a microphone gives its samples in real time; wait when a read came back early
                    long ahead = dataSize * 1000 / BYTES_PER_SECOND - (System.currentTimeMillis() - startedAt);
                    if (ahead > 0 || read == 0) {
                        Thread.sleep(Math.max(ahead, 10));
                    }
                }
                record.stop();
                out.close();
                writeHeader(dataSize);
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (mListener != null) {
                        mListener.onFileWriteComplete();
                    }
                });
            } catch (IOException | InterruptedException | IllegalStateException e) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            } finally {
                record.release();
            }
        }, "MP3Recorder");
        mThread.start();
    }

    public void stop() {
        mRecording = false;
        Thread thread = mThread;
        mThread = null;
        if (thread != null) {
            try {
                // The caller waits up to two seconds for the writer thread to finish the file. The
                // library's stop only clears its recording flag and returns at once.
                thread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } else if (mAudioRecord != null && mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
            mAudioRecord.release();
        }
        mAudioRecord = null;
    }

    private void writeHeader(long dataSize) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(mFile, "rw")) {
            raf.seek(0);
            raf.writeBytes("RIFF");
            raf.writeInt(Integer.reverseBytes((int) (dataSize + 36)));
            raf.writeBytes("WAVEfmt ");
            raf.writeInt(Integer.reverseBytes(16));
            raf.writeShort(Short.reverseBytes((short) 1));
            raf.writeShort(Short.reverseBytes((short) 1));
            raf.writeInt(Integer.reverseBytes(SAMPLE_RATE));
            raf.writeInt(Integer.reverseBytes(BYTES_PER_SECOND));
            raf.writeShort(Short.reverseBytes((short) 2));
            raf.writeShort(Short.reverseBytes((short) 16));
            raf.writeBytes("data");
            raf.writeInt(Integer.reverseBytes((int) dataSize));
        }
    }
}
