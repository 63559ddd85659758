/*
 * Builds JSON request strings for create, query, update, attribute-delete, delete and get
 * operations on one per-user message schema, and the string that creates the schema itself. The
 * constructor fixes the alias name from a user id. Each request method puts SCHEMA_NAME and that
 * alias into a new HashMap and serializes it with Gson. Methods that take entry details build a
 * Message and send either the whole object or only its key.
 */
package net.obmevia.aws.api.entity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageSchema {

	public static final String SCHEMA_NAME		= "message_center";
	public static final String KEY_NAME			= "key";
	public static final String SCHEMA_PATTERN	= "message_to_${userId}_notify"; 
	private static final String USER_ID		= "${userId}"; 
	private	String schema						= null;
	
	public MessageSchema(String userId){
		// For userId "u42" the alias becomes "message_to_u42_notify"; a null userId makes
		// String.replace throw a NullPointerException.
		this.schema = SCHEMA_PATTERN.replace(USER_ID, userId);
	}
	
	public String getSchema(){
		return this.schema;
	}
	
	/**
	 * Returns the Message's own toString form rather than a Gson rendering, so the format is
	 * whatever Message produces.
	 */
	public String getJSonMessage(String entryId, String parentId, boolean isFolder, int type, boolean read){
		Message msg = new Message(entryId, parentId, isFolder, type, read);
		return msg.toString();
	}
	
	
	
	//Create
	public String getPutEntryStringAsJSon(String entryId, String parentId, boolean isFolder, int type, boolean read){
		Message msg = new Message(entryId, parentId, isFolder, type, read);
		HashMap<String,Object> values = new HashMap<String,Object>();
		values.put("SchemaName", SCHEMA_NAME);
		values.put("AliasSchemaName", this.getSchema());
		values.put("Entry", msg);
		
		Gson json = new Gson();
		// The Message goes under Entry and is serialized as a nested object. Key order in the
		// output follows HashMap iteration, not the order of the put calls.
		return json.toJson(values);
	}
	
	//Query
	public String getQueryStringAsJSon(int limit, String orderBy, boolean descendant, Integer lastEvaluatedEntryNumber){
		
		HashMap<String,Object> values = new HashMap<String,Object>();
		values.put("SchemaName", SCHEMA_NAME);
		values.put("AliasSchemaName", this.getSchema());
		values.put("Limit", limit);
		values.put("OrderBy", orderBy);
		values.put("Descendant", descendant);
		// A null lastEvaluatedEntryNumber is sent as 0, so this key is always present.
		if(lastEvaluatedEntryNumber != null)
			values.put("LastEvaluatedEntryNumber", lastEvaluatedEntryNumber);
		else
			values.put("LastEvaluatedEntryNumber", 0);
		
		Gson json = new Gson();
		return json.toJson(values);
	}
	
	//Update
	public String getUpdateEntryStringAsJSon(String entryId, boolean isFolder, int type, 
			HashMap infulencedAttributes, Integer concurrencyIndex){
		
		// Only msg.getKey() is sent below; the null parentId and false read only satisfy the
		// Message constructor.
		Message msg = new Message(entryId, null, isFolder, type, false);
		HashMap<String,Object> values = new HashMap<String,Object>();
		values.put("SchemaName", SCHEMA_NAME);
		values.put("AliasSchemaName", this.getSchema());
		values.put("EntryKey", msg.getKey());  
		values.put("InfulencedAttributes", infulencedAttributes);
		// ConcurrencyIndex is left out when null, unlike LastEvaluatedEntryNumber in the query,
		// which falls back to 0.
		if (concurrencyIndex != null)
			values.put("ConcurrencyIndex", concurrencyIndex);
		
		Gson json = new Gson();
		return json.toJson(values);	
	}
	
	//DeleteAttributes
	public String getDeleteEntryAttributesStringAsJSon(String entryId, boolean isFolder, int type, 
			ArrayList infulencedAttributes, Integer concurrencyIndex){
		
		Message msg = new Message(entryId, null, isFolder, type, false);
		HashMap<String,Object> values = new HashMap<String,Object>();
		values.put("SchemaName", SCHEMA_NAME);
		values.put("AliasSchemaName", this.getSchema());
		values.put("EntryKey", msg.getKey());  
		values.put("InfulencedAttributes", infulencedAttributes);
		if (concurrencyIndex != null)
			values.put("ConcurrencyIndex", concurrencyIndex);
		
		Gson json = new Gson();
		return json.toJson(values);	
	}
	
	//Delete
	public String getDeleteEntryStringAsJSon(String key){
		
		HashMap<String,Object> values = new HashMap<String,Object>();
		values.put("SchemaName", SCHEMA_NAME);
		values.put("AliasSchemaName", this.getSchema());
		values.put("EntryKey", key);  
		
		Gson json = new Gson();
		return json.toJson(values);	
	}	
	
	//Get
	public String getGetEntryStringAsJSon(String key){
		
		HashMap<String,Object> values = new HashMap<String,Object>();
		values.put("SchemaName", SCHEMA_NAME);
		values.put("AliasSchemaName", this.getSchema());
		values.put("EntryKey", key);  
		
		Gson json = new Gson();
		return json.toJson(values);	
	}
	
	/**
	 * Uses EntryKeyName in place of AliasSchemaName, so this string does not depend on the user id
	 * given to the constructor.
	 */
	public String getCreateEntrySchemaStringAsJSon(){
		HashMap<String,Object> values = new HashMap<String,Object>();
		values.put("SchemaName", SCHEMA_NAME);
		values.put("EntryKeyName", KEY_NAME);
		Gson json = new Gson();
		return json.toJson(values);
	}
	
}
