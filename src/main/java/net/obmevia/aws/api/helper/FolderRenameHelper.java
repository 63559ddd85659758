package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.RenameRequest;

import org.xml.sax.SAXException;

/**
 * Renames one folder to newName.
 */
public class FolderRenameHelper extends BaseHelper {
	private String id;
	private boolean isEncrypted;
	private boolean isGroupAware;
	private String newName;
	private boolean isAutoRename;

	public FolderRenameHelper(String id, boolean isEncrypted, boolean isGroupAware, String newName, boolean isAutoRename){
		this.id = id;
		this.isEncrypted = isEncrypted;
		this.isGroupAware = isGroupAware;
		this.newName = newName;
		this.isAutoRename = isAutoRename;
	}

	protected ApiResponse doApi(ApiConfig apicfg) throws MalformedURLException, ProtocolException, IOException, SAXException {
		RenameRequest request = new RenameRequest(apicfg.userid, apicfg.token, id, isEncrypted, newName, isGroupAware, isAutoRename);
		InfoRelayApi ir = new InfoRelayApi(apicfg.infoRelay, "https://gateway.example/api/");
		return ir.folderRename(request);
	}
}
