/*
 * Uploads one file to a server URL on a background thread and hands the uploaded file's URL to a
 * listener. The source is either a given File or, when text content is supplied, a text file
 * written into the app's files directory first. Either one is sent as the multipart part "file".
 * Progress percentages are published as bytes are written, and onPostExecute reads data.fileUrl
 * from the response JSON.
 */
package com.developer.odoc.easyphotopicker;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.developer.odoc.R;
import com.google.firebase.perf.network.FirebasePerfHttpClient;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import life.odoc.logger.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class FileUpload extends AsyncTask<String, String, String>{
	

	public static final String NO_RESPONSE = "error_in_response";
	String TAG = getClass().getName();

	String pMsg;
	long totalSize = 0;
	Context context;
	File file;
	OnFileUploadListener listener;
	String contentFile;
	String serverURL = null;



	/**
	 * Uploads an existing file; contentFile stays null, which selects the file branch in
	 * uploadFile.
	 */
	public FileUpload(Context context, File file, String serverURL, OnFileUploadListener listener) {
		this.context = context;
		this.listener = listener;
		this.file = file;
		pMsg = context.getString(R.string.msg_please_wait);
		contentFile = null;
		this.serverURL = serverURL;
	}

	/**
	 * Uploads text, which is written to a new file when the upload runs.
	 */
	public FileUpload(Context context, String serverURL, OnFileUploadListener listener, String contentFile) {
		this.context = context;
		this.listener = listener;
		this.file = null;
		pMsg = context.getString(R.string.msg_please_wait);
		this.contentFile = contentFile;
		this.serverURL = serverURL;

	}

	@Override
	protected String doInBackground(String... args) {
		// An exception escaping uploadFile leaves the result null, which onPostExecute ignores, so
		// the listener is not called.
		String result = null;
		try {
			result = uploadFile();
		}
		catch (Exception e) {
			Log.error(TAG,"Exception", e);
		}
		return result;
	}



	@SuppressWarnings("deprecation")
	private String uploadFile() {
		String responseString = null;

		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(serverURL);

		try {

			AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
					new AndroidMultiPartEntity.ProgressListener() {
						@Override
						public void transferred(long num) {
							// totalSize is set below before the request runs, so it holds the full
							// body length once bytes are written. Example: 512 of 2048 bytes gives
							// 25.
							int progress = (int) (((float) num / (float) totalSize) * 100);
							publishProgress(String.valueOf(progress));
						}
					});
			if (contentFile == null)
				entity.addPart("file", new FileBody(file));
			else {
				File saveFile = null;
				try {
					// The file name is the current epoch time in whole seconds with .txt appended.
					String fileName = "/" + Long.toString(System.currentTimeMillis() / 1000) + ".txt";
					saveFile = new File(context.getFilesDir(), fileName);
					if (!saveFile.exists()) {
						saveFile.getParentFile().mkdirs();
					}
					FileWriter writer = new FileWriter(saveFile);
					try {
						writer.append(contentFile);
						writer.flush();
					} finally {
						writer.close();
					}
				} catch (IOException e) {
						e.toString();
					Log.error(TAG,"Exception", e);
					// A write failure is rethrown to the outer catch, so no request is sent.
					throw e;
				}

				entity.addPart("file", new FileBody(saveFile));
			}

			totalSize = entity.getContentLength();
			httppost.setEntity(entity);

			HttpResponse response = FirebasePerfHttpClient.execute(httpclient, httppost);
			HttpEntity r_entity = response.getEntity();

			int statusCode = response.getStatusLine().getStatusCode();
			// Only status 200 keeps the body. Other codes and IO errors become text that is not
			// JSON, so onPostExecute reports them through onFailedToFileUploadListener.
			if (statusCode == 200) {
				responseString = EntityUtils.toString(r_entity);
			} else {
				responseString = "Error occurred! Http Status Code: "
						+ statusCode;
			}

		} catch (IOException e) {
			responseString = e.toString();
			Log.error(TAG,"Exception", e);
		} finally {
			// The connection manager is shut down on every path, including after an IO failure.
			httpclient.getConnectionManager().shutdown();
		}

		return responseString;

	}
	
	@Override
	protected void onPostExecute(String result) {
		// The context must be an Activity because of this cast, and nothing is delivered once that
		// activity is destroyed.
		if( ( (Activity) context ).isDestroyed() ) {
			return;
		}
		if(result == null){
			return;
		}
		// A null result or the NO_RESPONSE text gives no callback at all. Any other text either
		// yields data.fileUrl or reports the server error message.
		if (!result.trim().equalsIgnoreCase(NO_RESPONSE)) {

			try {
				JSONObject resultJSON = new JSONObject(result);

				JSONObject jdata = resultJSON.getJSONObject("data");

				String url = jdata.getString("fileUrl");
				listener.onSucceedToFileUploadListener(url);
			} catch (Exception e) {
				e.printStackTrace();
				Log.error(TAG,"Exception", e);
				listener.onFailedToFileUploadListener(context.getString(R.string.msg_server_error));
			}
		}
	}

	public interface OnFileUploadListener {
		void onSucceedToFileUploadListener(String profilePic);
		void onFailedToFileUploadListener(String message);
	}
	
}
