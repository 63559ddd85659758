/*
 * Maps each ChameleonDB operation to its action name and sends it through _common. _common packs
 * the session id and program key from ApiCookies, the config's chameleonDB uri and token, and the
 * params into a Chameleon request, then returns BaseApi's response map.
 */
package net.obmevia.aws.api;

import java.io.IOException;
import java.util.HashMap;

import net.obmevia.aws.api.entity.ApiCookies;

public class ChameleonDbApi extends BaseApi{
	private static final String TAG = "ChameleonDbApi";

	public ChameleonDbApi(String Url) {
		super(Url);
	}
	
	public HashMap entryGetEntry(ApiConfig apicfg, String params)throws IOException{
		return _common("messageservice", "ChameleonDB.GetEntry", apicfg, params, null);
		
	}
	public HashMap entryUpdate(ApiConfig apicfg, String params)throws IOException{
		
		return _common("messageservice", "ChameleonDB.UpdateEntry", apicfg, params, null);
		
	}
	public HashMap entryDelete(ApiConfig apicfg, String params)throws IOException{
		
		return _common("messageservice", "ChameleonDB.DeleteEntry", apicfg, params, null);
		
	}
	public HashMap entryAdd(ApiConfig apicfg, String params)throws IOException{
		
		return _common("messageservice", "ChameleonDB.PutEntry", apicfg, params, null);
		
	}
	
	//ChameleonDB.Query
	public HashMap entryQuery(ApiConfig apicfg, String params, String... binarySavePath)throws IOException{
		// Only this operation forwards caller-supplied binarySavePath values; the other methods
		// pass null.
		return _common("messageservice", "ChameleonDB.Query", apicfg, params, binarySavePath);
		
	}
	
	public HashMap entryCreateSchema(ApiConfig apicfg, String params)throws IOException{
		
		return _common("messageservice", "ChameleonDB.CreateEntrySchema", apicfg, params,null);
		
	}
	
	/**
	 * The Chameleon's service name is always the literal "messageservice". ApiCookies.sid and
	 * progKey are read at call time, so their current values go into every request.
	 */
	private HashMap _common( String serviceName,String actionName, ApiConfig apicfg, String params, String... binarySavePath )throws IOException{
		Chameleon chameleon = new Chameleon(ApiCookies.sid,
				   apicfg.chameleonDB ,
				   actionName,
				   "messageservice",
				   apicfg.token,
				   params ,
				   ApiCookies.progKey);
			return super.getChameleonDbResponse( chameleon, true, binarySavePath );
	}
}
