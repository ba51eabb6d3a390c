/*
 * Holds string keys for sign-card related entities and their fields, such as shift date,
 * attendance person, card, file version and organization, including dotted paths like attfile.boid
 * that reach into a referenced object. Interface fields are implicitly public static final.
 */
package kd.wtc.wtis.business.punchcarddata;

/**
 * 打卡常量
 *
 */
public interface SignCardConstants {

    String SHIFT_DATE = "shiftdate";
    String POINT_DESC = "pointdesc";
    String ATT_FILE = "attfile";
    String ADDRESS = "address";
    String ACCESS_TAG = "accesstag";
    String ENTRY_ENTITY = "entryentity";
    String POINT_TAG = "pointtag";
    String EQUIPMENT = "equipment";
    String ATT_PERSON = "attperson";
    String ATT_CARD = "attcard";
    String SOURCE = "source";
    String ADMIN_ORG = "adminorg";
    String SHIFT = "shift";
    String ATT_PERSON_ID = "attperson_id";
    String EXCLUDE_ATT_PERSON = "excludeattperson";
    String START_DATE = "startdate";
    String END_DATE = "enddate";
    String VERSION = "version";
    String PERSON_ENTITY = "personentity";
    String ORG_ENTITY = "orgentity";

    String SIGN_POINT = "signpoint";
    String EFFECTIVE_POINT = "effectivepoint";
    String OLD_POINT_TAG = "oldpointtag";
    String ATT_FILE_BOID = "attfile.boid";
    String ATT_FILE_ID = "attfile.id";
    String ORG_ID = "org.id";
    String ONCE_POINT = "oncepoint";
    String STATUS="status";

    String ORG_TYPE = "orgtype";

    /**
     * Has the same value as ATT_PERSON.
     */
    String KEY_ATT_PERSON = "attperson";
    String OLD_END = "oldEnd";

    String OLD_START = "oldStart";

}
