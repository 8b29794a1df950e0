/*
 * Runs as a background thread that turns queued requests (url, caller tag, file path) into Bitmaps
 * and hands each one to a listener. addTask appends a request under the lock and signals. run
 * waits on the condition until the queue has work or stopThread clears the running flag, then
 * takes the oldest request and resolves it in order: from the in-memory map keyed by file path,
 * then from the file on disk, then by HTTP download, whose bytes are also saved to that path. The
 * listener is called on this worker thread. Requests are only processed after start is called.
 */
package myorder.kickback.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import myorder.kickback.HttpFunctions;
import myorder.kickback.Utils;

public class ImageDownloader extends Thread {
    private final String TAG = "ImageDownloader";
    /**
     * Keyed by destination path rather than URL, so two requests for the same path share one
     * bitmap. Only the worker thread reads or writes it, so it is used outside the lock.
     */
    private Map<String, Bitmap> mMapBitmap = new HashMap<String, Bitmap>(1, 1.0f);
    private Vector<PairData> mPackage = new Vector<PairData>(1, 1);
    private boolean mIsRunning = true;

    private Lock mLock = new ReentrantLock();
    private Condition mCond = mLock.newCondition();

    private ImageDownloaderInterface mImageDownloaderInterface;

    public ImageDownloader(ImageDownloaderInterface listener) {
        mImageDownloaderInterface = listener;
    }

    public void addTask(String url, Object obj, String fileDestination) {
        Log.d(TAG, "addTask " + url);
        mLock.lock();
        mPackage.add(new PairData(url, obj, fileDestination));
        mCond.signal();
        mLock.unlock();
    }

    public void stopThread() {
        mLock.lock();
        mIsRunning = false;
        mCond.signal();
        mLock.unlock();
    }

    @Override
    public void run() {
        super.run();

        while(mIsRunning) {
            mLock.lock();
            // Rechecking in a loop covers spurious wakeups. An interrupt is only logged, and
            // waiting resumes.
            while (mPackage.size() <= 0 && mIsRunning) {
                try {
                    mCond.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Stop requested while waiting
            if (!mIsRunning) {
                mLock.unlock();
                return;
            }

            // Element 0 is the oldest request, so tasks run first-in first-out. The lock is
            // released before any decoding or network work, so addTask is not blocked while a
            // download runs.
            PairData currPair = mPackage.elementAt(0);
            mPackage.remove(0);
            mLock.unlock();

            Bitmap bmp = mMapBitmap.get(currPair.mFileDestination);
            if (bmp == null) {
                File file = new File(currPair.mFileDestination);
                // A file already at the destination wins over the URL and is not refreshed.
                if (file.exists()) {
                    bmp = BitmapFactory.decodeFile(currPair.mFileDestination);
                } else {
                    byte[] bytes = processImage(currPair.mUrl);
                    if (bytes != null) {
                        bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        Utils.writeBytesToFile(bytes, currPair.mFileDestination);
                    }
                }

                if (bmp != null) {
                    mMapBitmap.put(currPair.mFileDestination, bmp);
                }
            }

            // A null bitmap from a failed download or decode produces no callback at all.
            notifyData(bmp, currPair.mObj);
        }
    }

    private void notifyData(Bitmap bmp, Object obj) {
        mLock.lock();
        if (bmp != null) {
            // Because this check holds the lock, no new callback starts once stopThread has
            // returned.
            if (mIsRunning)
                mImageDownloaderInterface.onImageReady(bmp, obj);
        }
        mLock.unlock();
    }


    public interface ImageDownloaderInterface {
        public void onImageReady(Bitmap bmp, Object obj);
    }

    /**
     * Returns null on any exception, which run treats as a failed download.
     */
    private byte[] processImage(String url) {
        byte[] bytes = null;
        try {
            bytes = HttpFunctions.getGETResponseByte(url);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return bytes;
    }

    /**
     * obj is never inspected here; it is returned unchanged to the listener with the bitmap.
     */
    private class PairData {
        public String mUrl;
        public Object mObj;
        public String mFileDestination;

        public PairData(String url, Object obj, String fileDestination) {
            mUrl = url;
            mObj = obj;
            mFileDestination = fileDestination;
        }
    }

}
