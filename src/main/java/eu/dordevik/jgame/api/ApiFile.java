/*
 * Downloads files from the server into the local file cache. Each public method builds a request
 * with file_uid and type. download sends it, encrypted by encode, to /user_id/file/download. A 200
 * answer is written raw, without decode, to the files dir, then the type folder, then the target.
 * Missing parent folders are created first, and each download returns true only when the file was
 * written.
 */
package eu.dordevik.jgame.api;

import android.content.Context;

import eu.dordevik.jgame.MainActivity;
import eu.dordevik.jgame.database.Account;
import eu.dordevik.jgame.object.CharacterResource;
import eu.dordevik.jgame.tools.FileCache;
import eu.dordevik.jgame.tools.Func;
import eu.dordevik.jgame.tools.Vars;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class ApiFile extends ApiEncryption {

    public static final String DIR_IMAGE = "image";
    public static final String DIR_RESOURCE = "resource";
    public static final String DIR_FILE = "file";
    public static final String DIR_LIB = "lib";
    public static final String DIR_DOWNLOAD = "download";
    private Context context;

    public ApiFile(Account account) {
        super(account);
        this.context = MainActivity.instance;
    }

    /**
     * Stored under image with the uid as its file name.
     */
    public boolean downloadImage(String file_uid) {
        ApiObject file = new ApiObject();
        file.put("file_uid", file_uid);
        file.put("type", DIR_IMAGE);
        return download(file);
    }

    /**
     * resource_id is the server uid, while the local name is path and name joined as they are. For
     * example, path hair/ and name red.png give resource/hair/red.png.
     */
    public boolean downloadCharacterResource(CharacterResource resource) {
        ApiObject file = new ApiObject();
        file.put("file_uid", resource.getString("resource_id"));
        file.put("type", DIR_RESOURCE);

        String target = resource.getString("path") + resource.getString("name");

        return download(file, target);
    }

    public boolean downloadFile(String file_uid) {
        ApiObject file = new ApiObject();
        file.put("file_uid", file_uid);
        file.put("type", DIR_FILE);
        return download(file);
    }

    public boolean downloadLib(String file_uid) {
        ApiObject file = new ApiObject();
        file.put("file_uid", file_uid);
        file.put("type", DIR_LIB);
        return download(file);
    }

    /**
     * Creates the folder after its parents by recursion. It stops at an existing folder, or when
     * getParent gives null at the root.
     */
    private synchronized void ensureDirAbsolute(String dir) {
        if (dir != null) {
            File folder = new File(dir);
            if (!folder.exists()) {
                ensureDirAbsolute(folder.getParent());
                folder.mkdir();
            }
        }
    }

    /**
     * Stores the file with its uid as the file name.
     */
    private synchronized boolean download(ApiObject fileRequest) {
        String fileName = fileRequest.getString("file_uid");
        return download(fileRequest, fileName);
    }

    /**
     * synchronized, so downloads through one ApiFile run one after another.
     */
    private synchronized boolean download(ApiObject fileRequest, String target) {
        String fileDir = fileRequest.getString("type");

        // The path carries the user id directly, since this method does not go through request.
        String rest = "/" + account.getUserId() + "/file/" + DIR_DOWNLOAD;
        String body = encode(fileRequest);

        File file = new File(
                FileCache.getFilesDir() + File.separator + fileDir + File.separator + target);
        // Done before the request, so the folders may exist even when the download fails.
        ensureDirAbsolute(file.getParent());

        try {
            Func.logDebug(rest + "/" + body);

            HttpPost httppost = new HttpPost(Vars.getUrlApi() + rest);

            httppost.setEntity(new StringEntity(body));
            httppost.setHeader("Content-type", "charset=UTF-8");

            HttpResponse response = getHttpClient().execute(httppost);

            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                HttpEntity entity = response.getEntity();
                InputStream inputStream = entity.getContent();
                InputStream in = new BufferedInputStream(inputStream);

                // The whole body is buffered in memory before the file is opened. A failed read
                // therefore leaves any earlier file at that path as it was.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int n = 0;
                while (-1 != (n = in.read(buf))) {
                    out.write(buf, 0, n);
                }
                entity.consumeContent();
                out.close();
                in.close();
                byte[] content = out.toByteArray();

                FileOutputStream fos = new FileOutputStream(file);
                fos.write(content);
                fos.close();

                Func.logDebug("new file: " + file.getAbsolutePath());
                return true;
            }
            if (response.getEntity() != null)
                response.getEntity().consumeContent(); // frees the connection for the next call
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            Func.logDebug("error: " + e);
        } catch (IOException e) {
            e.printStackTrace();
            Func.logDebug("error: " + e);
        }
        return false;
    }

}
