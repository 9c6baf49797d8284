/*
 * Shared Apache HttpClient download logic. downloadToStream runs a GET and copies the body into a
 * caller's stream while reporting progress to listeners, and writeToFile and readText build on it
 * to produce files and text. openUrlStream instead hands back the live response body. The
 * properties map tunes this behaviour: its keys can supply a ready HttpClient, a charset, a cookie
 * store and a redirect setting. Methods that cannot declare WebException rethrow it unchecked
 * through sneakyThrow.
 */
package the.cool.mobile.web.apache;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParamBean;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import the.cool.mobile.logging.LogHelper;
import the.cool.mobile.web.ProgressListener;
import the.cool.mobile.web.UrlChecker;
import the.cool.mobile.web.WebException;

/**
 * WebDownloader 구현 클래스의 공통 기능
 */
class AbstractApacheDownloader {
	/**
	 * Values are cast by key: key.http.client to HttpClient, key.charset to String,
	 * key.cookie.store to CookieStore, and key.handle.redirects to Boolean; a value of another
	 * type fails with ClassCastException.
	 */
	protected Properties properties = new Properties();
	protected List<ProgressListener> listeners = new ArrayList<ProgressListener>();
	
	/**
	 * Called after every buffer read with running totals, on the calling thread, so a slow
	 * listener slows the download.
	 */
	protected void notifyProgress(long totalSize, long downloadedSize) {
		for(ProgressListener listener : this.listeners) {
			listener.onProgress(totalSize, downloadedSize);
		}
	}

	/**
	 * Closes os in its finally block whether or not the download succeeds, so callers cannot write
	 * to that stream afterwards.
	 */
	protected void downloadToStream(String sURL, OutputStream os) throws WebException {
		LogHelper.verbose(String.format("Downloading...[%s]", sURL));
		
		boolean isValid = UrlChecker.isValidUrl(sURL);
		if(!isValid) {
			throw new WebException("URL is not valid.");
		}
		
		HttpClient httpClient;
		// When a client is supplied it is used as given, and key.charset is not applied to it.
		if(properties.containsKey("key.http.client")) {
			httpClient = (HttpClient)properties.get("key.http.client");
		} else {
			// http 헤더의 charset설정에 따라서 읽어오는 문자열의 캐릭터 셋이 결정된다
			if(properties.containsKey("key.charset")) { 
				HttpParams httpParams = new BasicHttpParams();
				HttpProtocolParamBean paramBean = new HttpProtocolParamBean(httpParams);
				String sCharset = (String)properties.get("key.charset");
				paramBean.setContentCharset(sCharset);
				LogHelper.debug("Charset:" + sCharset);
				httpClient = new DefaultHttpClient(httpParams);
			} else {
				httpClient = new DefaultHttpClient();
			}
		}
		
		HttpContext localContext = null;
		if(properties.containsKey("key.cookie.store")) {
			CookieStore cookieStore = (CookieStore)properties.get("key.cookie.store");
			
		    // Bind custom cookie store to the local context
		    localContext = new BasicHttpContext();
		    localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
			LogHelper.debug("CookieStore is set.");
		}
		
		HttpGet request = new HttpGet(sURL);
		if(properties.containsKey("key.handle.redirects")) {
			// 리디렉션 처리 여부 설정
			boolean bHandleRedirects = (Boolean)properties.get("key.handle.redirects");
			request.getParams().setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, bHandleRedirects);
		}
		
		setRequestHeaders(request, sURL);
		
