package com.vincent.videocompressor;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Replacement, written for this project, for the VideoCompressor library's class of this name (no
 * registry serves that library). It does not transcode: on a background thread it copies the
 * tracks of srcPath into a new MP4 at destPath with MediaExtractor/MediaMuxer (no re-encoding, so
 * no size reduction), and reports start, progress (0-100), success or failure on the main thread.
 */
public class VideoCompress {

    public interface CompressListener {
        void onStart();
        void onSuccess();
        void onFail();
        void onProgress(float percent);
    }

    /**
     * Returns nothing, where the library's compressVideoLow returns its VideoCompressTask so the
     * caller can cancel it; once started, this copy cannot be stopped from outside.
     */
    public static void compressVideoLow(final String srcPath, final String destPath, final CompressListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() { public void run() { listener.onStart(); } });
        new Thread(new Runnable() {
            public void run() {
                final boolean ok = remux(srcPath, destPath, listener, main);
                if (!ok) new File(destPath).delete();
                main.post(new Runnable() {
                    public void run() { if (ok) listener.onSuccess(); else listener.onFail(); }
                });
            }
        }).start();
    }

    private static boolean remux(String srcPath, String destPath, final CompressListener listener, Handler main) {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(srcPath);
            muxer = new MediaMuxer(destPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int[] tracks = new int[extractor.getTrackCount()];
            long duration = 0;
            int bufferSize = 1024 * 1024;
            for (int i = 0; i < tracks.length; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                extractor.selectTrack(i);
                tracks[i] = muxer.addTrack(format);
                if (format.containsKey(MediaFormat.KEY_DURATION)) duration = Math.max(duration, format.getLong(MediaFormat.KEY_DURATION));
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
            }
            if (tracks.length == 0) return false;
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int reported = -1;
            while ((info.size = extractor.readSampleData(buffer, 0)) >= 0) {
                info.offset = 0;
                info.presentationTimeUs = extractor.getSampleTime();
                info.flags = extractor.getSampleFlags();
                muxer.writeSampleData(tracks[extractor.getSampleTrackIndex()], buffer, info);
                final float percent = duration > 0 ? Math.min(100f, info.presentationTimeUs * 100f / duration) : 0;
                if ((int) percent > reported) {
                    reported = (int) percent;
                    main.post(new Runnable() { public void run() { listener.onProgress(percent); } });
                }
                extractor.advance();
            }
            muxer.stop();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            extractor.release();
            if (muxer != null) {
                try { muxer.release(); } catch (Exception ignored) { }
            }
        }
    }
}
