/*
 * Wraps one game session record and turns its status, players and invites into a sort rank through
 * getOrder, where a lower number places the session higher in a list. For sessions in process the
 * rank depends on the logged-in account from Func, so the same record can rank differently for
 * different users.
 */
package eu.dordevik.jgame.object;

import eu.dordevik.jgame.api.ApiObject;
import eu.dordevik.jgame.tools.Func;

public class GameSession extends Data {

    public static final String STATUS_INVITE = "invite";
    public static final String STATUS_PENDING = "pending";
    public static final String STATUS_IN_PROCESS = "in_process";
    public static final String STATUS_OK = "ok";
    public static final String STATUS_FAILED = "failed";

    public static final String FIELD_STEP = "step";
    public static final String FIELD_STATUS = "status";
    public static final String FIELD_USER_ID = "user_id";
    public static final String FIELD_USER_NAME = "user_name";
    public static final String FIELD_LIST_USER = "list_user";
    public static final String FIELD_LIST_INVITE = "list_invite";
    public static final String FIELD_MESSAGE = "message";
    public static final String FIELD_FILE_UID = "file_uid";
    public static final String FIELD_FILE_TIME = "file_time";
    public static final String FIELD_FILE_SIZE = "file_size";
    public static final String FIELD_COUNT_PLAYER = "count_player";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_GAME_SESSION_UID = "game_session_uid";

    public GameSession(ApiObject values) {
        super(values);
    }

    /**
     * Ranks are: invite 1, in process and owned by the current user 2, pending with free seats 3,
     * in process for another user 4, pending and full 5, failed 6, ok 7, and any other status 100.
     */
    public int getOrder()
    {
        String status = getString(FIELD_STATUS);
        int order;
        int count_user, count_invite, count_player;
        String user_id;

        // The status must be present, since equals is called on it directly.
        if (status.equals(STATUS_INVITE)) {
            order = 1;
        }
        else if (status.equals(STATUS_IN_PROCESS)) {
            user_id = getString(FIELD_USER_ID);
            order = user_id != null && user_id.equals(Func.getAccount().getUserId())
                    ? 2
                    : 4;
        }
        else if (status.equals(STATUS_PENDING)) {
            count_user = getApiObject(FIELD_LIST_USER).length();
            count_invite = getApiObject(FIELD_LIST_INVITE).length();
            // count_player arrives as text, so a non-numeric value makes Integer.valueOf throw
            // NumberFormatException.
            count_player = Integer.valueOf(getString(FIELD_COUNT_PLAYER));

            // Seats count as free only when the player count exceeds joined users plus open
            // invites. For example, 4 players with 1 user and 2 invites gives 4 > 3, so the rank
            // is 3.
            order = count_player > (count_user + count_invite)
                ? 3
                : 5;
        }
        else if (status.equals(STATUS_OK)) {
            order = 7;
        }
        else if (status.equals(STATUS_FAILED)) {
            order = 6;
        }
        else {
            order = 100;
        }

        return order;
    }

}
