/*
 * Finds, measures and clears the app's storage folders on the device, all located through
 * MainActivity.instance. The size methods walk a folder tree and report megabytes with two
 * decimals. The delete methods return false as soon as any single delete fails.
 * deletePrivateContent removes only the top-level js and html files plus the index.* folders
 * inside a lib folder, and leaves other content in place.
 */
package eu.dordevik.jgame.tools;

import android.os.Environment;

import eu.dordevik.jgame.MainActivity;

import java.io.File;

public class FileCache {

    public static File getFilesDir(){

        String state;
        File result;

        // External storage is used only while it is mounted; otherwise the app's internal files
        // folder is returned.
        if(MainActivity.instance != null){
            state = Environment.getExternalStorageState();
            if(Environment.MEDIA_MOUNTED.equals(state)){
                result = MainActivity.instance.getExternalFilesDir(null);
            } else {
                result = MainActivity.instance.getFilesDir();
            }
        }
        else{
            result = new File(Environment.getExternalStorageState());
        }

        return result;
    }

    private static File getInternalFilesDir(){

        File result = null;
        // parent of the app's internal files dir
        if(MainActivity.instance != null){
            // The parent of the files folder is the app's whole private data folder, so clearing
            // it covers more than the files folder alone.
            result = MainActivity.instance.getFilesDir().getParentFile();
        }
        return result;

    }

    private static File getExternalFilesDir(){

        File result = null;
        if(MainActivity.instance != null){
            result = MainActivity.instance.getExternalFilesDir(null);
        }
        return result;

    }

    public static boolean clearExternalFilesDir(){

        boolean result = false;

        // A SecurityException is swallowed, and the method then returns false.
        try{
            File dir = getExternalFilesDir();
            if(dir != null){
                result = deleteAllContent(dir);
            }
        }
        catch(SecurityException ex){
            // Insufficient Permissions
        }

        return result;
    }

    public static boolean clearInternalFilesDir(){

        boolean result = false;

        try{
            if(MainActivity.instance != null){
                Func.logDebug("cache dir: " + getInternalFilesDir());
                result = deleteAllContent(getInternalFilesDir());
            }
        }
        catch(SecurityException ex){
            // Insufficient Permissions
        }

        return result;
    }

    public static float getExternalFilesDirSize(){

        float size;
        float size_in_mb;
        float size_in_mb_rund;

        // getDirSize returns 0 for a null folder, so a missing MainActivity gives 0 here.
        size = getDirSize(getExternalFilesDir());
        size_in_mb = size / 1024 / 1024;
        // Truncates rather than rounds to two decimals. For example, 5,000,000 bytes is about
        // 4.768 MB; times 100 is 476.8, which is cut to 476, giving 4.76.
        size_in_mb_rund = ((int)(size_in_mb * 100))/100f;

        return size_in_mb_rund;
    }

    public static float getInternalFilesDirSize(){

        float result;
        float size;
        float size_in_mb;
        float size_in_mb_rund;

        if(MainActivity.instance != null) {
            size = getDirSize(getInternalFilesDir());
            size_in_mb = size / 1024 / 1024;
            size_in_mb_rund = ((int) (size_in_mb * 100)) / 100f;

            result = size_in_mb_rund;
        }
        else{
            result = 0;
        }

        return result;
    }

    /**
     * Deletes depth-first and returns true only if every delete succeeded. The directory itself is
     * removed only if it is a file or removeDirectory is true.
     */
    public static boolean deleteAllContent(File dir, boolean removeDirectory){

        boolean result;

        // The removeDirectory flag is passed down unchanged, so when it is false every nested
        // folder stays and only files are deleted.
        result = true;
        if (dir.isDirectory())
        {
            if(  dir.listFiles() != null){
                for (File child : dir.listFiles())
                {
                    // Once a child fails, result becomes false and the short-circuit skips
                    // deleting any later children.
                    if(result && deleteAllContent(child, removeDirectory))
                    {
                        result = true;
                    }
                    else
                    {
                        result = false;
                    }
                }
            }
        }

        // A folder is deleted only after all of its contents went first, since result must still
        // be true at this point.
        if(dir.isFile() || true == removeDirectory)
        {
            if(result && dir.delete())
            {
                result = true;
            }
            else
            {
                result = false;
            }
        }

        return result;
    }

    public static boolean deleteAllContent(File dir){
        return deleteAllContent(dir, false);
    }

    public static boolean deletePrivateContent(File dir){

        boolean result;
        File lib_dir;
        String extension;

        lib_dir = null;

        result = true;
        if(null != dir.listFiles())
        {
            for(File file: dir.listFiles())
            {
                if (file.isFile())
                {
                    extension = getExtension(file.getName());
                    // Only the last extension counts, so game.min.js matches js. Names without a
                    // dot yield the whole name, so those files are kept.
                    switch(extension)
                    {
                        case "js":
                        case "html":
                            if(result && file.delete())
                            {
                                result = true;
                            }
                            else
                            {
                                result = false;
                            }
                            break;
                    }
                }
                else if (file.isDirectory())
                {
                    if(file.getName().equals("lib")){
                        lib_dir = file;
                    }
                }
            }
        }

        // The lib folder is handled after the loop, so its index.* subfolders are cleared but the
        // lib folder itself stays.
        if(lib_dir != null){
            if(result && deletePrivateIndexDirs(lib_dir))
            {
                result = true;
            }
            else
            {
                result = false;
            }
        }

        return result;
    }

    public static boolean deletePrivateIndexDirs(File dir){

        boolean result;
        result = true;

        if(dir.listFiles() != null){

            for (File file: dir.listFiles()){
                if(file.isDirectory() && file.getName().startsWith("index.")){
                    // removeDirectory is false, so each index.* folder keeps its folder tree and
                    // only its files are removed.
                    if(result && deleteAllContent(file, false))
                    {
                        result = true;
                    }
                    else
                    {
                        result = false;
                    }
                }
            }
        }

        return result;
    }

    private static long getDirSize(File dir){

        long result;
        result = 0;

        if (dir!= null) {
            // Subfolders are summed recursively. Entries that are neither a file nor a folder, and
            // folders that cannot be listed, add 0.
            if (dir.isDirectory()) {
                if( dir.listFiles() != null){
                    for (File child : dir.listFiles()) {
                        result += getDirSize(child);
                    }
                }
            } else if (dir.isFile()) {
                result += dir.length();
            }
        }

        return result;
    }

    private static String getExtension(String filename){
        // Splits on dots and takes the last piece, so "a.b.html" gives "html". Split drops
        // trailing empty pieces, so "a." gives "a".
        String[] filenameArray = filename.split("\\.");
        return filenameArray[filenameArray.length-1];
    }
}
