/*
 * Runs entry operations against a ChameleonDbApi store: each public method builds a MessageSchema
 * for apicfg.userid, has it render a JSON payload for one operation, and passes that payload with
 * the ApiConfig to the matching ChameleonDbApi call, returning its HashMap. The client is normally
 * made once in the constructor and shared by all calls. String arguments are converted here, so a
 * non-numeric type fails before any request is sent.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ChameleonDbApi;
import net.obmevia.aws.api.entity.MessageSchema;

public class MessageHelper {

    String chameleondburi;
    ChameleonDbApi chameleonDbApi;
    ArrayList actionList = new ArrayList();

    public MessageHelper(String chameleondburi) {
        this.chameleondburi = chameleondburi;
        this.chameleonDbApi = new ChameleonDbApi(chameleondburi);
    }

    public HashMap add(ApiConfig apicfg ,String entryId, String isFolder, String parentId, String type, String read) throws IOException {
        // The constructor always sets this field, so this branch, repeated in every method, only
        // runs if code in the package has set it to null; the new client then uses
        // apicfg.chameleonDB rather than the URI given at construction.
        if (chameleonDbApi == null) {
            chameleonDbApi = new ChameleonDbApi(apicfg.chameleonDB);
        }

        MessageSchema ms = new MessageSchema(apicfg.userid);
        // isFolder and read become true only for "true" in any letter case; any other text,
        // including null, gives false.
        String payload = ms.getPutEntryStringAsJSon(entryId, parentId, Boolean.parseBoolean(isFolder), Integer.parseInt(type), Boolean.parseBoolean(read));
        return chameleonDbApi.entryAdd(apicfg, payload);
    }

    public HashMap remove(ApiConfig apicfg , String key) throws IOException {
        if (chameleonDbApi == null) {
            chameleonDbApi = new ChameleonDbApi(apicfg.chameleonDB);
        }
        String userId = apicfg.userid;

        MessageSchema ms = new MessageSchema(userId);
        String payload = ms.getDeleteEntryStringAsJSon(key);
        return chameleonDbApi.entryDelete(apicfg, payload);
    }

    public HashMap update(ApiConfig apicfg, String entryId, String isFolder, String parentId, String type, String read, String ccindex) throws IOException {
        if (chameleonDbApi == null) {
            chameleonDbApi = new ChameleonDbApi(apicfg.chameleonDB);
        }
        String userId = apicfg.userid;

        Integer concurrencyIndex = null;
        MessageSchema ms = new MessageSchema(userId);

        // a missing or malformed ccindex leaves the concurrency index unset
        try {
            concurrencyIndex = Integer.parseInt(ccindex);
        } catch (Exception e) {
        }

        HashMap infulencedAttributes = new HashMap();
        // Blank or null parentId and read are left out of the map, so only given attributes are
        // sent; e.g. parentId "  " and read "TRUE" yields a map holding just read=true.
        if (parentId != null && parentId.trim().length() > 0) {
            infulencedAttributes.put("parentId", parentId);
        }
        if (read != null && read.trim().length() > 0) {
            infulencedAttributes.put("read", Boolean.parseBoolean(read));
        }

        // type must parse as an int: "3" works, but "" or null throws NumberFormatException, which
        // is not caught here.
        String payload = ms.getUpdateEntryStringAsJSon(entryId, Boolean.parseBoolean(isFolder), Integer.parseInt(type), infulencedAttributes, concurrencyIndex);
        return chameleonDbApi.entryUpdate(apicfg, payload);
    }

    public HashMap deleteEntryAttributes(ApiConfig apicfg, String entryId, String isFolder, String parentId, String type, String read, String ccindex) throws IOException {
        if (chameleonDbApi == null) {
            chameleonDbApi = new ChameleonDbApi(apicfg.chameleonDB);
        }
        String userId = apicfg.userid;

        Integer concurrencyIndex = null;
        MessageSchema ms = new MessageSchema(userId);

        // a missing or malformed ccindex leaves the concurrency index unset
        try {
            concurrencyIndex = Integer.parseInt(ccindex);
        } catch (Exception e) {
        }

        // Unlike update, this collects only values, not attribute names: the parentId string, then
        // the parsed read boolean, with blank ones skipped.
        ArrayList infulencedAttributes = new ArrayList();
        if (parentId != null && parentId.trim().length() > 0) {
            infulencedAttributes.add(parentId);
        }
        if (read != null && read.trim().length() > 0) {
            infulencedAttributes.add(Boolean.parseBoolean(read));
        }

        String payload = ms.getDeleteEntryAttributesStringAsJSon(entryId, Boolean.parseBoolean(isFolder), Integer.parseInt(type), infulencedAttributes, concurrencyIndex);
        // There is no separate delete-attributes call; this payload goes through entryUpdate, the
        // same call update uses.
        return chameleonDbApi.entryUpdate(apicfg, payload);
    }

    public HashMap queryEntry(ApiConfig apicfg, String key) throws IOException {
        if (chameleonDbApi == null) {
            chameleonDbApi = new ChameleonDbApi(apicfg.chameleonDB);
        }
        String userId = apicfg.userid;

        MessageSchema ms = new MessageSchema(userId);
        String payload = ms.getGetEntryStringAsJSon(key);
        return chameleonDbApi.entryGetEntry(apicfg, payload);
    }

    /**
     * binarySavePath is forwarded untouched to entryQuery; calling with no paths passes an empty
     * array.
     */
    public HashMap queryList(ApiConfig apicfg, String... binarySavePath) throws IOException {
        if (chameleonDbApi == null) {
            chameleonDbApi = new ChameleonDbApi(apicfg.chameleonDB);
        }
        String userId = apicfg.userid;

        // Paging is fixed: at most 500 entries, ordered by key, descending, starting from entry 0,
        // so every call asks for the same window.
        int limit = 500;
        String orderBy = "key";
        boolean descendant = true;
        int lastEvaluatedEntryNumber = 0;

        MessageSchema ms = new MessageSchema(userId);
        String payload = ms.getQueryStringAsJSon(limit, orderBy, descendant, lastEvaluatedEntryNumber);
        return chameleonDbApi.entryQuery(apicfg, payload, binarySavePath);
    }

    public HashMap createEntrySchema(ApiConfig apicfg) throws IOException {
        if (chameleonDbApi == null) {
            chameleonDbApi = new ChameleonDbApi(apicfg.chameleonDB);
        }
        String userId = apicfg.userid;

        MessageSchema ms = new MessageSchema(userId);
        String payload = ms.getCreateEntrySchemaStringAsJSon();
        return chameleonDbApi.entryCreateSchema(apicfg, payload);
    }
}
