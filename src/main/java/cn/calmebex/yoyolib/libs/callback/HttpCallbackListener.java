package cn.calmebex.yoyolib.libs.callback;

import com.vallaria.yoyodata.bean.response.Reply;
import com.vallaria.yoyonet.bean.info.ErrorInfo;

/**
 * Answer of a cloud call made for the host.
 */
public interface HttpCallbackListener<T> {
    void onEventActivitySuccess(Reply<T> reply);

    void onEventActivityFailure(Reply<ErrorInfo> reply);
}
