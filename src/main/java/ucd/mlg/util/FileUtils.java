package ucd.mlg.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * Useful helper functions dealing with IO operations in files, such as splitting paths, reading
 * in line by line.
 * 
 * 
 */
public class FileUtils {

    /**
     * Read once from the system property; joinPaths and splitPath use it, while removePath and
     * getPath use File.separatorChar.
     */
    public static String FILE_SEPARATOR = System.getProperty("file.separator"); // platform-specific

    /**
     * Basic constructor
     */
    private FileUtils() {
    };

    /**
     * Tests if the directory specified exists or not. If it does not exist then it
     * creates the directory it specifies.
     * 
     * @param directory Directory to try and create
     * @throws IOException If a file already exists with the directory's name
     */
    public static void ensureDirExists(File directory) throws IOException {
        // mkdirs also creates any missing parent directories.
        if(!directory.exists()) {
            directory.mkdirs();
        } else if(directory.isFile()) {
            throw new IOException("Cannot create directory. File exists with name " + directory.getAbsolutePath());
        }
    }

    /**
     * Lists the names of the subdirectories contained under the current File object.
     * 
     * @param directory The file object representing the directory that needs to be queried
     * @param ignoreHidden Whether to include or ignore hidden files (named with a '.' prefix)
     * @return The subdirectories files under the current directory
     */
    public static String[] listSubDirectories(File directory, boolean ignoreHidden) {
        // list() gives null when directory does not denote a readable directory, so the caller
        // must pass one.
        String[] files = directory.list();
        ArrayList<String> list = new ArrayList<String>(files.length);
        for(int fileIndex = 0; fileIndex < files.length; fileIndex++) {
            // With ignoreHidden false, dot-prefixed names are kept if they are directories.
            if(ignoreHidden && files[fileIndex].startsWith(".")) { // Hidden file: ignore
                continue;
            }
            File file = new File(directory, files[fileIndex]);
            if(file.isDirectory()) {
                list.add(files[fileIndex]);
            }
        }
        String[] strList = new String[list.size()];
        list.toArray(strList);
        // Names are sorted so the result does not depend on the order the file system lists them
        // in.
        Arrays.sort(strList);
        return (strList);
    }

    /**
     * Lists the names of the files contained under the current file object
     * 
     * @param directory The file object representing the directory that needs to be queried
     * @param ext The extension to filter the set of files returned against or <code>null</code> if all files should be included.
     * @param ignoreHidden <code>true</code> if hidden files (starting with a '.') should be ignored, <code>false</code> if they should be included.
     * @return The list of files of extension <code>ext</code> found under the current directory.
     */
    public static String[] listFiles(File directory, String ext, boolean ignoreHidden) {
        String[] files = directory.list();
        ArrayList<String> list = new ArrayList<String>(files.length);
        for(int fileIndex = 0; fileIndex < files.length; fileIndex++) {
            if(files[fileIndex].startsWith(".") && ignoreHidden) {
                continue;
            }
            File file = new File(directory, files[fileIndex]);
            // The extension has no leading dot, so ext must be "json", not ".json"; "a.tar.gz"
            // yields "gz". Matching is case-sensitive.
            String fileExt = getExtension(files[fileIndex]);
            // A null or empty ext accepts every regular file.
            if(file.isFile() && (ext == null || ext.length() == 0 || fileExt.equals(ext))) {
                list.add(files[fileIndex]);
            }
        }
        String[] strList = new String[list.size()];
        list.toArray(strList);
        Arrays.sort(strList);
        return (strList);
    }

    /**
     * Splits a path into a series of tokens
     * 
     * @param path The path to be split
     * @return Tokenized version of <code>path</code> on the file separator
     */
    public static String[] splitPath(String path) {
        // Null or empty input gives null, not an empty array.
        if(path == null || path.length() == 0) {
            return (null);
        }
        return (path.split(Pattern.quote(FILE_SEPARATOR)));
    }

    /**
     * Appends two objects with the right file separators
     * 
     * @param path1 The first path to append
     * @param path2 The second path to append
     * @return Concatenation of both paths with the file separator in the correct location
     *         If either path is null or empty it returns the other path
     */
    public static String joinPaths(String path1, String path2) {
        if(path1 == null || path1.length() == 0) {
            return (path2);
        }
        if(path2 == null || path2.length() == 0) {
            return (path1);
        }
        // Only one separator is dropped when both sides have one: "a/" and "/b" give "a/b".
        boolean end1 = path1.endsWith(FILE_SEPARATOR);
        boolean start2 = path2.startsWith(FILE_SEPARATOR);
        String path = "";
        if(!end1 && !start2) { // Does not have slashes: concatenate with one
            path = path1 + FILE_SEPARATOR + path2;
        } else if(end1 && start2) { // Both have slashes: remove extra slash
            path = path1 + path2.substring(1);
        } else { // One has slash: concatenate directly
            path = path1 + path2;
        }
        return path;
    }

