/*
 * Describes one downloadable character resource read from the API. The FIELD_ constants are the
 * keys a caller passes to the inherited Data getters, such as getString(FIELD_PATH), and the class
 * adds no logic of its own.
 */
package eu.dordevik.jgame.object;

import eu.dordevik.jgame.api.ApiObject;

public class CharacterResource extends Data {

    public static final String FIELD_RESOURCE_ID = "resource_id";
    public static final String FIELD_RESOURCE_GROUP_ID = "resource_group_id";
    public static final String FIELD_ORDER = "order";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_FILE_ACHIEVEMENTS = "achievements";
    public static final String FIELD_PATH = "path";
    public static final String FIELD_FILE_TIME = "file_time";
    public static final String FIELD_FILE_SIZE = "file_size";
    public static final String FIELD_FILE_MD5 = "file_md5";

    public CharacterResource(ApiObject values) {
        super(values);
    }

}
