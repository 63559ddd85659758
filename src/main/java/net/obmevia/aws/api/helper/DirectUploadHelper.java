package net.obmevia.aws.api.helper;

import android.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.WebRelayAPI;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.DirectUploadRequest;

import org.xml.sax.SAXException;

/**
 * Uploads one local file, under its own name, into the folder parentid.
 */
public class DirectUploadHelper extends BaseHelper {
	private String parentid;
	private File file;

	public DirectUploadHelper(String parentid, File file){
		this.parentid = parentid;
		this.file = file;
	}

	protected ApiResponse doApi(ApiConfig apicfg) throws MalformedURLException, ProtocolException, IOException, SAXException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		InputStream is = new FileInputStream(file);
		try {
			Utils.CopyStream(is, data);
		} finally {
			is.close();
		}
		DirectUploadRequest request = new DirectUploadRequest();
		request.setParentid(parentid);
		request.setFileName(file.getName());
		request.setData(data.toByteArray());
		WebRelayAPI wr = new WebRelayAPI(apicfg.webRelay, "https://gateway.example/api/");
		return wr.directDataUpload(request, apicfg);
	}
}