    /**
     * Strips the path from a file, e.g. path/to/files.json -> files.json
     * <br>
     * <strong>WARNING: If the string is just a path it gives no indication that is the case! It assumes it has a filename at the end.</strong>
     * 
     * 
     * @param filePath The path of the file e.g. path/to/files.json
     * @return The file name e.g files.json
     */
    public static String removePath(String filePath) {
        // Example: "path/to/files.json" gives "files.json"; a trailing separator gives "".
        int f = filePath.lastIndexOf(File.separatorChar);
        if(f == -1) {
            return filePath;
        } else {
            return filePath.substring(f + 1);
        }
    }

    /**
     * Takes a path and returns the path of the filename path
     * e.g. path/to/files.json -> path/to
     * 
     * @param filePath String representation of a file passed as argument
     * @return The path at which the file is contained
     */
    public static String getPath(String filePath) {
        // A name without a separator, or one directly under the root such as "/files.json", gives
        // "".
        int f = filePath.lastIndexOf(File.separatorChar);
        if(f == -1) {
            return "";
        } else {
            return (filePath.substring(0, f));
        }
    }

    /**
     * Strips the extension from the file that is to be read in
     * 
     * @param filePath
     *            String representation of a file passed as argument
     * @return The
     *         root of the filePath
     */
    public static String removeExtension(String filePath) {
        // Only the last dot counts: "a.tar.gz" gives "a.tar".
        int f = filePath.lastIndexOf('.');
        if(f == -1) {
            return filePath;
        } else {
            return filePath.substring(0, f);
        }
    }

    /**
     * Takes a file and returns its extension.
     * e.g. set.json -> json
     * 
     * @param filePath String representation of a file passed as argument.
     * @return The extension of the filePath
     */
    public static String getExtension(String filePath) {
        // "set.json" gives "json"; a name without a dot gives "".
        int f = filePath.lastIndexOf('.');
        if(f == -1) {
            return "";
        } else {
            return filePath.substring(f + 1);
        }
    }

    /**
     * Writes the stream to <code>file</code>
     * 
     * @param in InputStream to read
     * @param file File to write out to
     * @throws IOException If problems occur in IO either to the file or the stream
     */
    public static void writeStream(InputStream in, File file) throws IOException {
        // Only the output stream is closed here; the caller still owns and closes in.
        FileOutputStream out = new FileOutputStream(file);
        try {
            int len = 0;
            byte[] buffer = new byte[1024];
            // read may fill only part of the buffer, so exactly len bytes are written on each
            // pass.
            while((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            out.close();
        }
    }

    /**
     * Reads a series of lines from a file.
     * 
     * @see FileUtils.read(Reader)
     * 
     * @param file The file to read from
     * @param skipBlank Whether to skip over blank lines
     * @return An ArrayList of the lines contained within the file.
     * @throws FileNotFoundException If the file cannot be found or read from
     * @throws IOException If an error occurs reading the file
     */
    public static ArrayList<String> readLines(File file, boolean skipBlank) throws IOException {
        // FileReader decodes with the platform default charset.
        FileReader reader = new FileReader(file);
        try {
            return FileUtils.readLines(reader, skipBlank);
        } finally {
            reader.close();
        }
    }

    /**
     * Reads a series of lines and collects them one by one into an ArrayList
     * 
     * @see FileUtils.read(Reader)
     * 
     * @param in The reader to read from
     * @param skipBlank Skip the blank lines
     * @return An ArrayList of the lines contained within the file
     * @throws IOException If an error occurs reading the file
     * @see FileUtils.read
     */
    public static ArrayList<String> readLines(Reader in, boolean skipBlank) throws IOException {
        // The caller keeps ownership of in; it is not closed here.
        BufferedReader br = new BufferedReader(in);
        ArrayList<String> lines = new ArrayList<String>();
        String line;
        while((line = br.readLine()) != null) {
            // Only zero-length lines are skipped; lines holding just whitespace are kept.
            if(skipBlank && line.length() <= 0) {
                continue;
            }
            lines.add(line);
        }
        // Releases spare capacity once the final size is known.
        lines.trimToSize();
        return (lines);
    }

    /**
     * Reads a file in as one single <code>String</code>.
     * 
     * @param reader The Reader from which to read in string
     * @return A <code>String</code> object containing all the file's information
     * @throws IOException in case of IO problems
     */
    public static String read(Reader reader) throws IOException {
        BufferedReader in = new BufferedReader(reader);
        StringBuffer buffer = new StringBuffer();
        String line;
        // readLine strips "\r\n" or "\n", and every line, the last included, gets a single "\n"
        // back: "a\r\nb" becomes "a\nb\n".
        while((line = in.readLine()) != null) {
            buffer.append(line + "\n");
        }
        return (buffer.toString());
    }

    /**
     * Writes an array of objects to the specified writer, one per line, and closes it
     * 
     * @param writer The writer to write the data to
     * @param array the array of objects to be written
     * @throws IOException
     */
    public static void write(Writer writer, Object[] array) throws IOException {
        // The writer is closed even when a write fails; a null array element throws.
        try {
            for(Object object : array) {
                writer.write(object.toString());
                writer.write('\n');
            }
        } finally {
            writer.close();
        }
    }

}
