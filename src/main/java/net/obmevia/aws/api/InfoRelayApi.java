package net.obmevia.aws.api;

import java.io.IOException;

import net.obmevia.aws.api.entity.CheckPasswordRequest;
import net.obmevia.aws.api.entity.CheckPasswordResponse;
import net.obmevia.aws.api.entity.ComparePasswordRequest;
import net.obmevia.aws.api.entity.ComparePasswordResponse;
import net.obmevia.aws.api.entity.FileMoveRequest;
import net.obmevia.aws.api.entity.FileMoveResponse;
import net.obmevia.aws.api.entity.FileRemoveRequest;
import net.obmevia.aws.api.entity.FileRemoveResponse;
import net.obmevia.aws.api.entity.FileRenameResponse;
import net.obmevia.aws.api.entity.FindPropfindRequest;
import net.obmevia.aws.api.entity.FindPropfindResponse;
import net.obmevia.aws.api.entity.FolderBrowseRequest;
import net.obmevia.aws.api.entity.FolderBrowseResponse;
import net.obmevia.aws.api.entity.FolderCreateRequest;
import net.obmevia.aws.api.entity.FolderCreateResponse;
import net.obmevia.aws.api.entity.FolderRemoveRequest;
import net.obmevia.aws.api.entity.FolderRemoveResponse;
import net.obmevia.aws.api.entity.FolderRenameResponse;
import net.obmevia.aws.api.entity.GetAclRequest;
import net.obmevia.aws.api.entity.GetAclResponse;
import net.obmevia.aws.api.entity.GetAdvancedSharecodeRequest;
import net.obmevia.aws.api.entity.GetAdvancedSharecodeResponse;
import net.obmevia.aws.api.entity.GetChangeSeqRequest;
import net.obmevia.aws.api.entity.GetChangeSeqResponse;
import net.obmevia.aws.api.entity.GetEntryInfoRequest;
import net.obmevia.aws.api.entity.GetEntryInfoResponse;
import net.obmevia.aws.api.entity.GetInfoBySharecodeRequest;
import net.obmevia.aws.api.entity.GetLatestChangeFilesRequest;
import net.obmevia.aws.api.entity.GetLatestChangeFilesResponse;
import net.obmevia.aws.api.entity.GetLatestUploadsResponse;
import net.obmevia.aws.api.entity.GetShareCodeRequest;
import net.obmevia.aws.api.entity.GetShareCodeResponse;
import net.obmevia.aws.api.entity.GetSharedEntriesRequest;
import net.obmevia.aws.api.entity.GetSharedEntriesResponse;
import net.obmevia.aws.api.entity.GetSharedFolderListRequest;
import net.obmevia.aws.api.entity.GetSharedFolderListResponse;
import net.obmevia.aws.api.entity.ListAclFromOthersRequest;
import net.obmevia.aws.api.entity.ListAclFromOthersResponse;
import net.obmevia.aws.api.entity.ListAclToOthersRequest;
import net.obmevia.aws.api.entity.ListSharingFromOthersRequest;
import net.obmevia.aws.api.entity.ListSharingFromOthersResponse;
import net.obmevia.aws.api.entity.ListSharingToOthersRequest;
import net.obmevia.aws.api.entity.RejectSharingRequest;
import net.obmevia.aws.api.entity.RejectSharingResponse;
import net.obmevia.aws.api.entity.RenameRequest;
import net.obmevia.aws.api.entity.SetAclRequest;
import net.obmevia.aws.api.entity.SetAclResponse;
import net.obmevia.aws.api.entity.SetAdvancedShareCodeRequest;
import net.obmevia.aws.api.entity.SetAdvancedShareCodeResponse;
import net.obmevia.aws.api.entity.SetMarkRequest;
import net.obmevia.aws.api.entity.SetMarkResponse;
import net.obmevia.aws.api.sax.BrowseFolder;
import net.obmevia.aws.api.sax.CheckPassword;
import net.obmevia.aws.api.sax.FindPropfind;
import net.obmevia.aws.api.sax.FolderCreate;
import net.obmevia.aws.api.sax.GetAcl;
import net.obmevia.aws.api.sax.GetAdvancedSharecode;
import net.obmevia.aws.api.sax.GetChangeSeq;
import net.obmevia.aws.api.sax.GetEntryInfo;
import net.obmevia.aws.api.sax.GetShareCode;
import net.obmevia.aws.api.sax.GetSharedEntries;
import net.obmevia.aws.api.sax.GetSharedFolderList;
import net.obmevia.aws.api.sax.LatestChangeFiles;
import net.obmevia.aws.api.sax.ListAclFromOthers;
import net.obmevia.aws.api.sax.ListSharingFromOthers;
import net.obmevia.aws.api.sax.RejectSharing;
import net.obmevia.aws.api.sax.SetAcl;
import net.obmevia.aws.api.sax.SetAdvancedShareCode;
import net.obmevia.aws.api.sax.StatusReply;

