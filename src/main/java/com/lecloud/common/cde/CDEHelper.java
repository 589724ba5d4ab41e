/*
 * Process-wide helper for the CDE engine. It maps a url to the engine's linkshell address and asks
 * that address for dispatch nodes on the player request queue. Results go through a NodeCallback
 * that receives this helper, and observers are kept in a copy-on-write list that getObserver hands
 * out live.
 */
package com.lecloud.common.cde;

import android.content.Context;

import com.android.volley.Request;
import com.braroto.sdk.play.node.NodeCallback;
import com.braroto.sdk.play.parse.NodeParser;
import com.lecloud.cde.CdeService;
import com.lecloud.common.base.net.BaseRequest;
import com.lecloud.common.base.net.VolleyExecutor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Asks the CDE engine started by LeCloud.init.
 */
public class CDEHelper {

    private static CDEHelper sInstance;

    /**
     * Copy-on-write, so an iteration over observers is unaffected by adds or removes made while it
     * runs.
     */
    private final List<CallBack> observers = new CopyOnWriteArrayList<CallBack>();

    /** CDE服务器时间(秒) */
    private long curtime;

    /** 调度结果的观察者 */
    public interface CallBack {

        void getUrlSuceeful(String url);

        void getUrlFailed(int code);
    }

    public static synchronized CDEHelper newInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CDEHelper();
        }
        return sInstance;
    }

    /**
     * 获取linkshell地址: the engine's address that answers for url; null when the engine is not
     * running.
     */
    public String getLinkShellUrl(String url) {
        return CdeService.linkShellUrl(url);
    }

    public List<CallBack> getObserver() {
        return observers;
    }

    public void setCurtime(long curtime) {
        this.curtime = curtime;
    }

    /**
     * 向CDE请求linkshell地址的调度节点，结果交给观察者
     */
    public void requestNode(Context context, String linkShellUrl) {
        // A GET parsed by NodeParser, so an empty or unparseable answer reaches NodeCallback's
        // success path as null.
        BaseRequest request = new BaseRequest.Builder().setMethod(Request.Method.GET).setUrl(linkShellUrl)
                .setDataParser(new NodeParser()).setCallback(new NodeCallback(context, this)).build();
        VolleyExecutor.getPlayerRequestInstance(context).submit(request);
    }
}
