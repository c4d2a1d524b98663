/*
 * Streams a response body into the file fileName under the directory filePath and returns that
 * File as the parsed result. A missing directory is created, and an older file with the same name
 * is replaced. On error or cancel, the same path is deleted before ResultListener decides, by its
 * flags, whether to post the event.
 */
package com.evrovan.callback;

import okhttp3.Call;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileCallback extends ResultListener {

	@Override
	public Object parseResponse(Response response, Call call) throws Exception {
		return parseFile(response, call);
	}

	public File parseFile(Response response, Call call) throws Exception {
		return saveFile(response, call);
	}


	public String filePath;
	public String fileName;


	public FileCallback(String filePath, String fileName) {
		this.filePath = filePath;
		this.fileName = fileName;
	}

	public File saveFile(Response response, Call call) throws IOException {
		InputStream is = null;
		byte[] buf = new byte[2048];
		int len = 0;
		FileOutputStream fos = null;
		try {
			is = response.body().byteStream();

			File file = new File(filePath);
			if (!file.exists()) file.mkdirs();
			file = new File(file, fileName);
			if (file.exists()) file.delete();
			fos = new FileOutputStream(file);
			// Copies in chunks of up to 2048 bytes until read returns -1 at the end of the stream.
			while ((len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
			}
			fos.flush();
			return file;
		} finally {
			// Closing runs even when the copy throws. Close failures are ignored, so they cannot
			// hide the original exception or the returned file.
			try {
				response.body().close();
				if (is != null) is.close();
			} catch (IOException e) {
			}
			try {
				if (fos != null) fos.close();
			} catch (IOException e) {

			}

		}
	}


	/**
	 * 文件请求失败后需要做的工作
	 *
	 * @param e
	 */
	@Override
	public void onError(Exception e,int id) {
		deleteFile();
		super.onError(e,id);
	}

	/**
	 * 文件请求取消后需要做的工作
	 */
	@Override
	public void onCancel(int id) {
		deleteFile();
		super.onCancel(id);
	}

	/**
	 * 删除文件，响应失败和响应取消后都需要删除已存在的文件
	 */
	private void deleteFile() {
		File file = new File(filePath, fileName);
		if (file.exists()) file.delete();
	}
}
