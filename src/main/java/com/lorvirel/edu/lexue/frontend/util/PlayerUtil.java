/*
 * Converts a Details media list into player entries and starts EduPlayerActivity on them at a
 * given index, with request code 100. Product, class and package data, when present, are added as
 * intent extras for the player, and a playVideo analytics event records the package name.
 */
package com.lorvirel.edu.lexue.frontend.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.lorvirel.edu.lexue.frontend.bean.ClassInfo;
import com.lorvirel.edu.lexue.frontend.bean.Details;
import com.lorvirel.edu.lexue.frontend.bean.Media;
import com.lorvirel.edu.lexue.frontend.bean.PackageInfo;
import com.lorvirel.edu.lexue.frontend.bean.Product;
import com.lorvirel.edu.tvplayer.EduPlayerActivity;
import com.lorvirel.edu.tvplayer.bean.MediaBean;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlayerUtil {

    /**
     * position is passed through as playIndex without a range check; details and its media list
     * must be non-null because size and the loop read them directly.
     */
    public static void playVideo(Activity context, Details details, ClassInfo mClassInfo, PackageInfo packageInfo, int position) {
        List<Media> list = details.getInfo();
        LogUtils.i("playVideo=" + list.size() + "   Pname:" + (details.getPackageInfo() != null ? details.getPackageInfo().getPname() : null));
        ArrayList<MediaBean> mv = new ArrayList<MediaBean>();
        mv.clear();
        for (Media m : list) {
            MediaBean media = new MediaBean();
            media.name = m.name;
            // Every entry is marked isBuy 0 and its numeric mid becomes a string id; entries keep
            // the order of the Details list, so position indexes into it.
            media.isBuy = "0";
            media.id = m.mid + "";
            media.playUrl = m.playURL;
            LogUtils.i("playUrl=" + media.playUrl);
            mv.add(media);
        }
        Intent intent = new Intent(context, EduPlayerActivity.class);
        intent.putParcelableArrayListExtra("playList", mv);
        intent.putExtra("playIndex", position);
        Product product = details.getPackageInfo();
        // History upload and the package extras are set only when Details carries a package;
        // clientCode here is the ott3 value, not the standard one used for ordering.
        if (product != null) {
            intent.putExtra("isUploadHistory", true);
            intent.putExtra("versions", 3);
            intent.putExtra(Param.Key.huanId, ConstantUtil.HUAN_ID);
            intent.putExtra(Param.Key.pid, product.getPid());
            intent.putExtra("pname", product.getPname());
            intent.putExtra(Param.Key.clientCode, Param.Value.clientCode_ott3);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("name", product.pname);
            MobclickAgent.onEvent(context, "playVideo", map);
        }
        if (mClassInfo != null) {
            intent.putExtra(Param.Key.classId, mClassInfo.getId());
            intent.putExtra("classNamess", mClassInfo.getName());
            String classKeyID=mClassInfo.getClasskeyid();
            // Falls back to keyid when classkeyid is null or empty.
            if (TextUtils.isEmpty(classKeyID)){
                classKeyID=mClassInfo.getKeyid();
            }
            intent.putExtra(Param.Key.classKeyId,classKeyID);
        }
        // Runs after the class block, so when both are given the package's class id, name and key
        // id replace the ones from mClassInfo, since putExtra overwrites extras with the same
        // name.
        if (packageInfo != null) {
            intent.putExtra(Param.Key.classId, packageInfo.getClass_id());
            intent.putExtra("classNamess", packageInfo.getClass_name());
            intent.putExtra(Param.Key.classKeyId, packageInfo.getClass_key_id());
        }
        // The result comes back to context's onActivityResult with request code 100.
        context.startActivityForResult(intent, 100);
    }

}
