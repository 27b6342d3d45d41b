/*
 * Wraps a game session request record whose FIELD_REVISION entry is a nested object holding a key,
 * a type and a finalized flag, next to a files list with per-file metadata and a response entry.
 * getRevisionKey reads the key out of that nested object.
 */
package eu.dordevik.jgame.object;

import eu.dordevik.jgame.api.ApiObject;

public class GameSessionRequest extends Data {

    public static final String FIELD_REQUEST = "request";
    public static final String FIELD_REVISION = "revision";
    /**
     * These FIELD_REVISION_ keys are read inside the nested revision object, not at the top level.
     */
    public static final String FIELD_REVISION_KEY = "key";
    public static final String FIELD_REVISION_TYPE = "type";
    public static final String FIELD_REVISION_FINALIZED = "finalized";
    public static final String FIELD_FILES = "files";

    public static final String TYPE_ZIP = "zip";
    public static final String ENCRYPTED_YES = "yes";
    public static final String ENCRYPTED_NO = "no";

    public static final String FIELD_FILE_UID = "file_uid";
    public static final String FIELD_FILE_MD5 = "file_md5";
    public static final String FIELD_FILE_TYPE = "type";
    public static final String FIELD_FILE_DIR = "dir";
    public static final String FIELD_FILE_ACCESS = "access";
    public static final String FIELD_FILE_ENCRYPTED = "encrypted";

    public static final String FIELD_RESPONSE = "response";

    public GameSessionRequest(ApiObject values) {
        super(values);
    }

    public String getRevisionKey()
    {
        // Reads in two steps: first the nested object under FIELD_REVISION, then its key entry.
        return getApiObject(FIELD_REVISION).getString(FIELD_REVISION_KEY);
    }
}
