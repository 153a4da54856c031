/*
 * Writes bitmaps and byte streams either to a given file path or into the shared image collection
 * of the media store. Each public entry point picks a private writer by its boolean flag. The file
 * writers recreate the target file and return it. The album writers insert a media-store row,
 * stream the bytes into that row's URI and return the URI. Every writer reports failure as null
 * after printing the stack trace, and the boolean wrappers turn that null into false. Once the
 * insert succeeds, the album writers finish by broadcasting a media scan for a path built from the
 * image root and the display name.
 */
package net.cybelia.spring2011.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 保存工具类
 * 
 * 主要提供保存图片、文件到指定目录or相册能力
 */
public class SaveUtils {

    /**
     * Size in bytes (8 KiB) of every buffered stream in this class; it lets the byte-at-a-time
     * copy loops mostly read and write from memory.
     */
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 8;

    /**
     * When system is true the bitmap goes to the media store and only file's name is used, with
     * the JPEG mime type, not its directory. Both paths always compress as JPEG, whatever the file
     * extension says. Returns false on any failure.
     */
    public static boolean writeBitmapToFile(Context context, Bitmap bitmap, File file, boolean system) {
        // The bytes are always JPEG, so the entry is registered as JPEG whatever the name says.
        if (system) return null != writeBitmapToAlbum(context, bitmap, file.getName(), "image/jpeg", Bitmap.CompressFormat.JPEG);
        // In the file-path branch both the directory and the name come from file, and any file
        // already at that path is replaced.
        return null != writeBitmapToExternalFile(bitmap, file, Bitmap.CompressFormat.JPEG);
    }

    /**
     * 保存图片到指定的路径
     * 
     * @param bitmap 目标图片
     * @param file 图片保存对象
     * @param format 图片压缩格式
     */
    private static File writeBitmapToExternalFile(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        BufferedOutputStream out = null;
        try {
            // A missing parent directory is created first; if that fails, opening the stream below
            // throws and the method returns null.
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // Any earlier file at this path is replaced, not appended to.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            out = new BufferedOutputStream(new FileOutputStream(file), DEFAULT_BUFFER_SIZE);
            // Quality 100 is the top of the 0 to 100 range; for lossless formats such as PNG it
            // has no effect.
            bitmap.compress(format, 100, out);
            out.flush();
            // The finally block still runs before this returns; a failure to close is only printed
            // and the file is still returned.
            return file;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static Uri writeFileToAlbum(Context context, File file) {
        Uri uri = null;
        try {
            // The open stream is handed to the album writer, which closes it. The mime type is
            // guessed from the path, yet the row always goes into the images collection. A missing
            // file throws FileNotFoundException here and gives a null result.
            uri = writeInputStreamToAlbum(context, new FileInputStream(file), file.getName(), NormalUtils.guessMimeType(file.getAbsolutePath()));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * 保存图片到相册
     * 
     * @param context 上下文
     * @param bitmap 目标图片
     * @param displayName 图片保存文件名
     * @param mimeType 图片mimeType
     * @param format 图片压缩格式
     */
    private static Uri writeBitmapToAlbum(Context context, Bitmap bitmap, String displayName, String mimeType, Bitmap.CompressFormat format) {
        Uri uri = null;
        BufferedOutputStream out = null;
        String relativePath = NormalUtils.getImageRelativePath();
        File parentFile = NormalUtils.getImageRoot();
        File file = new File(parentFile, displayName);
        ContentResolver contentResolver = context.getContentResolver();
        Uri base = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        // From Android 10 (Q) the media store places the entry by RELATIVE_PATH; earlier versions
        // take the absolute target path in DATA instead, built from the image root and
        // displayName.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath);
        } else {
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        }
        // From here on the row exists. A null URI means the provider refused it, and nothing is
        // written or scanned.
        uri = contentResolver.insert(base, values);
        if (uri == null) return null;
        try {
            OutputStream output = contentResolver.openOutputStream(uri);
            if (output == null) return null;
            out = new BufferedOutputStream(output, DEFAULT_BUFFER_SIZE);
            bitmap.compress(format, 100, out);
            out.flush();
        } catch (IOException e) {
            // On a write failure the half-made row is deleted so that no empty entry is left, and
            // null is returned.
            contentResolver.delete(uri, null, null);
            e.printStackTrace();
            uri = null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Runs on every path past the insert, including the early return when no output stream
            // opens.
            scanMedia(context, file);
        }
        return uri;
    }

    public static boolean writeInputStreamToFile(Context context, InputStream input, File file, boolean system) {
        // With system true only the file's name is used, and the mime type is guessed from its
        // path; otherwise the stream is copied to the file itself.
        if (system) return null != writeInputStreamToAlbum(context, input, file.getName(), NormalUtils.guessMimeType(file.getAbsolutePath()));
        return null != writeInputStreamToExternalFile(input, file);
    }

    /**
     * 保存文件到指定的路径
     * 
     * @param input 目标文件输入流
     * @param file 文件保存对象
     */
    private static File writeInputStreamToExternalFile(InputStream input, File file) {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            FileOutputStream fileOutput = new FileOutputStream(file);
            in = new BufferedInputStream(input, DEFAULT_BUFFER_SIZE);
            out = new BufferedOutputStream(fileOutput, DEFAULT_BUFFER_SIZE);
            int singleByte = 0;
            // Copies one byte per call; the 8 KiB buffers on both sides keep each single-byte call
            // from reaching the underlying streams.
            while ((singleByte = in.read()) != -1) {
                out.write(singleByte);
            }
            out.flush();
            return file;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) out.close();
                // Closing the buffered reader also closes the caller's input, so the stream cannot
                // be reused after this method.
                if (in != null) in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 保存文件到相册
     * 
     * @param context 上下文
     * @param input 目标文件输入流
     * @param displayName 保存文件名
     * @param mimeType 文件mimeType
     */
    private static Uri writeInputStreamToAlbum(Context context, InputStream input, String displayName, String mimeType) {
        Uri uri = null;
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        String relativePath = NormalUtils.getImageRelativePath();
        File parentFile = NormalUtils.getImageRoot();
        File file = new File(parentFile, displayName);
        ContentResolver contentResolver = context.getContentResolver();
        Uri base = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath);
        } else {
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        }
        uri = contentResolver.insert(base, values);
        if (uri == null) return null;
        try {
            in = new BufferedInputStream(input, DEFAULT_BUFFER_SIZE);
            OutputStream output = contentResolver.openOutputStream(uri);
            if (output == null) return null;
            out = new BufferedOutputStream(output, DEFAULT_BUFFER_SIZE);
            int singleByte = 0;
            while ((singleByte = in.read()) != -1) {
                out.write(singleByte);
            }
            out.flush();
        } catch (IOException e) {
            // Same clean-up as the bitmap writer: the inserted row is removed and null is
            // returned.
            contentResolver.delete(uri, null, null);
            e.printStackTrace();
            uri = null;
        } finally {
            try {
                if (out != null) out.close();
                if (in != null) in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            scanMedia(context, file);
        }
        return uri;
    }

  /**
   * 通知系统刷新相册,扫描媒体库
   */
  private static void scanMedia(Context context, File file) {
    // Asks the media scanner to index a file URI for the given path so that galleries pick up the
    // new entry.
    Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
    Uri uri = Uri.fromFile(file);
    mediaScanIntent.setData(uri);
    context.sendBroadcast(mediaScanIntent);
  }

}
