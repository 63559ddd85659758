/*
 * Builds JSON payloads for entries keyed by an entry id, a folder flag and an owner id, and sends
 * them through a ChameleonDbApi client to add, remove, update, strip attributes, fetch one, list,
 * or create a schema. Each public method takes the same path: make sure the client exists, wrap
 * the three identifiers in an EntryCommentSchema, have it render that operation's payload, and
 * return the client's HashMap result. One instance shares its client and timestamp formatter
 * across calls.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ChameleonDbApi;
import net.obmevia.aws.api.entity.EntryCommentSchema;

public class EntryCommonHelper {
	ArrayList actionList = new ArrayList();
	/**
	 * The pattern gives a 17-digit stamp from year down to millisecond with no separators; only
	 * add uses it, as the new entry's datetime.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
	String chameleondburi;
	ChameleonDbApi chameleonDbApi;
	
	public EntryCommonHelper(String chameleondburi) {
		this.chameleondburi = chameleondburi;		
		// The client is created here, so the null checks in each method matter only if this
		// package-visible field is cleared later. In that case they rebuild it from
		// apicfg.chameleonDB, not from the constructor's URI.
		this.chameleonDbApi = new ChameleonDbApi(chameleondburi);		
	}
	
	/**
	 * The author comes from apicfg.userid and the datetime is the current time, so callers supply
	 * only the message. By contrast, remove, update and queryEntry take their datetime from the
	 * caller.
	 */
	public HashMap add(ApiConfig apicfg, String ownerId, String entryId, String isFolder, String msg) throws IOException{
		if (chameleonDbApi == null)
			chameleonDbApi = new ChameleonDbApi(apicfg.chameleonDB);
		
		String author = apicfg.userid;
		
		EntryCommentSchema ecs = new EntryCommentSchema(entryId, isFolder, ownerId);
		String payload = ecs.getPutEntryStringAsJSon(sdf.format(new Date()), msg, author);
		return chameleonDbApi.entryAdd(apicfg, payload);
	}
	
	public HashMap remove(ApiConfig apicfg, String ownerId, String entryId, String isFolder, String datetime) throws IOException{
		if (chameleonDbApi == null)
			chameleonDbApi = new ChameleonDbApi(apicfg.chameleonDB);

		EntryCommentSchema ecs = new EntryCommentSchema(entryId, isFolder, ownerId);
		String payload = ecs.getDeleteEntryStringAsJSon(datetime);
		return chameleonDbApi.entryDelete(apicfg, payload);
	}
		
	public HashMap update(ApiConfig apicfg, String ownerId, String entryId, String isFolder, String datetime, String msg, String ccindex) throws IOException{
		if (chameleonDbApi == null)
			chameleonDbApi = new ChameleonDbApi(apicfg.chameleonDB);

		String author = apicfg.userid;
		
		Integer concurrencyIndex = null;
		EntryCommentSchema ecs = new EntryCommentSchema(entryId, isFolder, ownerId);
		
		// A null or non-numeric ccindex such as "abc" leaves concurrencyIndex null, and the update
		// is still sent; "7" becomes 7.
		try{
			concurrencyIndex = Integer.parseInt(ccindex);
		} catch(Exception e) {}
		
		// Only non-blank values get a key, so a message of "  " sends no "msg" attribute; if both
		// values are blank, the map is empty.
		HashMap infulencedAttributes = new HashMap();
		
		if (msg != null && msg.trim().length() > 0)
			infulencedAttributes.put("msg", msg);
		if (author != null && author.trim().length() > 0)
			infulencedAttributes.put("author", author);
		String payload = ecs.getUpdateEntryStringAsJSon(datetime, infulencedAttributes, concurrencyIndex);
		return chameleonDbApi.entryUpdate(apicfg, payload);
	}
	
	public HashMap deleteEntryAttributes(ApiConfig apicfg, String msg, String entryId, String isFolder, String ownerId, String datetime, String ccindex) throws IOException{
		if (chameleonDbApi == null)
			chameleonDbApi = new ChameleonDbApi(apicfg.chameleonDB);

		String author = apicfg.userid;
		
		Integer concurrencyIndex = null;
		EntryCommentSchema ecs = new EntryCommentSchema(entryId, isFolder, ownerId);
		
		try{
			concurrencyIndex = Integer.parseInt(ccindex);
		} catch(Exception e) {}
		
		// Unlike update, this collects the message and author values themselves into a list, each
		// only if non-blank, and the payload goes out through entryUpdate.
		ArrayList infulencedAttributes = new ArrayList();
		
		if (msg != null && msg.trim().length() > 0)
			infulencedAttributes.add(msg);
		if (author != null && author.trim().length() > 0)
			infulencedAttributes.add(author);
		String payload = ecs.getDeleteEntryAttributesStringAsJSon(datetime, infulencedAttributes, concurrencyIndex);
		return chameleonDbApi.entryUpdate(apicfg, payload);
	}
	
	
	public HashMap queryEntry(ApiConfig apicfg, String entryId, String isFolder, String ownerId, String datetime) throws IOException{
		if (chameleonDbApi == null)
			chameleonDbApi = new ChameleonDbApi(apicfg.chameleonDB);

		EntryCommentSchema ecs = new EntryCommentSchema(entryId, isFolder, ownerId);
		String payload = ecs.getGetEntryStringAsJSon(datetime);
		return chameleonDbApi.entryGetEntry(apicfg, payload);
	}
	
	public HashMap queryList(ApiConfig apicfg, String entryId, String isFolder, String ownerId, String... binarySavePath) throws IOException{
		if (chameleonDbApi == null)
			chameleonDbApi = new ChameleonDbApi(apicfg.chameleonDB);

		// Paging is fixed: one request for at most 500 entries, newest datetime first, starting at
		// entry 0. No further pages are requested here.
		int limit = 500;
		String orderBy = "datetime";
		boolean descendant = true;
		int lastEvaluatedEntryNumber = 0;
		
		EntryCommentSchema ecs = new EntryCommentSchema(entryId, isFolder, ownerId);
		String payload = ecs.getQueryStringAsJSon(limit, orderBy, descendant, lastEvaluatedEntryNumber);
		return chameleonDbApi.entryQuery(apicfg, payload, binarySavePath);
	}

	public HashMap createEntrySchema(ApiConfig apicfg, String entryId, String isFolder, String ownerId) throws IOException{
		if (chameleonDbApi == null)
			chameleonDbApi = new ChameleonDbApi(apicfg.chameleonDB);

		EntryCommentSchema ecs = new EntryCommentSchema(entryId, isFolder, ownerId);
		String payload = ecs.getCreateEntrySchemaStringAsJSon();
		return chameleonDbApi.entryCreateSchema(apicfg, payload);
	}
}