import org.xml.sax.SAXException;

/**
 * Calls on the user's info relay: browse, create, rename, move and remove entries, marks, share
 * codes and sharing. Each posts the request XML to its path.
 */
public class InfoRelayApi extends BaseApi {

	public InfoRelayApi(String Url, String proxy) {
		super(Url, proxy);
	}

	/**
	 * The raw reply is kept at xmlSavePath (when given) for OfflineApi.offlineFolderBrowse.
	 */
	public FolderBrowseResponse folderBrowse(FolderBrowseRequest request, String xmlSavePath)
			throws IOException, SAXException {
		return (FolderBrowseResponse) super.getResponse("/folder/browse", request.toXml(),
				new BrowseFolder(), xmlSavePath);
	}

	public FolderBrowseResponse encryptedFolderBrowse(FolderBrowseRequest request, String pwd)
			throws IOException, SAXException {
		request.setPassword(pwd);
		return (FolderBrowseResponse) super.getResponse("/folder/browse", request.toXml(),
				new BrowseFolder());
	}

	public FolderCreateResponse folderCreate(FolderCreateRequest request) throws IOException, SAXException {
		return (FolderCreateResponse) super.getResponse("/folder/create", request.toXml(), new FolderCreate());
	}

	public FolderRemoveResponse folderRemove(FolderRemoveRequest request) throws IOException, SAXException {
		return (FolderRemoveResponse) super.getResponse("/folder/remove", request.toXml(),
				new StatusReply<FolderRemoveResponse>(new FolderRemoveResponse()));
	}

	public FolderRenameResponse folderRename(RenameRequest request) throws IOException, SAXException {
		return (FolderRenameResponse) super.getResponse("/folder/rename", request.toXml(),
				new StatusReply<FolderRenameResponse>(new FolderRenameResponse()));
	}

	public GetChangeSeqResponse folderGetChangeSeq(GetChangeSeqRequest request) throws IOException, SAXException {
		return (GetChangeSeqResponse) super.getResponse("/folder/changeseq", request.toXml(), new GetChangeSeq());
	}

	public FileRemoveResponse fileRemove(FileRemoveRequest request) throws IOException, SAXException {
		return (FileRemoveResponse) super.getResponse("/file/remove", request.toXml(),
				new StatusReply<FileRemoveResponse>(new FileRemoveResponse()));
	}

	public FileMoveResponse fileMove(FileMoveRequest request) throws IOException, SAXException {
		return (FileMoveResponse) super.getResponse("/file/move", request.toXml(),
				new StatusReply<FileMoveResponse>(new FileMoveResponse()));
	}

	public FileRenameResponse fileRename(RenameRequest request) throws IOException, SAXException {
		return (FileRenameResponse) super.getResponse("/file/rename", request.toXml(),
				new StatusReply<FileRenameResponse>(new FileRenameResponse()));
	}

	/**
	 * The raw reply is kept at xmlSavePath (when given) for OfflineApi.getOfflineLatestChangeFiles.
	 */
	public GetLatestChangeFilesResponse getLatestChangeFiles(GetLatestChangeFilesRequest request,
			String xmlSavePath) throws IOException, SAXException {
		return (GetLatestChangeFilesResponse) super.getResponse("/file/latestchange", request.toXml(),
				new LatestChangeFiles(), xmlSavePath);
	}

	public GetLatestUploadsResponse getLatestUploads(GetLatestChangeFilesRequest request)
			throws IOException, SAXException {
		GetLatestUploadsResponse response = new GetLatestUploadsResponse();
		return (GetLatestUploadsResponse) super.getResponse("/file/latestupload", request.toXml(),
				new LatestChangeFiles(response, response.getLLastestUploadsList()));
	}

	public FindPropfindResponse findPropfind(FindPropfindRequest request) throws IOException, SAXException {
		return (FindPropfindResponse) super.getResponse("/entry/findpropfind", request.toXml(), new FindPropfind());
	}