		InputStream httpStream = null;
		BufferedInputStream bufferStream = null;
		try {
			// Without a cookie store, the request runs with the client's default context.
			HttpResponse httpResponse = localContext != null
					? httpClient.execute(request, localContext)
					: httpClient.execute(request);
			// An error status, such as 404 or 500, or a reply without a body fails the download, so
			// no error page is kept as its result.
			if(httpResponse.getStatusLine().getStatusCode() >= 400 || httpResponse.getEntity() == null) {
				throw new WebException(String.format("%s [%s]", httpResponse.getStatusLine(), sURL));
			}
			// getContentLength is negative when the server sends no length, and that value is
			// passed to listeners unchanged.
			long totalSize = httpResponse.getEntity().getContentLength();
			httpStream = httpResponse.getEntity().getContent();
			int readBytes = 0;
			long downloadedSize = 0;
			
			bufferStream = new BufferedInputStream(httpStream, 8192);
			byte[] data = new byte[8192];
			// Each read returns at most 8192 bytes, so a 20000-byte body gives at least three
			// progress calls, the last one with downloadedSize 20000.
			while ((readBytes = bufferStream.read(data, 0, data.length)) != -1) {
				os.write(data, 0, readBytes);
				downloadedSize += readBytes;
				
				notifyProgress(totalSize, downloadedSize);
			}
			LogHelper.verbose(String.format("Downloaded [%s]", sURL));
		} catch (ClientProtocolException e) {
			throw new WebException(e);
		} catch (IOException e) {
			throw new WebException(e);
		} catch (IllegalStateException e) {
			throw new WebException(e);
		} finally {
			// Streams close in order: os, then the buffered stream, then the raw entity stream; a
			// failed close is only logged, so the remaining closes still run.
			if(os != null) {
				try {
					os.close();
				} catch (IOException e) {
					LogHelper.error(e.getMessage());
				}
			}
			if(bufferStream != null) {
				try {
					bufferStream.close();
				} catch (IOException e) {
					LogHelper.error(e.getMessage());
				}
			}
			if(httpStream != null) {
				try {
					httpStream.close();
				} catch (IOException e) {
					LogHelper.error(e.getMessage());
				}
			}
		}
	}	

	/**
	 * Sets fixed browser-like User-Agent and Accept headers; an IllegalArgumentException from
	 * setHeader leaves as an undeclared WebException.
	 */
	protected void setRequestHeaders(HttpGet request, String url) {
		try {
			request.setHeader("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; ko-KR; rv:1.7.8) Gecko/20050511 Firefox/1.0.4");
			request.setHeader("Accept", "text/xml,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
		} catch(IllegalArgumentException iae) {
			throw AbstractApacheDownloader.<RuntimeException>sneakyThrow(new WebException(iae));
		}
	}
	
	/**
	 * The file is created or truncated before the download starts, so a failed download can leave
	 * an empty or partial file behind; a path that cannot be opened is logged and becomes a
	 * WebException.
	 */
	protected void writeToFile(String sURL, String sFileName) throws WebException {
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(sFileName);
			downloadToStream(sURL, os);
			LogHelper.verbose(String.format("Saved to [%s]", sFileName));
		} catch (FileNotFoundException e) {
			LogHelper.error(String.format("Failed to download [%s] to [%s]", sURL, sFileName));
			throw new WebException(e);
		} finally {
			if(os != null) {
				try {
					os.close();
				} catch (IOException e) {
					LogHelper.error(e.getMessage());
				}
			}
		}
	}

	/**
	 * Ignores the properties map and always uses a new default client; the caller owns the
	 * returned entity stream and must close it.
	 */
	protected InputStream openUrlStream(String sURL) {
		LogHelper.debug("Opening stream..." + sURL);

		boolean isValid = UrlChecker.isValidUrl(sURL);
		if(!isValid) {
			throw AbstractApacheDownloader.<RuntimeException>sneakyThrow(new WebException("URL is not valid."));
		}

		HttpClient httpClient = new DefaultHttpClient();
		HttpGet request = new HttpGet(sURL);
		setRequestHeaders(request, sURL);
		try {
			HttpResponse res = httpClient.execute(request);
			// As in downloadToStream, an error status or a reply without a body is a failure.
			if(res.getStatusLine().getStatusCode() >= 400 || res.getEntity() == null) {
				throw AbstractApacheDownloader.<RuntimeException>sneakyThrow(new WebException(String.format("%s [%s]", res.getStatusLine(), sURL)));
			}
			return res.getEntity().getContent();
		} catch (ClientProtocolException e) {
			throw AbstractApacheDownloader.<RuntimeException>sneakyThrow(new WebException(e));
		} catch (IOException e) {
			throw AbstractApacheDownloader.<RuntimeException>sneakyThrow(new WebException(e));
		}
	}
	
	/**
	 * Buffers the whole body in memory, then decodes it with key.charset if that key is set,
	 * otherwise with the platform default charset through ByteArrayOutputStream.toString().
	 */
	protected String readText(String url) throws WebException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		downloadToStream(url, baos);
		if(properties.containsKey("key.charset")) {
			String charset = (String)properties.get("key.charset");
			try {
				return new String(baos.toByteArray(), charset);
			} catch (UnsupportedEncodingException e) {
				LogHelper.error(e.getMessage());
				throw new WebException(e);
			}
		} else {
			return baos.toString();
		}
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original throwable propagates unchanged;
		// the declared RuntimeException return type lets callers write throw sneakyThrow(...) so
		// the compiler sees the path end.
		throw (T) thrown;
	}
}
