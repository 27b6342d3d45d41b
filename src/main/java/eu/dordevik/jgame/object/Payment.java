/*
 * Holds one payment record from the API, naming keys for its uid, two generic data entries, an id
 * and a purchase token.
 */
package eu.dordevik.jgame.object;

import eu.dordevik.jgame.api.ApiObject;

public class Payment extends Data {

    public static final String FIELD_UID = "payment_uid";
    public static final String FIELD_DATA1 = "data1";
    public static final String FIELD_DATA2 = "data2";
    public static final String FIELD_ID = "id";
    public static final String FIELD_PURCHASE_TOKEN = "purchase_token";

    public Payment(ApiObject values) {
        super(values);
    }
}
