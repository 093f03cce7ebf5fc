package cn.calmebex.yoyolib.libs.callback;

import cn.calmebex.yoyolib.libs.bean.response.MatchingReply;
import com.vallaria.yoyodata.bean.response.Reply;

/**
 * The host's listener for recognition results, the engines' start and the activation state.
 */
public interface IYoYoAiListener {
    void onEventAIMatching(Reply<MatchingReply> reply);

    void onEventInit(Reply<?> reply);

    void onEventActive(Reply<?> reply);
}
