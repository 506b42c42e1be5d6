/*
 * Supplies launcher tiles to the DataManageService base class. initDataList starts an asynchronous
 * request to GET_LAUNCHER_DATA and returns the base list right away; the real tiles arrive later
 * through onDataInited. A successful response is parsed into Info items, each carrying a launch
 * Intent, and the raw JSON is stored in preferences under KEY_DATA. An HTTP failure, an
 * unsuccessful response or a parse error falls back to parsing that stored JSON. When nothing is
 * stored, onDataInited(null) is called instead.
 */
package com.lorvirel.edu.lexue.frontend.service;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.syvovio.data.service.aidl.Info;
import com.syvovio.minihomedataclient.ChLogger;
import com.syvovio.minihomedataclient.DataManageService;
import com.lorvirel.edu.lexue.frontend.util.GlobalMethod;
import com.lorvirel.edu.lexue.frontend.util.Param;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LauncherDataService extends DataManageService {

    private static final String TAG = LauncherDataService.class
            .getSimpleName() + " ::: ";
    private List<Info> mList;
    /**
     * Preference key that holds the last response that parsed completely.
     */
    private final String KEY_DATA = "KEY_DATA";

    @Override
    public void onCreate() {
        ChLogger.print(true, TAG + "LauncherDataService START!");
        super.onCreate();
    }

    /**
     * 开始获取更新DataList
     * */
    @Override
    protected ArrayList<Info> initDataList() {
        // getData returns before the response arrives, so the list returned here is not the
        // fetched data.
        getData();
        return super.initDataList();
    }

    private void getData() {
        RequestParams getDataParams = new RequestParams();
        GlobalMethod.loadData(Param.Url.GET_LAUNCHER_DATA, getDataParams,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception,
                                          String message) {
                        LogUtils.i(TAG + "GET_LAUNCHER_DATA...onFailure..."
                                + exception.getExceptionCode() + ":" + message);
                        getHistory();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        String resultString = response.result;
                        LogUtils.i(TAG
                                + "GET_LAUNCHER_DATA...resultString=="
                                + resultString);
                        if (GlobalMethod.isSucceedForHttpResponse(resultString)) {
                            parseJson(resultString);
                        } else {
                            getHistory();
                        }
                    }
                });

    }

    /**
     * Expects an "info" array. Each element has an "args" object with title, description, imageUrl
     * and link_type, plus width, height, mediaProperty and prior at the element's top level. Any
     * missing or mistyped key throws, and the whole batch falls back to history rather than
     * delivering a partial list.
     */
    private void parseJson(String resultString) {
        try {
            JSONObject JsonOb = new JSONObject(resultString);
            JSONArray ja = JsonOb.getJSONArray("info");
            Info datainfo;
            Intent intent;
            // A local list, so the mList field is never filled by this method.
            ArrayList<Info> mList = new ArrayList<Info>();
            for (int i = 0; i < ja.length(); i++) {
                JSONObject job = ja.getJSONObject(i);
                JSONObject jsonob = job.getJSONObject("args");
                datainfo = new Info(jsonob.getString("title"),
                        jsonob.getString("description"),
                        jsonob.getString("imageUrl"),
                        jsonob.getString("link_type"));
                datainfo.setImageSize(job.getInt("width"), job.getInt("height"));
                intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String mediaProperty = job.getString("mediaProperty");
                // There are three app cases. If the target is this app itself, it uses the given
                // action and marks the list UI as "history". If it is another installed app, it
                // uses that package's launch intent. If it is not installed, it opens this app's
                // main action with the appid.
                if ("app".equalsIgnoreCase(mediaProperty)) {
                    boolean isInstalled = GlobalMethod.isInstalledApp(this,
                            job.getString("apkpkgname"));
                    if (isInstalled) {
                        if (job.getString("apkpkgname").equals(
                                "com.lorvirel.edu.lexue.frontend")) { // 乐学内部跳转直接使用项目action
                            intent.setAction(job.getString("action"));
                            intent.putExtra("commonPackageListUI", "history");
                        } else { // 外部apk直接使用启动
                            PackageManager pm = getPackageManager();
                            // This replaces the intent built above, so the new-task flag added
                            // there is not carried over.
                            intent = pm.getLaunchIntentForPackage(job
                                    .getString("apkpkgname"));
                        }
                    } else {
                        intent.setAction("com.lorvirel.edu.lexue.frontend.action.MAIN");
                        intent.putExtra("appid", job.getString("appid"));
                    }
                } else if ("topic".equalsIgnoreCase(mediaProperty)
                        || "zone".equalsIgnoreCase(mediaProperty)) {
                    intent.putExtra("pid", job.getString("pid"));
                    intent.setAction(job.getString("action"));
                    intent.putExtra("bgPoster", job.getString("bgPoster"));
                    intent.putExtra("mediaProperty", mediaProperty);
                } else {
                    intent.putExtra("pid", job.getString("pid"));
                    intent.setAction(job.getString("action"));
                }
                datainfo.setIntent(intent);
                // Priority items are inserted at the front, so later ones go ahead of earlier
                // ones. For example, A (prior 1), B (0), C (1) gives [C, A, B].
                if (job.getString("prior").equals("1")) {
                    mList.add(0, datainfo);
                } else {
                    mList.add(datainfo);
                }
            }
            // Listeners are notified before the save. When the input came from history, the same
            // string is stored again.
            onDataInited(mList);
			
			// The string is only saved after every element has parsed, so a broken response never
			// replaces a good stored one.
			GlobalMethod.savePreference(getApplicationContext(), KEY_DATA,
                    resultString);
			
        } catch (Exception e) {
            e.printStackTrace();
            // 请求出错获取历史数据
            getHistory();
        }
    }

    private void getHistory() {
        // 获取历史数据保存到内存中
    	String history_resultString;
    	history_resultString = GlobalMethod.getPreferences(getApplicationContext(), KEY_DATA); 
       	// An empty stored value means no earlier good response, and listeners receive null instead
       	// of a list.
       	if(!history_resultString.isEmpty()){ 
       		parseJson(history_resultString);
       	} else {  
       		onDataInited(null);
       	}
	}

}
