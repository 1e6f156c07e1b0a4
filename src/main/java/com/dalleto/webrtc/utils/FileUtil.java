/*
 * Static helpers for text files: they list the file names in a directory, read a whole file into a
 * string, write or append a line, create a file with its directory, and delete files or whole
 * directory trees recursively. Failures are mostly logged or printed and reported only through
 * return values, such as an empty map, empty or null content, or false.
 */
package com.dalleto.webrtc.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

public class FileUtil {
    public static final String TAG = "FileUtil";

    /**
     * Keys are the array index as a string, so skipped subdirectories leave gaps: entries a.txt,
     * sub and b.txt give keys "0" and "2". If the path is not a directory, listFiles returns null,
     * and the caught NullPointerException yields an empty map.
     */
    public static Map getFileName(String filePath) {
        Map map = new HashMap();
        File f = new File(filePath);
        File[] file = f.listFiles();
        try {
            if (file.length > 0) {
                for (int i = 0; i < file.length; i++) {
                    if (!file[i].isDirectory()) {
                        String name = file[i].getName();
                        map.put(String.valueOf(i),name);
                    }
                }
            }
        } catch (NullPointerException e){
            e.toString();
        }
        return map;
    }
    // 读取文本文件中的内容
     public static String ReadTxtFile(String strFilePath)
    {
        // Returns "" for a directory, a missing file or a read error. Otherwise each line is
        // followed by "\n", so a trailing newline appears even when the file has none. The reader
        // uses the platform default charset.
        String path = strFilePath;
        String content = ""; //文件内容字符串
        //打开文件
        File file = new File(path);
        //如果path是传递过来的参数，可以做一个非目录的判断
        if (file.isDirectory())
        {
            Log.d("TestFile", "The File doesn't not exist.");
        }
        else
        {
            try {
                InputStream instream = new FileInputStream(path);
                InputStreamReader inputreader = new InputStreamReader(instream);
                BufferedReader buffreader = new BufferedReader(inputreader);
                String line = "";
                //分行读取
                while (( line = buffreader.readLine()) != null) {
                    // readLine strips \n, \r or \r\n, so the result always uses \n line endings.
                    content += line + "\n";
                }
                instream.close();//关闭输入流
            }
            catch (FileNotFoundException e)
            {
                Log.d("TestFile", "The File doesn't not exist.");
            }
            catch (IOException e)
            {
                Log.d("TestFile", e.getMessage());
            }
        }
        return content;
    }
    /**
     * Returns null rather than "" when the file is missing, unreadable or empty, or when f is
     * null. A file with content gets "\n" after every line.
     */
    public static String getFileContent(File f){
        String s = null;
        try{
            //文件输入流
            FileInputStream in = new FileInputStream(f);
            //不建议在new一个输入流对象，因为FileInputStream in = new FileInputStream( strFilePath )；
            //如果strFilePath文件不存在  那么  这里就是出现异常，但是用文件的路径去new一个File对象，如果strFilePath文件不存在  不会出现异常
            InputStreamReader isr = new InputStreamReader(in);
            //用来包装字符流
            BufferedReader bufferedReader = new BufferedReader(isr);
            //循环读取文件数据
            String lineStr = null;
            // s starts as null, so the first line seeds it with "" before appending.
            while((lineStr = bufferedReader.readLine()) != null) {
                //设置字符串
                s = (s == null ? "" : s) + lineStr + "\n";
            }
            bufferedReader.close();
        }catch (FileNotFoundException e){
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        catch (NullPointerException e){
            e.toString();
        }
        return s;
    }

    /**
     * The full path is filePath + fileName with nothing in between, so filePath must end with a
     * separator: "/data/logs/" and "id.txt" give "/data/logs/id.txt". The content is written with
     * "\r\n" appended.
     */
    public static boolean writeTxtToFile(String strcontent, String filePath, String fileName, boolean isAppend) {
        //生成文件夹之后，再生成文件，不然会出错
        makeFilePath(filePath, fileName);

        String strFilePath = filePath+fileName;
        // 每次写入时，都换行写
        String strContent = strcontent + "\r\n";
        try {
            File file = new File(strFilePath);
            // This branch covers a file that makeFilePath could not create, for example because
            // parents were missing, and builds every missing parent with mkdirs first.
            if (!file.exists()) {
                Log.d("TestFile", "Create the file:" + strFilePath);
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // "rwd" mode makes each write update the file content on the storage device
            // synchronously.
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            if(isAppend){
                // Seeking to the current length places the new line after the existing content.
                // Without append, writing starts at offset 0 and the file is not truncated first.
                raf.seek(file.length());
            }

            // getBytes uses the platform default charset.
            raf.write(strContent.getBytes());
            raf.close();
            return true;
        } catch (Exception e) {
            Log.e("TestFile", "Error on write File:" + e);
            return false;
        }
    }

    /**
     * Creates the directory and an empty file if they are absent. It returns the File object
     * whether or not creation succeeded, and failures are only printed.
     */
    public static File makeFilePath(String filePath, String fileName) {
        makeRootDirectory(filePath);

        File file = null;
        try {
            file = new File(filePath + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * mkdir creates only the last path segment, so a directory whose parent is missing is not
     * created and no error is raised.
     */
    public static void makeRootDirectory(String filePath) {
        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {
            Log.i("error:", e + "");
        }
    }


    /**
     * Picks single-file deletion or recursive directory deletion, and returns false when the path
     * does not exist.
     */
    public static boolean delete(String fileName) {
        File file = new File(fileName);
        if (!file.exists()) {
            Log.i(TAG, "删除文件失败:" + fileName + "不存在！");
            return false;
        } else {
            if (file.isFile()) {
                return deleteFile(fileName);
            } else {
                return deleteDirectory(fileName);
            }
        }
    }

    /** 删除单个文件
     * @param fileName 要删除的文件的文件名
     * @return 单个文件删除成功返回true，否则返回false
     */
    public static boolean deleteFile(String fileName) {
        //按原路径创建File对象
        File file = new File(fileName);
        // 如果文件路径所对应的文件存在，或者是一个文件，则直接删除
        Log.i(TAG,"fileName:"+fileName);
        Log.i(TAG,"file.isFile():"+file.isFile());
        // exists() also admits directories, so an empty directory passed here is removed as well,
        // while a non-empty one makes delete return false.
        if (file.isFile() || file.exists()) {
            if (file.delete()) {
                return true;
            } else {
                return false;
            }
        } else {
            Log.i(TAG, "删除单个文件失败：" + fileName + "不存在！");
            return false;
        }
    }

    /**
     * 删除目录及目录下的文件
     *
     * @param dir
     *            要删除的目录的文件路径
     * @return 目录删除成功返回true，否则返回false
     */
    public static boolean deleteDirectory(String dir) {
        // 如果dir不以文件分隔符结尾，自动添加文件分隔符
        if (!dir.endsWith(File.separator)) {
            dir = dir + File.separator;
        }
        File dirFile = new File(dir);
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if ((!dirFile.exists()) || (!dirFile.isDirectory())) {
            Log.i(TAG, "删除目录失败：" + dir + "不存在！");
            return false;
        }
        boolean flag = true;
        // 删除文件夹中的所有文件包括子目录
        File[] files = dirFile.listFiles();
        // Depth-first recursion empties each subdirectory before it is deleted. The first failure
        // stops the loop and leaves the remaining entries and this directory in place.
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag)
                    break;
            } else if (files[i].isDirectory()) {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag)
                    break;
            }
        }
        if (!flag) {
            Log.i(TAG, "删除目录失败！");
            return false;
        }
        // 删除当前目录
        if (dirFile.delete()) {
            Log.i(TAG, "删除目录" + dir + "成功！");
            return true;
        } else {
            return false;
        }
    }
}
