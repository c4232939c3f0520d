/*
 * Sends HTTP requests for the current user's profile, tags and metadata, and turns each JSON reply
 * into a callback on the listener held by the base controller. Each public method picks a request
 * kind and a body, then returns true straight away. baseURL turns that kind into a path template,
 * and onComplete gets the reply along with the same kind. onComplete parses the body into a map
 * and checks success through ServerResponse. It then pulls out the user, the "tags" map, or the
 * "meta" map inside "user", depending on the kind. A missing or empty payload, a server error, or
 * an exception while handling becomes onFailure; failed requests arrive through onRequestFailed.
 */
package com.obvefen.core.identity;

import com.obvefen.api.ObveFenError;
import com.obvefen.api.identity.data.MMCUser;
import com.obvefen.api.identity.data.MMCUserUpdate;
import com.obvefen.core.controller.ControllerListener;
import com.obvefen.core.controller.ServerResponse;
import com.obvefen.core.controller.ServiceController;
import com.obvefen.core.identity.data.CoreMMCUser;
import com.obvefen.net.http.HttpResponse;
import com.obvefen.net.request.RequestConfig;
import com.obvefen.net.request.RequestKind;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MMCUserController extends ServiceController {

    private static final String TAG = "ObveFen.MMCUserCtrlr";

    public MMCUserController(final ControllerListener listener) {
        super(listener);
    }

    /**
     * Starts a GET of kind FETCH_USER with no body. The true return says nothing about the
     * outcome, which is reported by onComplete through onMMCUserFetched or onFailure.
     */
    public boolean fetchMMCUser() {
        getHttp(MMC_User_KINDS.FETCH_USER, null);
        return true;
    }

    /**
     * Sends userUpdate as the body of a PUT of kind UPDATE_USER; the reply is handed to
     * onMMCUserUpdated.
     */
    public boolean updateMMCUser(final MMCUserUpdate userUpdate) {
        putHttp(MMC_User_KINDS.UPDATE_USER, userUpdate);
        return true;
    }

    /**
     * GET with no body; the reply is read from the "tags" entry and handed to
     * onMMCUserTagsFetched.
     */
    public boolean fetchMMCUserTags() {
        getHttp(MMC_User_KINDS.FETCH_TAGS, null);
        return true;
    }

    /**
     * Both branches post with kind UPDATE_TAGS, so they share one URL and one reply path. A
     * positive ttl such as 3600 sends a body holding both tags and ttl. A ttl of 0 or below sends
     * a body that has no ttl field at all.
     */
    public boolean updateMMCUserTags(final List<String> tags, final long ttl) {
        if (ttl > 0) {
            postHttp(MMC_User_KINDS.UPDATE_TAGS, new UpdateUserTagsRequestWithTTL(
                tags,
                ttl
            ));
        }
        else {
            postHttp(MMC_User_KINDS.UPDATE_TAGS, new UpdateUserTagsRequest(tags));
        }
        return true;
    }

    public boolean fetchMMCUserMetadata() {
        getHttp(MMC_User_KINDS.FETCH_METADATA, null);
        return true;
    }

    /**
     * Wraps the map so the body nests as user then meta, the same shape that onComplete reads back
     * from the reply.
     */
    public boolean updateMMCUserMetadata(final Map<String, Object> metadata) {
        postHttp(MMC_User_KINDS.UPDATE_METADATA, new UpdateUserMetadataRequest(metadata));
        return true;
    }

    @Override
    public void onComplete(RequestKind requestKind, HttpResponse response, Throwable throwable, int code, Map<String, List<String>> headers) {
        // The listener is fetched through _managerListener and cast to FromMMCUserController. If
        // either the holder or its value is null, the reply is dropped without any callback.
        FromMMCUserController manager = null;
        if ( _managerListener != null && _managerListener.get() != null ) {
            manager = (FromMMCUserController) _managerListener.get();
        }

        if ( manager != null ) {
            try {
                // Gson parses the body into a generic Map and returns null for empty input, which
                // is reported as malformed JSON. Text that is not JSON throws and ends up in the
                // catch below.
                final Map<String, Object> map = _gson.fromJson(response.getBody(), Map.class);
                if ( map == null ) {
                    manager.onFailure(new ObveFenError(String.format(Locale.getDefault(), "Malformed Json returned: [%s]", response.getBody())));
                } else {
                    // Success is decided by ServerResponse. The error and errors maps it exposes
                    // are used only on the failure branch.
                    final ServerResponse serverResponse = new ServerResponse(map);
                    if (serverResponse.isSuccess()) {
                        // The kinds are compared by identity. A kind outside these six branches
                        // produces no callback.
                        if ( requestKind == MMC_User_KINDS.FETCH_USER ) {
                            // make removes the "user" entry from map and builds the user from it.
                            final MMCUserResult result = MMCUserResult.make(map);
                            if (result != null) {
                                manager.onMMCUserFetched(result.getUser());
                            } else {
                                manager.onFailure(new ObveFenError(String.format("Didn't get a Result: %s", response.getBody())));
                            }
                        }
                        else if ( requestKind == MMC_User_KINDS.UPDATE_USER ) {
                            final MMCUserResult result = MMCUserResult.make(map);
                            if (result != null) {
                                manager.onMMCUserUpdated(result.getUser());
                            } else {
                                manager.onFailure(new ObveFenError(String.format("Didn't get a Result: %s", response.getBody())));
                            }
                        }
                        else if ( requestKind == MMC_User_KINDS.FETCH_TAGS ) {
                            // remove takes "tags" out of the parsed map. An absent or empty tags
                            // object counts as failure, so a user with no tags gets onFailure
                            // rather than an empty map. A non-object "tags" value fails the cast
                            // and reaches the catch below.
                            final Map<String, Object> tags = (Map<String, Object>) map.remove("tags");
                            if ( tags != null && tags.size() != 0 ) {
                                manager.onMMCUserTagsFetched(tags);
                            } else {
                                manager.onFailure(new ObveFenError(String.format("Didn't get a Result: %s", response.getBody())));
                            }
                        }
                        else if ( requestKind == MMC_User_KINDS.UPDATE_TAGS ) {
                            // Same rule as the fetch branch: an absent or empty "tags" object in
                            // the reply to an update is reported as a failure.
                            final Map<String, Object> tags = (Map<String, Object>) map.remove("tags");
                            if ( tags != null && tags.size() != 0 ) {
                                manager.onMMCUserTagsUpdated(tags);
                            } else {
                                manager.onFailure(new ObveFenError(String.format("Didn't get a Result: %s", response.getBody())));
                            }
                        }
                        else if (requestKind == MMC_User_KINDS.FETCH_METADATA) {
                            // Metadata is read from "meta" inside "user". An empty or absent user
                            // or meta is reported as a failure.
                            final Map<String, Object> user = (Map<String, Object>) map.remove("user");
                            if (user != null && user.size() != 0) {
                                final Map<String, Object> meta = (Map<String, Object>) user.remove("meta");
                                if (meta != null && meta.size() != 0) {
                                    manager.onMMCUserMetadataFetched(meta);
                                } else {
                                    manager.onFailure(new ObveFenError(String.format("Didn't get a Result: %s", response.getBody())));
                                }
                            } else {
                                manager.onFailure(new ObveFenError(String.format("Didn't get a Result: %s", response.getBody())));
                            }
                        }
                        else if (requestKind == MMC_User_KINDS.UPDATE_METADATA) {
                            // Follows the same user then meta path as FETCH_METADATA. An empty
                            // meta map in the reply becomes onFailure even when the update itself
                            // succeeded.
                            final Map<String, Object> user = (Map<String, Object>) map.remove("user");
                            if (user != null && user.size() != 0) {
                                final Map<String, Object> meta = (Map<String, Object>) user.remove("meta");
                                if (meta != null && meta.size() != 0) {
                                    manager.onMMCUserMetadataUpdated(meta);
                                } else {
                                    manager.onFailure(new ObveFenError(String.format("Didn't get a Result: %s", response.getBody())));
                                }
                            } else {
                                manager.onFailure(new ObveFenError(String.format("Didn't get a Result: %s", response.getBody())));
                            }
                        }
                    } else {
                        // The code and message come only from the errors map. The raw payload
                        // attached is errors when it is present, otherwise error.
                        final MMCUserErrors errors = new MMCUserErrors(serverResponse.error, serverResponse.errors);
                        manager.onFailure(new ObveFenError(ObveFenError.Type.ServerError,
                                                            errors.getCode(),
                                                            errors.getMessage(),
                                                            errors.getRaw()
                        ));
                    }
                }
            }
            catch(final Exception e) {
                // Any exception here, such as a cast failing on an unexpected JSON shape, becomes
                // one generic error and the original exception is not passed on. An exception
                // thrown by a success callback also lands here, so onFailure can follow that
                // callback.
                manager.onFailure(new ObveFenError("MMC User Response Failed"));
            }
        }
    }

    @Override
    public void onRequestFailed(ObveFenError error, Object userData) {
        // Forwards the error unchanged when a listener is present; userData is not used.
        FromMMCUserController manager = null;
        if ( _managerListener != null && _managerListener.get() != null ) {
            manager = (FromMMCUserController) _managerListener.get();
        }
        if ( manager != null ) {
            manager.onFailure(error);
        }
    }

    @Override
    public void baseURL(RequestConfig config) {
        // Fetching the user adds the user_profile query flag, while updating uses the same path
        // without it. The tags kinds share one path and the metadata kinds another, so only the
        // HTTP verb chosen by the public method tells a read from a write. A kind not listed
        // leaves the config's url untouched.
        if (config.getKind().equals(MMC_User_KINDS.FETCH_USER)) {
            config.setUrl(":host/api/v1/apps/:appid/me?user[user_profile]=true");
        } else if (config.getKind().equals(MMC_User_KINDS.UPDATE_USER)) {
            config.setUrl(":host/api/v1/apps/:appid/me");
        }
        else if ( config.getKind().equals(MMC_User_KINDS.FETCH_TAGS) || config.getKind().equals(MMC_User_KINDS.UPDATE_TAGS) ) {
            config.setUrl(":host/api/v1/apps/:appid/tags");
        }
        else if ( config.getKind().equals(MMC_User_KINDS.FETCH_METADATA) || config.getKind().equals(MMC_User_KINDS.UPDATE_METADATA)) {
            config.setUrl(":host/api/v1/apps/:appid/data");
        }
    }

    /**
     * Success callbacks, one for each request kind. onComplete and onRequestFailed send failures
     * to onFailure on the same listener.
     */
    public interface FromMMCUserController extends ControllerListener {
        void onMMCUserFetched(final MMCUser user);
        void onMMCUserUpdated(final MMCUser user);
        void onMMCUserTagsFetched(final Map<String, Object> tags);
        void onMMCUserTagsUpdated(final Map<String, Object> tags);
        void onMMCUserMetadataFetched(final Map<String, Object> meta);
        void onMMCUserMetadataUpdated(final Map<String, Object> meta);
    }

    /**
     * Passed to the base controller as the RequestKind of each request. onComplete compares these
     * values by identity and baseURL compares them with equals.
     */
    public enum MMC_User_KINDS implements RequestKind {
        FETCH_USER,
        UPDATE_USER,
        FETCH_TAGS,
        UPDATE_TAGS,
        FETCH_METADATA,
        UPDATE_METADATA
    }

    /**
     * Wraps the error and errors maps from a failed ServerResponse into the code, message and raw
     * payload that ObveFenError takes.
     */
    static class MMCUserErrors {
        private final Map<String, Object> error;
        private final Map<String, Object> errors;

        public MMCUserErrors(final Map<String, Object> error, final Map<String, Object> errors) {
            super();
            this.error = error;
            this.errors = errors;
        }

        public String getCode() {
            final String code;

            // A "code" value that is not a String throws ClassCastException here. A missing code,
            // or a null errors map, yields "Unknown code".
            if ( this.errors != null && this.errors.get("code") != null ) {
                code = (String) this.errors.get("code");
            }
            else {
                code = "Unknown code";
            }

            return code;
        }

        /**
         * Only the first key present is checked, in this order: message, then user.base, then
         * verification.code. If "user" is present but has no "base", verification is never looked
         * at and the message stays "UNKNOWN issue".
         */
        public String getMessage() {
            String msg = "UNKNOWN issue";

            if ( this.errors != null ) {
                if ( this.errors.get("message") != null ) {
                    msg = (String)this.errors.get("message");
                }
                else if ( this.errors.get("user") != null ) {
                    if ( ((Map) errors.get("user")).get("base") != null ) {
                        msg = (String) ((Map) errors.get("user")).get("base");
                    }
                }
                else if ( this.errors.get("verification") != null ) {
                    if ( ((Map)this.errors.get("verification")).get("code") != null ) {
                        // The message is reset to empty so the list join starts clean; an empty
                        // list therefore gives "" rather than the default text.
                        msg = "";
                        final Object codeObj = ((Map) errors.get("verification")).get("code");

                        if ( codeObj instanceof String ) {
                            msg = (String) codeObj;
                        }
                        else if ( codeObj instanceof List ) {
                            for (final String codeElm : (List<String>) codeObj ) {
                                // A comma goes in only once msg is non-empty, so the list
                                // ["a","b"] gives "a, b".
                                msg += (msg.length() > 0 ? ", " : "") + codeElm;
                            }
                        }
                    }
                }
            }

            return msg;
        }

        /**
         * Prefers errors over error, so error is returned only when errors is null.
         */
        public Map<String, Object> getRaw() {
            final Map<String, Object> raw;

            if ( this.errors != null ) {
                raw = this.errors;
            }
            else {
                raw = this.error;
            }

            return raw;
        }
    }

    /**
     * Builds the user from the "user" entry of a reply map. The constructor removes that entry,
     * which changes the caller's map.
     */
    static class MMCUserResult {
        private MMCUser user;

        public MMCUserResult(final Map<String, Object> data) {
            super();
            this.user = CoreMMCUser.make((Map<String, Object>)data.remove("user"));
        }

        public MMCUser getUser() {
            return this.user;
        }

        /**
         * Returns null only when data is null; otherwise it always builds a result.
         */
        public static MMCUserResult make(final Map<String, Object> data) {
            MMCUserResult result = null;
            if ( data != null ) {
                result = new MMCUserResult(data);
            }
            return result;
        }
    }

    /**
     * Body of an UPDATE_TAGS post when ttl is not positive; it carries only the tags list.
     */
    class UpdateUserTagsRequest {
        private List<String> tags;

        UpdateUserTagsRequest(final List<String> tags) {
            this.tags = tags;
        }
    }

    /**
     * Body of an UPDATE_TAGS post when ttl is positive; it carries the ttl next to the tags.
     */
    class UpdateUserTagsRequestWithTTL {
        private long ttl;
        private List<String> tags;

        UpdateUserTagsRequestWithTTL(final List<String> tags, final long ttl) {
            this.tags = tags;
            this.ttl = ttl;
        }
    }

    /**
     * Nests the metadata as user.meta through the inner MetadataRequest.
     */
    class UpdateUserMetadataRequest {
        private MetadataRequest user;

        UpdateUserMetadataRequest(final Map<String, Object> metadata) {
            this.user = new MetadataRequest(metadata);
        }

        class MetadataRequest {
            private Map<String, Object> meta;

            MetadataRequest(final Map<String, Object> metadata) {
                this.meta = metadata;
            }
        }
    }

}
