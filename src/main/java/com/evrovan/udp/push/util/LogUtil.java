/*
 * Builds short text for exceptions and level tags, and appends timestamped lines to two text files
 * in the app's files directory, a general log and an upload log. Each append first empties its
 * file once it exceeds 1 MiB, then opens it in append mode and writes one UTF-8 "time,message"
 * line ended by CRLF. Every file method returns quietly on a null context and prints, rather than
 * rethrows, any exception. readUploadLog reads back the head of the upload file.
 */
package com.evrovan.udp.push.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * LogUtil formats log messages and writes them to files in the app's files directory.
 */
public class LogUtil {
	
	/**
	 * Joins the message with at most five stack frames of the exception and at most five of its
	 * cause, with no separators between frames; a null exception gives a fixed notice string.
	 */
	public static String formatException(Throwable e){
		String exceptionInfo = "";
		if(e == null){
			exceptionInfo += "Sorry,Exception==null,no Info was Catched!!";
			return exceptionInfo;
		}
		exceptionInfo += "ExceptionMessage:" + e.getMessage();
		StackTraceElement[] traceElements = e.getStackTrace();
		if(traceElements!=null){
			exceptionInfo += "--ExceptionTrace:";
			int index = 0;
			for(StackTraceElement traceElement:traceElements){
				exceptionInfo += traceElement.toString();
				// The count is taken after each append, so exactly the first five frames are kept.
				if(++index==5){
					break;
				}
			}
		}
		if(e.getCause()!=null){
			traceElements = e.getCause().getStackTrace();
			if(traceElements!=null){
				// Only the cause's frames are added, not its message.
				exceptionInfo += "--ExceptionCause:";
				int index = 0;
				for(StackTraceElement traceElement:traceElements){
					exceptionInfo += traceElement.toString();
					if(++index==5){
						break;
					}
				}
			}
		}
		return exceptionInfo;
	}
	
	/**
	 * Levels 0, 1 and 2 map to high_, middle_ and low_, and any other level adds no prefix; e.g.
	 * (1, "x") gives "middle_x" and (7, null) gives "".
	 */
	public static String prefixWithLevel(int level,String info){
		String prefixedInfo = "";
		switch(level){
		case 0:
			prefixedInfo+="high_";
			break;
		case 1:
			prefixedInfo+="middle_";
			break;
		case 2:
			prefixedInfo+="low_";
			break;
		}
		if(info!=null){
			prefixedInfo+=info;
		}
		return prefixedInfo;
	}
	
	/**
	 * Method logToFile passes the message to logMessage and appends it to the
	 * log file.
	 * 
	 * @param context
	 *            , used to reach the log file
	 * @param info
	 *            , the message needed to be logged
	 */
	public static void logToFile(Context context, String info) {
		logMessage(info);
		appendFileLog(context, info);
	}

	/**
	 * Method logDebug currently does nothing.
	 */
	public static void logDebug(String TAG, String info) {
	}

	/**
	 * Method logMessage currently does nothing.
	 */
	public static void logMessage(String info) {
	}
	
	/**
	 * 把log信息记录到文本文件中
	 */
	@SuppressWarnings("deprecation")
	public static void appendFileLog(Context context,String info){
		if (context == null) {
			return;
		}
		try {
			File file = new File(context.getFilesDir(),"file_log.txt");
			//文件超过1M，则重新覆盖写
			if (file.exists() && file.length() > 1048576L) {
				clearFileLog(context);
			}
			// MODE_APPEND keeps earlier lines; the stream is opened and closed on each call.
			FileOutputStream outStream = context.openFileOutput("file_log.txt", Context.MODE_APPEND);
			if (outStream == null) {
				return;
			}
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outStream,"UTF-8"));
			// TimeUtil.getCurrentTime supplies the text before the comma.
			String dateStr = TimeUtil.getCurrentTime();
			writer.write(dateStr+","+info+"\r\n");
			writer.flush();
			writer.close();
			outStream.close();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("deprecation")
	public static void clearFileLog(Context context){
		if (context == null) {
			return;
		}
		try {
			// MODE_PRIVATE opens without appending, which truncates the file to zero length;
			// writing the empty string adds nothing.
			FileOutputStream outStream = context.openFileOutput("file_log.txt", Context.MODE_PRIVATE);
			if (outStream == null) {
				return;
			}
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outStream,"UTF-8"));
			writer.write("");
			writer.flush();
			writer.close();
			outStream.close();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Always returns null; no path is computed.
	 */
	public static String getLogFilePath(Context context){
		return null;
	}


	/**
	 * 把log信息记录到文本文件中
	 */
	@SuppressWarnings("deprecation")
	public static void appendUploadLog(Context context,String info){
		if (context == null) {
			return;
		}
		try {
			// Same rotation and line format as appendFileLog, but for file_upload.txt, the file
			// readUploadLog reads back.
			File file = new File(context.getFilesDir(), "file_upload.txt");
			// 文件超过1M, 则重新覆盖写
			if (file.exists() && file.length() > 1048576L) {
				clearUploadLog(context);
			}
			FileOutputStream outStream = context.openFileOutput("file_upload.txt", 
					Context.MODE_APPEND);
			if (outStream == null) {
				return;
			}
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outStream,"UTF-8"));
			String dateStr = TimeUtil.getCurrentTime();
			writer.write(dateStr+","+info+"\r\n");
			writer.flush();
			writer.close();
			outStream.close();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("deprecation")
	public static void clearUploadLog(Context context){
		if (context == null) {
			return;
		}
		try {
			FileOutputStream outStream = context.openFileOutput("file_upload.txt", 
					Context.MODE_PRIVATE);
			if (outStream == null) {
				return;
			}
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outStream,"UTF-8"));
			writer.write("");
			writer.flush();
			writer.close();
			outStream.close();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static List<String> readUploadLog(Context context){
		List<String> list = new ArrayList<String>();
		if (context == null) {
			return list;
		}
		try {
			File file = new File(context.getFilesDir(), "file_upload.txt");
			if(file.exists()) {
				// openFileInput reads from the same files directory checked above.
				FileInputStream instream = context.openFileInput("file_upload.txt");
				if (instream == null) {
					return list;
				}
				BufferedReader reader = new BufferedReader(new InputStreamReader(instream, "UTF-8"));
				
				// reads at most 5 lines, stopping at the first empty one
				String dataString = null;
				// readLine runs before the size test, so once five lines are held one more line is
				// read and dropped; a null at end of file also ends the loop, since
				// TextUtils.isEmpty treats null as empty.
				while(!TextUtils.isEmpty((dataString = reader.readLine())) && list.size() != 5) {
					list.add(dataString);
				}
				
				reader.close();
				instream.close();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		// Never null: a null context or missing file gives an empty list, and a read failure
		// returns whatever lines were collected.
		return list;
	}

}
