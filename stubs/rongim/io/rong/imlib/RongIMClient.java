/*
 * Stand-in for the missing parts of Rong IM 2.x (io.rong, not served by any registry; the in-tree
 * parts are io.rong.imkit.contextholder and ListViewScrollListener): chat. The chat service is not
 * reachable from this host, so connecting fails with RC_NET_UNAVAILABLE, every request answers
 * that error, and no message or location share arrives.
 */
package io.rong.imlib;

import io.rong.imlib.location.RealTimeLocationConstant;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

public class RongIMClient {
    private static final RongIMClient INSTANCE = new RongIMClient();

    public enum ErrorCode {
        RC_NET_UNAVAILABLE,
        NOT_IN_DISCUSSION
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    /** The answer to connecting; onSuccess gets the signed-in user id. */
    @SuppressWarnings("rawtypes")
    public abstract static class ConnectCallback extends ResultCallback {
        public abstract void onTokenIncorrect();
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public interface RealTimeLocationListener {
        void onStatusChange(RealTimeLocationConstant.RealTimeLocationStatus status);

        void onReceiveLocation(double latitude, double longitude, String userId);

        void onParticipantsJoin(String userId);

        void onParticipantsQuit(String userId);

        void onError(RealTimeLocationConstant.RealTimeLocationErrorCode errorCode);
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public static void connect(String token, ConnectCallback callback) {
        if (callback != null) {
            callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
        }
    }

    /** Null: no user is connected. */
    public String getCurrentUserId() {
        return null;
    }

    public void getDiscussion(String discussionId, ResultCallback callback) {
        callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
    }

    public void getPublicServiceProfile(Conversation.PublicServiceType type, String id, ResultCallback callback) {
        callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, ResultCallback callback) {
        callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
    }

    public void joinGroup(String groupId, String groupName, OperationCallback callback) {
        callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
    }

    /** Without a connection there is no message store to insert into. */
    public Object insertMessage(Conversation.ConversationType type, String targetId, String senderUserId, MessageContent content) {
        return null;
    }

    public RealTimeLocationConstant.RealTimeLocationErrorCode getRealTimeLocation(Conversation.ConversationType type, String targetId) {
        return RealTimeLocationConstant.RealTimeLocationErrorCode.RC_REAL_TIME_LOCATION_NOT_INIT;
    }

    public RealTimeLocationConstant.RealTimeLocationStatus getRealTimeLocationCurrentState(Conversation.ConversationType type, String targetId) {
        return RealTimeLocationConstant.RealTimeLocationStatus.RC_REAL_TIME_LOCATION_STATUS_IDLE;
    }

    public void addRealTimeLocationListener(Conversation.ConversationType type, String targetId, RealTimeLocationListener listener) {
    }

    public void removeRealTimeLocationObserver(Conversation.ConversationType type, String targetId) {
    }

    public void quitRealTimeLocation(Conversation.ConversationType type, String targetId) {
    }
}