	public SetMarkResponse setMark(SetMarkRequest request) throws IOException, SAXException {
		return (SetMarkResponse) super.getResponse("/entry/setmark", request.toXml(),
				new StatusReply<SetMarkResponse>(new SetMarkResponse()));
	}

	public GetEntryInfoResponse getEntryInfo(GetEntryInfoRequest request) throws IOException, SAXException {
		return (GetEntryInfoResponse) super.getResponse("/entry/info", request.toXml(), new GetEntryInfo());
	}

	public GetAdvancedSharecodeResponse getGetAdvancedSharecode(GetAdvancedSharecodeRequest request)
			throws IOException, SAXException {
		return (GetAdvancedSharecodeResponse) super.getResponse("/sharecode/get", request.toXml(),
				new GetAdvancedSharecode());
	}

	public SetAdvancedShareCodeResponse setAdvancedSharecode(SetAdvancedShareCodeRequest request)
			throws IOException, SAXException {
		return (SetAdvancedShareCodeResponse) super.getResponse("/sharecode/set", request.toXml(),
				new SetAdvancedShareCode());
	}

	public GetShareCodeResponse getShareCode(GetShareCodeRequest request) throws IOException, SAXException {
		return (GetShareCodeResponse) super.getResponse("/sharecode/uri", request.toXml(), new GetShareCode());
	}

	/**
	 * The reply describes the shared entry like getEntryInfo does.
	 */
	public GetEntryInfoResponse getGetInfoBySharecode(GetInfoBySharecodeRequest request)
			throws IOException, SAXException {
		return (GetEntryInfoResponse) super.getResponse("/sharecode/info", request.toXml(), new GetEntryInfo());
	}

	public GetSharedEntriesResponse getSharedEntries(GetSharedEntriesRequest request)
			throws IOException, SAXException {
		return (GetSharedEntriesResponse) super.getResponse("/sharing/entries", request.toXml(),
				new GetSharedEntries());
	}

	public GetSharedFolderListResponse getSharedFolderList(GetSharedFolderListRequest request)
			throws IOException, SAXException {
		return (GetSharedFolderListResponse) super.getResponse("/sharing/folderlist", request.toXml(),
				new GetSharedFolderList());
	}

	public ListSharingFromOthersResponse listSharingFromOthers(ListSharingFromOthersRequest request)
			throws IOException, SAXException {
		return (ListSharingFromOthersResponse) super.getResponse("/sharing/fromothers", request.toXml(),
				new ListSharingFromOthers());
	}

	public ListSharingFromOthersResponse listSharingToOthers(ListSharingToOthersRequest request)
			throws IOException, SAXException {
		return (ListSharingFromOthersResponse) super.getResponse("/sharing/toothers", request.toXml(),
				new ListSharingFromOthers());
	}

	public RejectSharingResponse rejectSharing(RejectSharingRequest request) throws IOException, SAXException {
		return (RejectSharingResponse) super.getResponse("/sharing/reject", request.toXml(), new RejectSharing());
	}

	public CheckPasswordResponse checkPassword(CheckPasswordRequest request) throws IOException, SAXException {
		return (CheckPasswordResponse) super.getResponse("/sharing/checkpassword", request.toXml(),
				new CheckPassword());
	}

	public ComparePasswordResponse comparePassword(ComparePasswordRequest request)
			throws IOException, SAXException {
		return (ComparePasswordResponse) super.getResponse("/sharing/comparepassword", request.toXml(),
				new StatusReply<ComparePasswordResponse>(new ComparePasswordResponse()));
	}

	public GetAclResponse getAcl(GetAclRequest request) throws IOException, SAXException {
		return (GetAclResponse) super.getResponse("/acl/get", request.toXml(), new GetAcl());
	}

	public SetAclResponse setAcl(SetAclRequest request) throws IOException, SAXException {
		return (SetAclResponse) super.getResponse("/acl/set", request.toXml(), new SetAcl());
	}

	public ListAclFromOthersResponse listAclFromOthers(ListAclFromOthersRequest request)
			throws IOException, SAXException {
		return (ListAclFromOthersResponse) super.getResponse("/acl/fromothers", request.toXml(),
				new ListAclFromOthers());
	}

	public ListAclFromOthersResponse listAclToOthers(ListAclToOthersRequest request)
			throws IOException, SAXException {
		return (ListAclFromOthersResponse) super.getResponse("/acl/toothers", request.toXml(),
				new ListAclFromOthers());
	}
}
