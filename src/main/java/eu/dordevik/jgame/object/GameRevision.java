/*
 * Holds one game revision record from the API and names its keys, including release time, player
 * count, popularity, file metadata and rewards. All reading goes through the inherited Data
 * getters.
 */
package eu.dordevik.jgame.object;

import eu.dordevik.jgame.api.ApiObject;

public class GameRevision extends Data {

    public static final String FIELD_TYPE = "type";
    public static final String FIELD_GAME_REVISION_UID = "game_revision_uid";
    public static final String FIELD_REVISION = "revision";
    public static final String FIELD_TIMESTAMP_RELEASE = "timestamp_release";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_IMAGE_ID = "image_id";
    public static final String FIELD_DESCRIPTION = "description";
    public static final String FIELD_COUNT_PLAYER = "count_player";
    public static final String FIELD_POPULARITY = "popularity";
    public static final String FIELD_FILE_UID = "file_uid";
    public static final String FIELD_FILE_TIME = "file_time";
    public static final String FIELD_FILE_SIZE = "file_size";
    public static final String FIELD_GOLD = "gold";
    public static final String FIELD_POINTS = "points";

    /**
     * Values compared against the string stored under FIELD_TYPE.
     */
    public static final String TYPE_PRIVATE = "private";
    public static final String TYPE_PUBLIC = "public";
    public static final String TYPE_DEBUG = "debug";

    /**
     * Yes/no string values of a finalized flag, which is stored as text rather than as a boolean.
     */
    public static final String FINALIZED_YES = "yes";
    public static final String FINALIZED_NO = "no";

    public GameRevision(ApiObject values) {
        super(values);
    }
}
