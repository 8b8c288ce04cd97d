/*
 * Persists named Root objects as gzip-compressed XML files and bitmaps as PNG files in the app's
 * private storage. Reads, deletes and queued writes run as tasks on the queue returned by
 * TaskQueue.getInstance(1); bitmap loads and deletes run directly on the caller's thread. Writes
 * go to a ".tmp" file first, and the task's onCompleted renames it over the final name only if
 * execute finished without error. Write callbacks are tracked per root name in sPendingWriteTasks,
 * so removeWriteCallback can detach a listener before its task completes.
 */
package com.sonyericsson.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import util.Logger;
import util.TaskQueue;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class Storage {
    public static interface OnReadCompletedCallback {
        void onReadCompleted(Root root);
    }

    public static interface OnWriteCompletedCallback {
        void onWriteCompleted(Root root);
    }

    /**
     * Contains a mapping from root name to its pending write tasks. It is appended
     * when writing a root with a callback and then removed from when the write task completes.
     */
    private static HashMap<String, ArrayList<WriteRootTask>> sPendingWriteTasks = new HashMap<>();

    public static void deleteBitmap(Context ctx, String identifier) {
        // A null identifier becomes the file name "null" through the string concatenation.
        File bitmapFile = new File(ctx.getDir("img", Context.MODE_PRIVATE), "" + identifier);

        // File.delete also returns false when no such file exists, so a missing bitmap is reported
        // as well.
        if (!bitmapFile.delete()) {
            Logger.report("Failed to remove bitmap from storage",
                    (Map) null);
        }
    }

    public static Bitmap loadBitmap(
            Context ctx, String identifier) throws FileNotFoundException {
        FileInputStream stream = null;
        try {
            // A missing file throws FileNotFoundException to the caller; the finally block still
            // runs with a null stream, which closeQuietly ignores.
            stream = new FileInputStream(
                    new File(ctx.getDir("img", Context.MODE_PRIVATE), "" + identifier));

            // BitmapFactory.decodeStream returns null rather than throwing when the bytes cannot
            // be decoded.
            return BitmapFactory.decodeStream(stream);
        } finally {
            closeQuietly(stream, identifier);
        }
    }

    /**
     * Safely closes a stream without throwing exceptions.
     * @param stream the stream to close. Can be <code>null</code>.
     */
    private static void closeQuietly(Closeable stream, String logMsg) {
        // The null check lets finally blocks call this even when opening the stream failed.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                Logger.error("Storage",
                        "Failed to close stream " + logMsg);
            }
        }
    }

    public static Object readRoot(Context ctx, String name,
            OnReadCompletedCallback cb) {
        // The returned task object can later be handed to cancelTask, which casts it back to
        // TaskQueue.Task.
        TaskQueue taskQueue = TaskQueue.getInstance(1);
        ReadRootTask readRootTask = new ReadRootTask(ctx, name, cb);
        taskQueue.enqueue(readRootTask);
        return readRootTask;
    }

    public static void writeRoot(Context ctx, Root root, OnWriteCompletedCallback cb) {
        WriteRootTask writeRootTask = new WriteRootTask(ctx, root, cb);
        TaskQueue taskQueue = TaskQueue.getInstance(1);

        // Only tasks that have a callback are registered, because the registry exists so callbacks
        // can be detached later.
        if (null != cb) {
            ArrayList<WriteRootTask> tasks = sPendingWriteTasks.get(root.getName());
            if (null == tasks) {
                tasks = new ArrayList<>();
                // The list is created lazily per root name, so several pending writes of the same
                // root share one entry.
                sPendingWriteTasks.put(root.getName(), tasks);
            }

            tasks.add(writeRootTask);
        }
        taskQueue.enqueue(writeRootTask);
    }

    public static void writeRoot(Context ctx, Root root, boolean sync) {
        WriteRootTask writeRootTask = new WriteRootTask(ctx, root, null);
        // A true value enqueues the task on the shared queue; a false value runs execute and then
        // onCompleted on the calling thread before returning.
        if (sync) {
            TaskQueue taskQueue = TaskQueue.getInstance(1);
            taskQueue.enqueue(writeRootTask);
        } else {
            writeRootTask.execute();
            writeRootTask.onCompleted();
        }
    }

    public static void deleteRoot(Context ctx, String name) {
        DeleteRootTask deleteTask = new DeleteRootTask(ctx, name);
        TaskQueue taskQueue = TaskQueue.getInstance(1);
        taskQueue.enqueue(deleteTask);
    }

    public static void writeBitmap(Context ctx, String identifier, Bitmap bitmap,
            boolean sync) {
        WriteBitmapTask writeBitmapTask = new WriteBitmapTask(ctx, identifier, bitmap);
        if (sync) {
            TaskQueue taskQueue = TaskQueue.getInstance(1);
            taskQueue.enqueue(writeBitmapTask);
        } else {
            writeBitmapTask.execute();
            writeBitmapTask.onCompleted();
        }
    }

    public static void cancelTask(Object taskObj) {
        TaskQueue taskQueue = TaskQueue.getInstance(1);
        // A cast failure occurs if taskObj is not a TaskQueue.Task, for example anything other
        // than the object returned by readRoot.
        taskQueue.cancel((TaskQueue.Task) taskObj);
    }

    public static void removeWriteCallback(String name, OnWriteCompletedCallback cb) {
        ArrayList<WriteRootTask> writeTasks = sPendingWriteTasks.get(name);
        // A null cb or an unknown name leaves everything unchanged.
        if (null != writeTasks && null != cb) {
            List<WriteRootTask> remove = new LinkedList<>();
            List<OnWriteCompletedCallback> removeCallback
                    = new LinkedList<>();
            removeCallback.add(cb);
            // Tasks whose last callback is removed stay queued and still write their file; they
            // only drop out of the registry.
            for (WriteRootTask write : writeTasks) {
                write.callbacks.removeAll(removeCallback);
                if (write.callbacks.isEmpty()) {
                    // The callbacks field is set to null so onCompleted skips the callback loop
                    // for this task.
                    write.callbacks = null;
                    remove.add(write);
                }
            }

            // Removal happens after the loop, because removing from writeTasks while iterating it
            // would throw ConcurrentModificationException.
            writeTasks.removeAll(remove);
            if (writeTasks.isEmpty()) {
                sPendingWriteTasks.remove(name);
            }
        }
    }

    /**
     * Syncs the stream.
     * @param stream the stream to sync.
     */
    public static boolean syncStream(FileOutputStream stream) {
        if (null != stream) {
            try {
                // sync forces the written bytes to the storage device before the temporary file is
                // renamed. Returns false only if that sync throws; a null stream counts as
                // success.
                stream.getFD().sync();
            } catch (IOException e) {
                return false;
            }
        }

        return true;
    }

    /**
     * Gzip compression enabled root.xml file writer.
     */
    static class WriteRootTask extends TaskQueue.Task {
        private final Context mContext;
        private final Root mRoot;
        /**
         * The list is created only when the constructor receives a callback, so null means no
         * listener. removeWriteCallback may later set it back to null.
         */
        private ArrayList<OnWriteCompletedCallback> callbacks = null;
        /**
         * Set only after the whole document is serialized, flushed and synced; onCompleted uses it
         * to decide whether to replace the old file.
         */
        private boolean written = false;

        private WriteRootTask(Context ctx, Root root, OnWriteCompletedCallback cb) {
            super("Write root - " + root.getName());
            this.mContext = ctx;
            this.mRoot = root;
            if (cb != null) {
                if (null == callbacks) {
                    callbacks = new ArrayList<>();
                }
                callbacks.add(cb);
            }
        }

        @Override
        public void execute() {
            XmlSerializer serializer = Xml.newSerializer();
            FileOutputStream os = null;
            BufferedOutputStream bos = null;
            GZIPOutputStream gos = null;

            try {
                // The temporary name keeps any previous "<name>.xml.gz" intact if writing fails
                // part-way.
                os = mContext.openFileOutput(mRoot.getName() + ".xml.gz.tmp", Context.MODE_PRIVATE);
                bos = new BufferedOutputStream(os);
                gos = new GZIPOutputStream(bos);
                serializer.setOutput(gos, "UTF-8");
                serializer.startDocument("UTF-8", true);
                mRoot.writeTo(serializer);
                serializer.endDocument();
                // finish writes the gzip trailer, flush pushes the buffered bytes into the file
                // stream, and only then is syncing the file descriptor meaningful.
                gos.finish();
                bos.flush();
                syncStream(os);
                written = true;
            } catch (IOException e) {
                Logger.error("Storage", "Write root failed", e);
            } finally {
                // Streams are closed from the outermost wrapper inward so each layer can flush
                // into the one below before it closes.
                closeQuietly(gos, mRoot.getName());
                closeQuietly(bos, mRoot.getName());
                closeQuietly(os, mRoot.getName());
            }
        }

        @Override
        public boolean isSameTask(TaskQueue.Task task) {
            if (!(task instanceof WriteRootTask)) {
                return false;
            } else {
                WriteRootTask that = (WriteRootTask) task;
                // Two write tasks match when their roots share a name; a task of any other type
                // never matches.
                return mRoot.getName().equals(that.mRoot.getName());
            }
        }

        @Override
        public void onCompleted() {
            if (written) {
                File oldFile = mContext.getFileStreamPath(mRoot.getName() + ".xml.gz");
                // For a root named "settings", "settings.xml.gz.tmp" is renamed to
                // "settings.xml.gz"; a failed rename is only logged.
                if (!mContext.getFileStreamPath(mRoot.getName() + ".xml.gz.tmp").renameTo(oldFile)) {
                    Logger.error("Storage",
                            "Rename file during write root failed");
                }
            }

            ArrayList<WriteRootTask> tasks;
            // The task removes itself even after a failed write, so the registry entry for the
            // name disappears once its last pending task completes.
            if (null != (tasks = sPendingWriteTasks.get(mRoot.getName()))) {
                tasks.remove(this);
                if (tasks.isEmpty()) {
                    sPendingWriteTasks.remove(mRoot.getName());
                }
            }

            if (callbacks != null) {
                // Callbacks run whether or not the write succeeded, with the same Root that was
                // passed in.
                for (OnWriteCompletedCallback cb : callbacks) {
                    cb.onWriteCompleted(mRoot);
                }
            }
        }
    }

    /**
     * Writes a bitmap as PNG to a temporary file, which is renamed once written.
     */
    static class WriteBitmapTask extends TaskQueue.Task {

        private final Context mContext;
        private final String mIdentifier;
        private final Bitmap mBitmap;
        private boolean written = false;

        private WriteBitmapTask(Context ctx, String identifier, Bitmap bitmap) {
            super("Write bitmap - " + identifier);
            this.mContext = ctx;
            this.mIdentifier = identifier;
            this.mBitmap = bitmap;
        }

        @Override
        public void execute() {
            FileOutputStream os = null;
            BufferedOutputStream bos = null;

            try {
                os = new FileOutputStream(new File(
                        mContext.getDir("img", Context.MODE_PRIVATE), mIdentifier + ".xml.gz.tmp"));
                bos = new BufferedOutputStream(os);
                // compress returns false on failure, which leaves written false so the temporary
                // file is never renamed.
                written = mBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            } catch (IOException e) {
                Logger.error("Storage", "Write bitmap failed!", e);
            } finally {
                // The buffered stream is closed first so its remaining bytes reach the file before
                // the file stream closes.
                closeQuietly(bos, mIdentifier);
                closeQuietly(os, mIdentifier);
            }
        }

        @Override
        public void onCompleted() {
            if (written) {
                File dir = mContext.getDir("img", Context.MODE_PRIVATE);
                // The final name is the bare identifier, matching the path used by loadBitmap and
                // deleteBitmap.
                File bitmapFile = new File(dir, "" + mIdentifier);
                File tmpBitmapFile = new File(dir,
                        mIdentifier + ".xml.gz.tmp");

                if (!tmpBitmapFile.renameTo(bitmapFile)) {
                    Logger.error("Storage", "Failed to rename file during write bitmap!");
                }
            }
        }
    }

    /**
     * Deletes a stored root file.
     */
    static class DeleteRootTask extends TaskQueue.Task {

        private final Context mContext;
        private final String mName;

        private DeleteRootTask(Context ctx, String name) {
            super("Delete root - " + name);
            this.mName = name;
            this.mContext = ctx;
        }

        @Override
        public void execute() {
            // Context.deleteFile returns false when nothing was deleted; that result is ignored.
            mContext.deleteFile(mName + ".xml.gz");
        }

        @Override
        public void onCompleted() {

        }
    }

    /**
     * Gzip compression enabled root.xml file reader.
     */
    static class ReadRootTask extends TaskQueue.Task {

        private final Context mContext;
        private final String mName;
        private final OnReadCompletedCallback mOnReadCompletedCallback;
        /**
         * Left null whenever reading or parsing fails, so the callback receives null in those
         * cases.
         */
        private Root mRoot;

        private ReadRootTask(Context ctx, String name,
                OnReadCompletedCallback cb) {
            super("Read root - " + name);
            this.mName = name;
            this.mContext = ctx;
            this.mOnReadCompletedCallback = cb;
        }

        @Override
        public void execute() {
            XmlPullParser parser = Xml.newPullParser();
            FileInputStream fis = null;
            BufferedInputStream bis = null;
            GZIPInputStream gis = null;

            try {
                fis = mContext.openFileInput(mName + ".xml.gz");
                bis = new BufferedInputStream(fis);
                gis = new GZIPInputStream(bis);
                parser.setInput(gis, "UTF-8");
                // A freshly set input must still be at START_DOCUMENT; otherwise the stream is
                // treated as malformed.
                if (parser.getEventType() != XmlPullParser.START_DOCUMENT) {
                    throw new XmlPullParserException("Not at the start of document");
                }
                mRoot = Root.parseRoot(parser);
                // After parseRoot returns, the next event must end the document, so trailing
                // content makes the whole read fail.
                if (parser.next() != XmlPullParser.END_DOCUMENT) {
                    throw new XmlPullParserException("Not at the end of document");
                }
            } catch (FileNotFoundException e) {
                // A root that was never written is an expected case, so it yields null without
                // logging.
                mRoot = null;
            } catch (IOException e) {
                Log.e("Storage", "I/O error when reading: " + mName);
                mRoot = null;
            } catch (XmlPullParserException e) {
                Log.e("Storage", "XML parsing error: " + mName);
                mRoot = null;
            } catch (ClassNotFoundException e) {
                Log.e("Storage", "Failed to read root: " + mName);
                mRoot = null;
            } finally {
                closeQuietly(gis, mName);
                closeQuietly(bis, mName);
                closeQuietly(fis, mName);
            }
        }

        @Override
        public void onCompleted() {
            // The callback is optional, so a read without a listener still runs but nobody
            // receives the result.
            if (mOnReadCompletedCallback != null) {
                mOnReadCompletedCallback.onReadCompleted(mRoot);
            }
        }
    }
}
