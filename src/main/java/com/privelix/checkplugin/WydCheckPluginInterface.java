/*
 * Checks whether any process named in a caller-supplied list is running and reports the results
 * back to native code. checkStart posts to the main thread and replaces list_plugin with the names
 * from the JSON "data" array. _start then runs "ps", takes the last space-separated token of each
 * row after the header as a process name, and calls back "checkStart" once for each running
 * process that matches a listed name, ignoring case. getRunningProcess reports the whole parsed
 * list in one "getRunningProcess" callback. Callbacks are posted to the GL thread and passed to
 * callbackByMethodName with m_cppObjectAddr.
 */
package com.privelix.checkplugin;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wyd.adapter.WydExtenderBase;

public class WydCheckPluginInterface extends WydExtenderBase {
	
	/**
	 * 存储需要检测的插件名
	 */
	ArrayList<String> list_plugin = new ArrayList<String>();

	public WydCheckPluginInterface(long cpp_addr) {
		super(cpp_addr);
	}

	@Override
	public String getVersion() {
		return "1.0.0";
	}

	public void initSDK(String arg0) {

	}
	
	/**
	 * 传入需要检测的插件列表，并开始检测
	 * 格式：
	 * {
	 * 	"data":
 	 *		[{  
 	 *    		"name":"com.example.pluginpack"    
 	 *		}]
	 * }
	 * @param arg0
	 */
	public void checkStart(String arg0) {
		
		runOnMainThread(new MyThreadRunnable(arg0) {
			
			@Override
			public void run() {

				// An empty message skips parsing, so _start then runs with whatever list the
				// previous call left.
				if (!TextUtils.isEmpty(message)) {

					JSONArray jsonArray = null;
					try {
						JSONObject jsonObj = new JSONObject(message);


						// 首先把之前保存的列表清空，然后重新将Json中的数据填入列表中

						list_plugin.clear();

						// Entries without a non-empty "name" are skipped. A non-object entry makes
						// getJSONObject throw, which ends the loop but keeps the names added
						// before it. For example, {"data":[{"name":"a"},{"x":1}]} leaves just "a".
						jsonArray = jsonObj.optJSONArray("data");
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								String sProcessName = jsonArray.getJSONObject(i)
										.optString("name");

								if (!TextUtils.isEmpty(sProcessName)) {
									list_plugin.add(sProcessName);
								}
							}
						}
					} catch (JSONException je) {
						je.printStackTrace();
					} catch (NumberFormatException ne) {
						ne.printStackTrace();
					}
				}

				// Runs on every call, even when parsing failed.
				_start();
			}
		});
	}
	
	public void getRunningProcess(String arg0)
	{
		runOnMainThread(new MyThreadRunnable(arg0) {
			
			@Override
			public void run() {

				// If getProcess throws, this empty list stays, so the callback still fires with
				// "[]".
				ArrayList<String> list_process = new ArrayList<String>();
				
				try {				
					list_process = getProcess();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				} catch (InterruptedException inpute){
					inpute.printStackTrace();
				} catch (NullPointerException nulle) {
					nulle.printStackTrace();
				}
				
				JSONArray jArray = new JSONArray();				
						
				try {
					for(String sTempProcess : list_process)
					{
						JSONObject jsonObj = new JSONObject();
						
						jsonObj.put("ProcessName", sTempProcess);
						
						jArray.put(jsonObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// The result looks like [{"ProcessName":"/init"}, ...], with one object per ps row
				// after the header.
				callback("getRunningProcess", jArray.toString());
				
			}
		});
	}
	
	protected void _start() {

		try {
			/**
			 * 插件列表不为空时才开始检测
			 */

			if (list_plugin.size() > 0) {
				// Nothing is run or reported while the plugin list is empty.
				ArrayList<String> list_process = getProcess();

				checkResembleProcess(list_process);
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (InterruptedException inpute) {
			inpute.printStackTrace();
		} catch (NullPointerException nulle) {
			nulle.printStackTrace();
		}
	}
	
	/**
	 * 获取当前运行的进程名
	 * 
	 * @return ArrayList<进程名>
	 * @throws IOException
	 * @throws InterruptedException
	 */
	protected ArrayList<String> getProcess() throws IOException,
			InterruptedException {

		// Runs ps and reads all of its output into memory in 1024-byte chunks before waiting for
		// it, then decodes the bytes with the platform default charset.
		Process p = Runtime.getRuntime().exec("ps");

		// 将进程输出读成字符串
		InputStream is = p.getInputStream();
		byte[] buffer = new byte[1024];
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		for (int n; (n = is.read(buffer)) > 0;) {
			bout.write(buffer, 0, n);
		}
		// The output is read to its end first, so ps never blocks on a full pipe.
		p.waitFor();
		p.destroy();
		String processInfo = new String(bout.toByteArray());

		ArrayList<String> list_process = new ArrayList<String>();

		// 按行将字符串分割，取得进程名
		// 原始输出数据，每个数据之间以空格分隔~
		// USER PID PPID VSIZE RSS WCHAN PC NAME
		// root 1 0 408 300 c00d4b28 00034dc0 S /init
																	
		String[] sArray = processInfo.split("\n");
		 // 由于最上面一行是表头，我们不应该获取到数据，所以从第二行开始读取
		for (int i = 1; i < sArray.length; i++) {
			// For example, "root 1 0 408 300 c00d4b28 00034dc0 S /init" splits into nine tokens
			// and the last one, "/init", becomes the name. Repeated spaces produce empty tokens
			// between columns but do not change the last token.
			String[] nameArray = sArray[i].split(" ");
			// 由于进程名位于每行字符串的最后一个，所以这里我们应该取最后一个的值，作为进程名
			String sTempProcess = nameArray[nameArray.length - 1];
			list_process.add(sTempProcess);
		}

		return list_process;
	}
	
	protected void checkResembleProcess(ArrayList<String> list_process) {

		// Each running process is compared with each listed name. The break stops after the first
		// match, so one process gives at most one callback even if the list holds its name twice,
		// while two running processes with the same name give two callbacks.
		for (String sRunningProcess : list_process) {
			for (String sName : list_plugin) {
				if (sName.equalsIgnoreCase(sRunningProcess)) {

					JSONObject jsonObj = new JSONObject();
					try {
						jsonObj.put("pluginName", sRunningProcess);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					callback("checkStart", jsonObj.toString());
					break;
				}
			}
		}
	}
	
	private void callback(final String sFunctionName,
			final String sReturnMessage) {
		// The function name and message travel in MyThreadRunnable's fields so that they are read
		// on the GL thread.
		runOnGLThread(new MyThreadRunnable(sFunctionName, sReturnMessage) {
			@Override
			public void run() {
				callbackByMethodName(m_cppObjectAddr, functionName, message);
			}
		});
	}
	
	/**
	 * Static holder for the strings a runnable needs. The one-argument constructor leaves
	 * functionName empty.
	 */
	public static abstract class MyThreadRunnable implements Runnable {

		String functionName = "";
		String message = "";

		public MyThreadRunnable(String message) {
			this.message = message;
		}

		public MyThreadRunnable(String functionName, String message) {
			this.message = message;
			this.functionName = functionName;
		}
	}

}
