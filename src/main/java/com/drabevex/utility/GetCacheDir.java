/*
 * Reads and writes whole text files as strings and deletes directory trees, mostly under the app's
 * cache directory. The File, path and Context overloads open a stream and hand it to
 * readAllText(InputStream) or writeAllText(OutputStream, String), which do the character I/O and
 * close the stream. Failures are swallowed: readers return null, and writers and deleters return
 * false, instead of throwing. trimCache resolves a directory under the cache dir and passes it to
 * the recursive deleteDir.
 */
package com.drabevex.utility;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class GetCacheDir {

    /**
     * Resolves fileName against the app cache directory, and a missing file yields null through
     * readAllText(File). A null context or fileName throws NullPointerException, which is caught
     * so the result stays null.
     */
    public static String readAllCachedText(Context context, String fileName){
        String result = null;
        try{
            File file = new File(context.getCacheDir(), fileName);
            result = readAllText(file);
        }catch (NullPointerException ex){

            //ignore
        }
        return result;
    }

    /**
     * Unlike the other readers, this one does not catch a bad resourceId: openRawResource throws
     * Resources.NotFoundException to the caller.
     */
    public static String readAllResourceText(Context context, int resourceId){
        InputStream inputStream = context.getResources().openRawResource(resourceId);
        return readAllText(inputStream);
    }

    /**
     * Takes a filesystem path, and any failure, including a missing file, returns null.
     */
    public static String readAllFileText(String file){
        String result = null;
        try {
            InputStream inputStream = new FileInputStream(file);
            result = readAllText(inputStream);
        }catch (Exception e){
            // Ignored
        }
        return result;
    }

    public static String readAllText(File file){
        String result = null;
        try {
            // FileInputStream throws FileNotFoundException for a missing or unreadable file, which
            // is caught so null is returned. The stream is closed inside readAllText(InputStream).
            InputStream inputStream = new FileInputStream(file);
            result = readAllText(inputStream);
        } catch (Exception e) {
            //ignore
        }
        return result;
    }

    /**
     * Reads line by line, so every line ending becomes '\n', and trim() then drops leading and
     * trailing whitespace: "a\r\nb\n" returns "a\nb". On a read error it returns null and discards
     * any partial text. It closes inputStream in either case.
     */
    public static String readAllText(InputStream inputStream){
        InputStreamReader inputreader = new InputStreamReader(inputStream);
        BufferedReader buffreader = new BufferedReader(inputreader);
        String line;
        StringBuilder text = new StringBuilder();
        String result = null;
        try {
            while ((line = buffreader.readLine()) != null) {
                text.append(line);text.append('\n');
            }
        } catch (IOException e) {
            // Returning from the catch still runs the finally block, so the reader and the stream
            // are closed on this path too.
            return result;
        } finally {
            try{
                buffreader.close();
            }catch (IOException ex){
                ex.printStackTrace();
            }
        }
        result = text.toString().trim();
        return result;
    }

    /**
     * Writes into the cache dir, replacing any existing file of that name.
     */
    public static boolean writeAllCachedText(Context context, String fileName, String text){
        File file = new File(context.getCacheDir(),fileName);
        context.getCacheDir();
        return writeAllText(file, text);
    }

    public static boolean writeAllFileText(String filename, String text){
        boolean success = false;
        FileOutputStream outputStream;
        try {
            // FileOutputStream truncates an existing file. If the file cannot be opened, the
            // exception is printed and false is returned.
            outputStream = new FileOutputStream(filename);
            success = writeAllText(outputStream, text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    public static boolean writeAllText(File file, String text){
        boolean success = false;
        FileOutputStream outputStream;
        try {
            outputStream = new FileOutputStream(file);
            success = writeAllText(outputStream, text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * success becomes true only after both write and flush finish. A null text makes write throw,
     * which is caught and gives false. A failing close is printed but does not change the result,
     * and the stream is closed in every case.
     */
    public static boolean writeAllText(OutputStream outputStream, String text){
        boolean success = false;
        OutputStreamWriter outputWriter = new OutputStreamWriter(outputStream);
        BufferedWriter bufferedWriter = new BufferedWriter(outputWriter);
        try{
            bufferedWriter.write(text);
            bufferedWriter.flush();
            success = true;
        }catch (Exception ex){
            ex.printStackTrace();
        }finally {
            try{
                bufferedWriter.close();
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        return success;
    }

    /**
     * Removes the cache directory itself as well as its contents, because deleteDir ends with
     * dir.delete(). Returns false if there is no cache dir or any delete fails.
     */
    public static boolean trimCache(Context context) {
        boolean found = false;
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                found = deleteDir(dir);
            }
        }catch (Exception ex) {
            // Ignored
        }
        return found;
    }

    /**
     * Only a subdirectory is deleted. If fileName names a plain file or nothing, a warning is
     * logged and false is returned.
     */
    public static boolean trimCache(Context context, String fileName){
        boolean found = false;
        try {
            File cacheDir = context.getCacheDir();
            File dir = new File(cacheDir, fileName);
            if (dir != null && dir.isDirectory()) {
                found = deleteDir(dir);
            } else{
                Log.w("trimCache", "File name : " + fileName + "not found");
            }
        } catch (Exception ex) {
            // Ignored
        }
        return found;
    }

    /**
     * Depth-first, so children go before their parent, because File.delete() fails on a non-empty
     * directory. The first failed delete stops the walk and returns false, leaving later entries
     * in place. A plain file skips the loop and is deleted directly.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }
}
