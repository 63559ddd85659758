/*
 * Multipart request body that reports upload progress and can abandon a transfer. writeTo sends
 * the parts only while AWSMemo marks an upload as running, and routes them through
 * OutputStreamMonitored. That stream counts the bytes written and calls reportProgress with a
 * percentage about every hundredth of the content length. When AWSMemo's current upload item no
 * longer has the idx given as upid, the stream is closed, -1 is reported and cancelUpload is
 * called. Both hooks do nothing in this class.
 */
package net.obmevia.aws.model.http;

import com.brireria.memo.AWSMemo;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import net.obmevia.aws.api.exception.HttpException;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class MultipartEntityMonitored extends MultipartEntity {
	static final boolean DEBUG = false;
	static final String TAG = "MultipartEntityMonitored";
	private OutputStreamMonitored m_outputstream = null;
	/**
	 * Parsed with Long.valueOf on every progress report and item check, so it must hold a decimal
	 * number; only the String constructor sets it.
	 */
	private String m_upid = null;

	public class OutputStreamMonitored extends FilterOutputStream {
		private long m_length = 0;
		private long m_bytes_transferred = 0;
		private long m_broadcast_count = 0;
		private long m_broadcast_trigger = 0;
		private OutputStream m_out = null;
		
		public OutputStreamMonitored(OutputStream out, long length) {
			super(out);
			m_out = out;
			m_length = length;
			// Report interval in bytes: a 250,000-byte body gives 2,500, so reports come about
			// once per percent.
			m_broadcast_trigger = Math.round(m_length / 100.0);
			// Reports the starting 0% before any byte is written.
			BroadcastPercentUploaded();
		}
		
		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			if(AWSMemo.uploadingItem != null && AWSMemo.uploadingItem.idx == Long.valueOf(m_upid)) {
		        m_out.write(b, off, len);  
		        m_bytes_transferred += len;
		        // The write that finds the counter at the trigger reports instead of adding its
		        // length, and the count then restarts from zero.
		        if(m_broadcast_count < m_broadcast_trigger) {
		        	m_broadcast_count += len;
		        }
		            
		        else {
		            MultipartEntityMonitored.this.reportProgress(Long.valueOf(m_upid), PercentUploaded());
		            m_broadcast_count = 0;
		        }
			} else {
				// the item is no longer the one being uploaded: stop writing and cancel
				if(m_out != null && m_outputstream != null) {
		            m_out.close();
		            m_out.flush();
		            m_out = null;
		            m_outputstream = null;
		            MultipartEntityMonitored.this.reportProgress(Long.valueOf(m_upid), -1);
		            try {
						cancelUpload();
					} catch (HttpException e) {}
				} 
			}
	    }  
	  
	    @Override
	    public void write(int b) throws IOException {  
	        m_out.write(b);  
	        m_bytes_transferred++;  
	          
	        if(m_broadcast_count < m_broadcast_trigger) {
	        	m_broadcast_count++;
	        }
	        else {
	            MultipartEntityMonitored.this.reportProgress(Long.valueOf(m_upid), PercentUploaded());
	            m_broadcast_count = 0;
	        }
	    }  
	    
	    private void BroadcastPercentUploaded() {
        	MultipartEntityMonitored.this.reportProgress(Long.valueOf(m_upid), PercentUploaded());
        	m_broadcast_count = 0;
	    }
	    
	    private int PercentUploaded() {
	    	// For example, 125,000 of 250,000 bytes gives 50.
	    	return (int) Math.round(100.0 * m_bytes_transferred / m_length);
	    }
	}
		
	public MultipartEntityMonitored(String upid) {  
		m_upid = upid;
	}  
	public MultipartEntityMonitored(final HttpMultipartMode mode) {  
		super(mode);  
	}  
	public MultipartEntityMonitored(HttpMultipartMode mode,  
			final String boundary, final Charset charset) {  
		super(mode, boundary, charset);  
	}
	
	  @Override  
	    public void writeTo(OutputStream outstream) throws IOException {
		  // Otherwise nothing is written and the wrapper is dropped, so the next call starts a
		  // fresh count.
		  if(AWSMemo.uploadingItem != null && AWSMemo.isUploading) {
			  // The wrapper is kept across calls on the same stream, so a repeated writeTo on it
			  // keeps adding to the same byte count. A new stream gets a new wrapper.
			  if(m_outputstream == null || m_outputstream.m_out != outstream)
				  m_outputstream = new OutputStreamMonitored(outstream, this.getContentLength());
			  super.writeTo(m_outputstream);  
		  } else m_outputstream = null;
	    }
	  
	  protected void reportProgress(final long upid, final int percentUploaded) {
	  }
	  protected void cancelUpload() throws HttpException {
	  }
}
