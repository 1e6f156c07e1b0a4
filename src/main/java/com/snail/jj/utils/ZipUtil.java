/*
 * Builds and extracts zip archives for backups. ZipFolder streams files with java.util.zip, and
 * zipFile builds an AES-256 encrypted archive with zip4j. Both do nothing when given fewer than
 * five source paths. ZipFolder walks directories through ZipDirectory and ZipFile, and uses each
 * path's position in the set to choose an entry-name prefix. Both UnZipFolder overloads pass every
 * entry name through resolveEntry, which joins it to the target path and rejects results that land
 * outside the target directory.
 */
package com.snail.jj.utils;

import android.text.TextUtils;

import com.snail.jj.db.upload.BackupZipMaker;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.unzip.UnzipUtil;
import net.lingala.zip4j.util.Zip4jConstants;

/**
 * 压缩解压工具类
 *
 */
public class ZipUtil {
    //缓冲区大小
    private static final int BUFF_SIZE = 1024 * 1024;

    /**
     * Created lazily on the first getInstance call; the class holds no other state.
     */
    private static ZipUtil INSTANCE;

    public static ZipUtil getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ZipUtil();
        }
        return INSTANCE;
    }

    private ZipUtil() {
    }

    /**
     * 获取压缩文件中得文件名列表
     *
     * @param strZipPath     压缩路径
     * @param bContainFolder 包括文件夹
     * @param bContainFile   包括文件
     * @return
     * @throws Exception
     */
    private List<File> GetFileList(String strZipPath, boolean bContainFolder, boolean bContainFile)
            throws Exception {
        List<File> fileList = new ArrayList<File>();
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(strZipPath));
        ZipEntry zipEntry;
        String szName = "";
        while ((zipEntry = inZip.getNextEntry()) != null) {
            szName = zipEntry.getName();

            if (zipEntry.isDirectory()) {
                //获取部件的文件夹名
                szName = szName.substring(0, szName.length() - 1);
                File folder = new File(szName);
                if (bContainFolder) {
                    fileList.add(folder);
                }

            } else {
                File file = new File(szName);
                if (bContainFile) {
                    fileList.add(file);
                }
            }
        }
        inZip.close();
        return fileList;
    }

    /**
     * 读取压缩文件中的一个条目
     *
     * @param strZipPath
     * @param strFileName
     * @return
     * @throws Exception
     */
    private InputStream UpZip(String strZipPath, String strFileName)
            throws Exception {
        // The ZipFile opened here stays open while the returned stream is read.
        ZipFile zipFile = new ZipFile(strZipPath);
        ZipEntry zipEntry = zipFile.getEntry(strFileName);
        return zipFile.getInputStream(zipEntry);
    }

    /**
     * 解压多个文件
     *
     * @param strZipPath
     * @param strPath
     * @throws Exception
     */
    public void UnZipFolder(String strZipPath, String strPath) throws Exception {
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(strZipPath));
        ZipEntry zipEntry;
        String strEntryName = "";
        while ((zipEntry = inZip.getNextEntry()) != null) {
            strEntryName = zipEntry.getName();

            if (zipEntry.isDirectory()) {
                //获取部件的文件夹名
                strEntryName = strEntryName.substring(0, strEntryName.length() - 1);
                // strPath is joined to the entry name with no separator added, so a target like
                // "/out/" with entry "a/b.txt" gives "/out/a/b.txt".
                File folder = resolveEntry(strPath, strEntryName);
                folder.mkdirs();
            } else {
                File file = resolveEntry(strPath, strEntryName);
                File parent = file.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                // Parent directories are created first, because an entry can come before, or
                // without, its directory entry.
                file.createNewFile();
                //获取文件的输出流
                FileOutputStream out = new FileOutputStream(file);
                int len;
                byte[] buffer = new byte[1024];
                //读取（字节）字节到缓冲区
                while ((len = inZip.read(buffer)) != -1) {
                    //从缓冲区（0）位置写入（字节）字节
                    out.write(buffer, 0, len);
                    out.flush();
                }
                out.close();
            }
        }
        inZip.close();
    }

    /**
     * 压缩文件和文件夹
     *
     * @param srcFileString 要压缩的文件或文件夹
     * @param zipFileString 生成的zip路径
     * @throws Exception
     */
    public void ZipFolder(LinkedHashSet<String> srcFileString, String zipFileString)
            throws Exception {
        int size = srcFileString.size();
        // Fewer than five paths produces no archive at all.
        if (size < 5) {
            return;
        }
        //创建ZIP
        ZipOutputStream outZip = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFileString), BUFF_SIZE));
        //创建文件
        int i = 0;
        for (String name :
                srcFileString) {
            int type = 0;
            i++;
            // The position in insertion order picks the prefix. With size 6, item 1 gets type 0,
            // item 2 (size minus 4) gets type 1, and items 3 to 6 (from size minus 3) get type 2,
            // so the last four paths are always type 2.
            if (i >= (size - 3))
                type = 2;
            else if (i == (size - 4))
                type = 1;
            ZipDirectory(name, outZip, type);
        }
        //完成和关闭
        outZip.finish();
        outZip.close();
    }

    /**
     * 压缩文件
     *
     * @param folderString
     * @param outZip
     * @throws Exception
     */
    private void ZipFile(String folderString, ZipOutputStream outZip, int type) throws Exception {
        if (outZip == null || TextUtils.isEmpty(folderString))
            return;
        File folder = new File(folderString);
        //创建ZIP实体并放入ZIP流中
        //目录
        if (2 == type)
            folderString = BackupZipMaker.DB_SELF_DIRECTORY + folder.getName();
        else if (1 == type)
            folderString = BackupZipMaker.FILE_DOWN_DIRECTORY + folder.getName();
        ZipEntry zipEntry = new ZipEntry((folderString));
        outZip.putNextEntry(zipEntry);

        //文件

        int length = 0;
        // BUFF_SIZE / 256 is a 4096-byte read buffer; the output stream buffer is the full 1 MiB.
        byte[] buffer = new byte[BUFF_SIZE / 256];
        FileInputStream inputStream = new FileInputStream(folder);

        while ((length = inputStream.read(buffer)) != -1) {
            outZip.write(buffer, 0, length);
        }

        outZip.closeEntry();
        inputStream.close();
    }

    /**
     * 压缩文件夹
     *
     * @param fileFolderString
     * @param outZip
     * @throws Exception
     */
    private void ZipDirectory(String fileFolderString, ZipOutputStream outZip, int type) throws Exception {

        File fileFolder = new File(fileFolderString);

        if (fileFolder.isDirectory()) {
            //压缩文件夹（递归）
            if (fileFolder.exists()) {
                // Every file under the folder inherits the folder's type. For types 1 and 2,
                // nested files are flattened under one prefix by their bare names.
                for (File file : fileFolder.listFiles()) {
                    if (file != null && file.exists())
                        ZipDirectory(file.getPath(), outZip, type);
                }
            }
        } else {
            //是文件，直接压缩文件
            if (fileFolder.exists())
                ZipFile(fileFolder.getPath(), outZip, type);
        }
    }

    //=================================== zip4j压缩方式 =============================================
    public void zipFile(LinkedHashSet<String> srcFileString, String zipFileString, String password)
            throws ZipException {
        int size = srcFileString.size();
        // As in ZipFolder, fewer than five sources creates nothing.
        if (size < 5) {
            return;
        }
        net.lingala.zip4j.core.ZipFile zipFile = new net.lingala.zip4j.core.ZipFile(zipFileString);
        ZipParameters zipParameters = new ZipParameters();
        // Every file is deflated at normal level and AES-256 encrypted with the given password.
        zipParameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
        zipParameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
        zipParameters.setEncryptFiles(true);
        zipParameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
        zipParameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
        zipParameters.setPassword(password);

        for (String folderPath :
                srcFileString) {
            File folder = new File(folderPath);
            File[] files = folder.listFiles();
            if (files == null) {
                // A regular file path is added itself, and a missing path is skipped.
                if (folder.isFile())
                    zipFile.addFile(folder, zipParameters);
                continue;
            }
            // Only the folder's children are added, so they sit at the top level of the archive
            // rather than under the folder's own name.
            for (File file :
                    files) {
                if (file.isDirectory())
                    zipFile.addFolder(file.getPath(), zipParameters);
                else
                    zipFile.addFile(file, zipParameters);
            }
        }
    }

    /**
     * zip4j的解压方法
     *
     * @param strZipPath
     * @param strPath
     * @param password
     * @throws ZipException
     * @throws IOException
     */
    public void UnZipFolder(String strZipPath, String strPath, String password) throws ZipException, IOException {
        net.lingala.zip4j.core.ZipFile zipFile = new net.lingala.zip4j.core.ZipFile(strZipPath);
        // The password is set only when the archive reports itself encrypted; a plain archive is
        // read without one.
        if (zipFile.isEncrypted()) {
            zipFile.setPassword(password);
        }

        List fileHeaderList = zipFile.getFileHeaders();

        for (int i = 0; i < fileHeaderList.size(); i++) {
            FileHeader fileHeader = (FileHeader) fileHeaderList.get(i);
            if (fileHeader != null) {
                //创建解压缩文件
                File extractedFile = resolveEntry(strPath, fileHeader.getFileName());
                if (fileHeader.isDirectory()) {
                    extractedFile.mkdirs();
                } else {
                    File parent = extractedFile.getParentFile();
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                    //解压缩文件和输出流
                    net.lingala.zip4j.io.ZipInputStream is = zipFile.getInputStream(fileHeader);
                    OutputStream out = new FileOutputStream(extractedFile);
                    byte[] buff = new byte[4096];
                    int readLen = -1;

                    // The entry is copied in 4096-byte chunks; both streams are closed before the
                    // header's attributes are applied to the finished file.
                    while ((readLen = is.read(buff)) != -1) {
                        out.write(buff, 0, readLen);
                    }

                    out.close();
                    is.close();
                    UnzipUtil.applyFileAttributes(fileHeader, extractedFile);
                }
            } else {
                Logger.e("fileheader is null. Shouldn't be here");
            }
        }

    }

    /**
     * 根据解压目录和条目名得到目标文件，目标文件必须位于解压目录之内
     */
    private static File resolveEntry(String strPath, String entryName) throws IOException {
        // The candidate path is strPath followed directly by entryName. The base it must stay
        // within depends on how strPath ends: an empty strPath uses the working directory, and a
        // trailing separator uses strPath itself.
        File file = new File(strPath + entryName);
        File base;
        if (strPath.isEmpty()) {
            base = new File(".");
        } else if (strPath.endsWith("/") || strPath.endsWith(File.separator)) {
            base = new File(strPath);
        } else {
            // Without a trailing separator, the joined name extends the last path segment. For
            // example, "/out/dir" with "x" gives "/out/dirx", so the allowed base becomes the
            // parent directory, "/out".
            base = new File(strPath).getAbsoluteFile().getParentFile();
            if (base == null) {
                base = new File(strPath);
            }
        }
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // Adding a separator to the prefix stops a sibling such as "/out2/x" from passing a
        // startsWith check against base "/out".
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        // Both paths are canonical, so ".." is resolved first. For example, base "/data/x/" with
        // entry "../y" becomes "/data/y", which fails the check and throws.
        if (!filePath.equals(basePath) && !filePath.startsWith(prefix)) {
            throw new IOException("Entry is outside of the target dir: " + entryName);
        }
        return file;
    }


}
