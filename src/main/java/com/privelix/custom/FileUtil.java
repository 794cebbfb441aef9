/*
 * Keeps a list of JSON order strings in memory and mirrors it to the private file googleplay.bin
 * in the app's files directory, in the form {"list":[...]}. read loads the file into the list,
 * save(String) adds a string unless it is already present, and delete removes one; each change
 * rewrites the whole file. save(String), read, delete and deleteAll do nothing while the static
 * flag set by setCanUseSaveFile is false.
 */
package com.privelix.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileUtil {

	private final String TAG = "FileUtil";
	private final String FILENAME = "googleplay.bin";
	private Context context = null;

	/** key */
	public static final String KEY_PURCHASEDATA = "purchaseData";

	public static final String KEY_SIGNDATA = "signData";

	private ArrayList<String> orderList = null;

	/**
	 * The flag is static, so enabling it once applies to every FileUtil instance. It starts as
	 * false.
	 */
	private static boolean isUseSaveFile = false;

	public FileUtil(Context context) {
		this.context = context;
		orderList = new ArrayList<String>();
	}

	public static void setCanUseSaveFile(boolean bCan) {
		isUseSaveFile = bCan;
	}

	/** 获取order列表 */
	public ArrayList<String> getList() {
		// Returns the live list, so changes the caller makes are written out on the next save or
		// delete.
		return orderList;
	}

	/** 添加数据 */
	public void save(String json) {
		
		if(!isUseSaveFile || orderList == null){			
			
			return;
		}
		
		// json作为新的元素加入ArrayList中
		if(orderList != null){				

				// The duplicate check compares whole strings exactly, so the same order with keys
				// in a different order or different spacing counts as new.
				boolean isCanAddToList = true;
				for (String str : orderList) {
					if (str.equals(json)) {
						isCanAddToList = false;
						break;
					}
				}
				if (isCanAddToList) {
					orderList.add(json);
				}

				Log.i(TAG, "FileUtil save:" + json);

				// 将ArrayList中的Json数据写到/data/data/《PackageName》/files/
				write(orderList);	
			
		}
		
		
	}

	/**
	 * 将传入的列表写入文件
	 * 
	 * @param list
	 */
	public void save(ArrayList<String> list) {
		
		Log.i(TAG, "FileUtil save list");
		
		if(list == null){
			Log.i(TAG, "FileUtil save.list is null!");
		}else{			
			// Writes the given list without touching orderList and without checking the static
			// flag.
			write(list);
		}	
	}

	public void read() {

		if (!isUseSaveFile){
			return;
		}
		
		String sTotalBuffer = null;
		
		String filePath = context.getApplicationContext().getFilesDir()
				+ File.separator + FILENAME;
		File f = new File(filePath);

		if (f.exists()) {

			try {
			FileInputStream fin = context.openFileInput(FILENAME);

			// available() is taken as the file size, and a single read call fills the buffer.
			int length = fin.available();

			byte[] buffer = new byte[length];
			fin.read(buffer);

			fin.close();

				sTotalBuffer = EncodingUtils.getString(buffer, "UTF-8");

			} catch (Exception e) {
			e.printStackTrace();
		}
			
		}          

		
		// 将列表清空
		orderList.clear();
		
		// The list has already been cleared, even when the file is missing or unreadable, so
		// afterwards it holds only what was parsed. For example, a file containing
		// {"list":[{"a":1}]} leaves one entry, {"a":1}.
		if(!TextUtils.isEmpty(sTotalBuffer)){		
			
			// 解析存储在文件中的订单数据
			try {
				JSONObject jsonList = new JSONObject(sTotalBuffer);
				
				if(jsonList.has("list")){
					JSONArray jsonArray = jsonList.getJSONArray("list");
					
					for(int i = 0; i < jsonArray.length(); i++){
						JSONObject jsonObj = jsonArray.getJSONObject(i);
						
						// Each entry is re-serialized by JSONObject.toString. delete needs this
						// stored form to find a match.
						orderList.add(jsonObj.toString());
						
						Log.i(TAG, "FileUtil read:" + i + "," + jsonObj.toString());
					}
				}									
						
			} catch (JSONException e) {
				e.printStackTrace();
			}			                   
		}          

	}

	public boolean delete(String json) {

		if (!isUseSaveFile || orderList == null){			
			
			return false;
		}
		
		Log.i(TAG, "FileUtil delete:" + json);

		// remove uses equals and drops only the first equal entry. The return value tells whether
		// one was found.
		boolean isDelete = orderList.remove(json);

		Log.i(TAG, "FileUtil check start!");

		for (String str : orderList) {
			Log.i(TAG, "FileUtil check:" + str);
		}

		Log.i(TAG, "FileUtil check end!");

		// 删除后列表中为空时也依然要重写磁盘上的数据
		write(orderList);
		
		return isDelete;
	}
	
	public void deleteAll(){
		
		if (!isUseSaveFile) {
			return;
		}
		
		if(orderList != null){	
			orderList.clear();			
		}
		
		String filePath = context.getApplicationContext().getFilesDir()
				+ File.separator + FILENAME;
		File f = new File(filePath);

		if (f.exists()) {
			// deleteAll removes the file rather than writing an empty list, so a later read finds
			// no file and leaves the list empty.
			f.delete();
		}
		
	}

	private void write(ArrayList<String> list) {

		JSONObject jsonObj = new JSONObject();
		JSONArray jsonArray = new JSONArray();

		try {
			
			for (String str : list){				
				
				// Each element must parse as a JSON object. The first one that fails ends the loop
				// and "list" is never put, so {} is written and a later read yields an empty list.
				JSONObject jsonTemp = new JSONObject(str);
				
				jsonArray.put(jsonTemp);
			}
			
			jsonObj.put("list", jsonArray);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String jsonStr = jsonObj.toString();

		if (jsonStr.length() > 0) {

			try {
				
				// MODE_PRIVATE replaces the file's previous contents on each write.
				FileOutputStream fos = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);

				Log.i(TAG, jsonStr);
				
				fos.write(jsonStr.getBytes());
				
				//关闭文件流
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
}
