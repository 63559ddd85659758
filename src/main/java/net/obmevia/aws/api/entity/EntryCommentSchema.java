/*
 * Builds the JSON request bodies for storing, querying, updating and deleting comments on one
 * entry in a schema-based store. The constructor fills the alias pattern once with an entry id, a
 * folder flag and an owner id. Each builder then pairs the fixed SCHEMA_NAME with that alias and
 * serializes a HashMap through Gson, so key order in the JSON follows hash order, not insertion
 * order.
 */
package net.obmevia.aws.api.entity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class EntryCommentSchema {

	private static final String ENTRY_ID = "${entryId}";
	private static final String IS_FOLDER = "${isFolder}";
	private static final String OWNER_ID = "${ownerId}";

	public static final String SCHEMA_NAME = "comment_of_collaboration_entry";
	/**
	 * For entry 42, folder true and owner u7, the alias becomes
	 * cmt_by_42_type_1_for_u7_collaboration.
	 */
	public static final String SCHEMA_PATTERN = "cmt_by_${entryId}_type_${isFolder}_for_${ownerId}_collaboration";
	
	/**
	 * A date-time format that gives 17 digits, from the year down to milliseconds.
	 */
	public static final String KEY_PATTERN = "yyyyMMddHHmmssSSS";
	public static final String KEY_NAME = "datetime";
	
	private String schema = null;
	
	/**
	 * Each replace substitutes every occurrence of its placeholder, and a null argument makes
	 * String.replace throw NullPointerException. The folder flag is inserted exactly as given.
	 */
	public EntryCommentSchema(String entryid, String isfolder, String ownerId) {
		this.schema = SCHEMA_PATTERN;
		
		this.schema = this.schema.replace(ENTRY_ID, entryid);
		this.schema = this.schema.replace(IS_FOLDER, isfolder);
		this.schema = this.schema.replace(OWNER_ID, ownerId);
	}
	
	/**
	 * Same as the string form, but true becomes 1 and false becomes 0 in the type segment.
	 */
	public EntryCommentSchema(String entryid, boolean isfolder, String ownerId) {
		this.schema = SCHEMA_PATTERN;
		
		this.schema = this.schema.replace(ENTRY_ID, entryid);
		this.schema = this.schema.replace(IS_FOLDER, isfolder ? "1" : "0");
		this.schema = this.schema.replace(OWNER_ID, ownerId);
	}
	
	public String getSchema() {
		return this.schema;
	}
	
	public String getPutEntryStringAsJSon(String datetime, String msg, String owner){
		Comment entry = new Comment(datetime, msg, owner);
		
		HashMap map = new HashMap();
		map.put("SchemaName", SCHEMA_NAME);
		map.put("AliasSchemaName", getSchema());
		map.put("Entry", entry);
		
		Gson gson = new Gson();
		
		return gson.toJson(map);
	}
	
	/**
	 * A null lastEvaluatedEntryNumber is sent as 0, so that key is always present.
	 */
	public String getQueryStringAsJSon(int limits, String orderBy, boolean descendant, Integer lastEvaluatedEntryNumber){
		HashMap map = new HashMap();
		map.put("SchemaName", SCHEMA_NAME);
		map.put("AliasSchemaName", getSchema());
	
		map.put("Limit", limits);
		map.put("OrderBy", orderBy);
		map.put("Descendant", descendant);
		
		if(lastEvaluatedEntryNumber != null){
			map.put("LastEvaluatedEntryNumber", lastEvaluatedEntryNumber);
		} else {
			map.put("LastEvaluatedEntryNumber", 0);
		}
		
		Gson gson = new Gson();
		
		return gson.toJson(map);
	}
	
	/**
	 * infulencedAttributes <key, value>
	 */
	public String getUpdateEntryStringAsJSon(String key, HashMap infulencedAttributes, Integer concurrencyIndex){
		
		HashMap map = new HashMap();
		map.put("SchemaName", SCHEMA_NAME);
		map.put("AliasSchemaName", getSchema());
		map.put("EntryKey", key);
		map.put("InfulencedAttributes", infulencedAttributes);
		map.put("Action", "UPDATE");
		
		if(concurrencyIndex != null){
			map.put("ConcurrencyIndex", concurrencyIndex);
		}
		
		Gson gson = new Gson();
		
		return gson.toJson(map);
	}
	
	/**
	 * infulencedAttributes <attribute>
	 */
	public String getDeleteEntryAttributesStringAsJSon(String key, ArrayList infulencedAttributes, Integer concurrencyIndex){

		HashMap map = new HashMap();
		map.put("SchemaName", SCHEMA_NAME);
		map.put("AliasSchemaName", getSchema());
		map.put("EntryKey", key);
		map.put("InfulencedAttributes", infulencedAttributes);
		map.put("Action", "DELETE");
		
		if(concurrencyIndex != null){
			map.put("ConcurrencyIndex", concurrencyIndex);
		}
		
		Gson gson = new Gson();
		
		return gson.toJson(map);
	}
	
	/**
	 * Produces exactly the same JSON as getGetEntryStringAsJSon for the same key; nothing in the
	 * body marks it as a delete.
	 */
	public String getDeleteEntryStringAsJSon(String key){
		HashMap map = new HashMap();
		map.put("SchemaName", SCHEMA_NAME);
		map.put("AliasSchemaName", getSchema());
		map.put("EntryKey", key);
		
		Gson gson = new Gson();
		
		return gson.toJson(map);
	}
	
	public String getGetEntryStringAsJSon(String key){
		HashMap map = new HashMap();
		map.put("SchemaName", SCHEMA_NAME);
		map.put("AliasSchemaName", getSchema());
		map.put("EntryKey", key);
		
		Gson gson = new Gson();
		
		return gson.toJson(map);
	}
	
	/**
	 * Unlike the other bodies, this one has no alias, only the schema name and the key attribute
	 * name datetime.
	 */
	public String getCreateEntrySchemaStringAsJSon() {
		HashMap map = new HashMap();
		map.put("SchemaName", SCHEMA_NAME);
		map.put("EntryKeyName", KEY_NAME);
		
		Gson gson = new Gson();
		
		return gson.toJson(map);
	}
}
