/*
 * Builds and sends HTTP requests for the community category, topic and message endpoints, and
 * turns the JSON replies into result objects for an IThreadCallback. Read calls send query
 * parameters with GET, create calls POST a JSON body, and edit, delete, flag and report calls PUT
 * a JSON body. Each request method wraps the caller's callback in a ZensanexResponseHandler and
 * passes that to a ZensanexJsonHttpResponseHandler subclass, whose onSuccess hands over a parsed
 * object, null, or a ZensanexErrors result. Several methods only fill in defaults and delegate,
 * such as getTopics to searchTopics, createMessage to replyMessage, and the topic flag setters to
 * markTopic. A separate helper shortens a URL through an external service and returns the plain
 * text reply.
 */
package me.zensanex.core.thread;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;

import me.zensanex.api.ZensanexJsonHttpResponseHandler;
import me.zensanex.api.ZensanexProductionApi;
import me.zensanex.api.community.ZensanexCommunityCategory;
import me.zensanex.api.community.ZensanexCommunityPostReplies;
import me.zensanex.api.community.ZensanexCommunityTopic;
import me.zensanex.api.gigya.ZensanexGigyaManager;
import me.zensanex.api.pagination.CategoryResponse;
import me.zensanex.api.pagination.MessageResponse;
import me.zensanex.api.pagination.TopicResponse;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponse;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.response.ZensanexUploadedImage;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Logger;
import me.zensanex.core.utils.Utils;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static entry points for the community category, topic and message endpoints. Each call wraps the
 * callback in a ZensanexResponseHandler and sends its request through the shared client. It returns
 * the RequestHandle, or null when no request body could be built.
 */
public class ZensanexThreadCommunity {

    private static final boolean DEBUG = false;
    /**
     * Log tag; in the shown code it is used only by the failure branch of getTinyUrl.
     */
    private static final String TAG = ZensanexThreadCommunity.class.getSimpleName();

    /**
     * Fetches categories for a hub and delivers the whole CategoryResponse, not a single item.
     * last and count are sent unchanged as query parameters.
     */
    public static RequestHandle getCategories(String hubId, String last, int count, IThreadCallback callback) {

        // Created before the handler and declared final so that the anonymous handler below can
        // capture it. Every request method in this class follows the same order.
        final ZensanexResponse response = new ZensanexResponseHandler(callback);

        // Only onSuccess is overridden here. How transport or HTTP errors reach the callback
        // depends on ZensanexJsonHttpResponseHandler.
        JsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response) {


            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {

                try {

                    // A NullPointerException while parsing is taken to mean the body holds an
                    // error payload. The same JSON is then read by ZensanexErrors.parseError and sent
                    // through onFail instead of onSuccess. Every handler in this class repeats
                    // this pattern.
                    response.onSuccess(new CategoryResponse(jsonObject));

                } catch (NullPointerException ex) {
                    // something wrong in response, probably error
                    ex.printStackTrace();
                    // parseError reads the same JSON object whose parsing just threw, so a body
                    // without the expected list fields becomes a failure result instead of a
                    // crash.
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };

        RequestParams params = new RequestParams();
        params.put("hub_id", hubId);
        params.put("last", last);
        params.put("count", count);

        // BASE_URL() is called on every request, so the host is read at send time rather than
        // fixed when the class loads.
        return ZensanexProductionApi.getClient().get(ZensanexProductionApi.BASE_URL() + "community_category", params, handler);
    }

    /**
     * Uses the same endpoint as getCategories but filters by category_id and reports one
     * ZensanexCommunityCategory instead of the whole page.
     */
    public static RequestHandle getTopicCategory(String hubId, String categoryId, IThreadCallback callback) {

        final ZensanexResponse response = new ZensanexResponseHandler(callback);

        JsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response) {


            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {

                try {

                    CategoryResponse categoryResponse = new CategoryResponse(jsonObject);

                    // An empty list is still a success. The callback gets null, so callers must
                    // treat null as "no such category" rather than as an error.
                    if (!categoryResponse.items.isEmpty()) {
                        // Only the first match is passed on. Any further items in the reply are
                        // dropped.
                        response.onSuccess(categoryResponse.items.get(0));
                    } else {
                        // no category available

                        response.onSuccess(null);
                    }

                } catch (NullPointerException ex) {
                    // something wrong in response, probably error
                    ex.printStackTrace();
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };

        RequestParams params = new RequestParams();
        params.put("hub_id", hubId);
        params.put("category_id", categoryId);

        return ZensanexProductionApi.getClient().get(ZensanexProductionApi.BASE_URL() + "community_category", params, handler);
    }

    //region Topics
    
    public static RequestHandle searchTopics(String hubId, String categoryId, String by, String search, String last, int count, IThreadCallback callback) {

        // searchTopics lists topics in a category. The by, last, count and search values are
        // passed through as query parameters, and the full TopicResponse is delivered.
        final ZensanexResponse response = new ZensanexResponseHandler(callback);

        JsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response) {


            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {

                try {

                    response.onSuccess(new TopicResponse(jsonObject));

                } catch (NullPointerException ex) {
                    // something wrong in response, probably error
                    ex.printStackTrace();
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };

        RequestParams params = new RequestParams();
        params.put("hub_id", hubId);
        // The category id goes out under the key category_guid here, while getTopicCategory sends
        // it as category_id.
        params.put("category_guid", categoryId);
        params.put("by", by);
        params.put("last", last);
        params.put("count", count);
        // getTopics passes null for search. loopj's RequestParams.put ignores null values, so a
        // null search adds no search parameter.
        params.put("search", search);

        return ZensanexProductionApi.getClient().get(ZensanexProductionApi.BASE_URL() + "community_topic", params, handler);
    }
    /**
     * Same request as searchTopics without a search term. For example, getTopics(h, c, b, l, 20,
     * cb) sends hub_id, category_guid, by, last and count=20, and no search parameter.
     */
    public static RequestHandle getTopics(String hubId, String categoryId, String by, String last, int count, IThreadCallback callback) {
        return searchTopics(hubId, categoryId, by, null, last, count, callback);
    }

    /**
     * Loads one topic by its guid through the list endpoint. It reports the first item, or null
     * when the reply lists none.
     */
    public static RequestHandle getTopic(String topicId, IThreadCallback callback) {

        final ZensanexResponse response = new ZensanexResponseHandler(callback);

        JsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response) {


            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {

                try {

                    TopicResponse topicResponse = new TopicResponse(jsonObject);
                    if (!topicResponse.items.isEmpty()) {
                        response.onSuccess(topicResponse.items.get(0));
                    }else {
                        // The same null-for-empty rule as getTopicCategory applies: null is a
                        // successful "not found".
                        response.onSuccess(null);
                    }

                } catch (NullPointerException ex) {
                    // something wrong in response, probably error
                    ex.printStackTrace();
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };

        RequestParams params = new RequestParams();
        // The fixed value topic_guid for by selects lookup by guid. The hub and paging parameters
        // used by searchTopics are not sent.
        params.put("by", "topic_guid");
        params.put("topic_guid", topicId);

        return ZensanexProductionApi.getClient().get(ZensanexProductionApi.BASE_URL() + "community_topic", params, handler);
    }
    
    //endregion

    //region editing
    public static RequestHandle deleteCategories(List<String> ids, IThreadCallback callback) {

        // Deletes several categories in one request. The reply carries no object, so success is
        // reported as null.
        final ZensanexResponse response = new ZensanexResponseHandler(callback);

        JsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response) {


            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {

                try {
                    // Both outcomes go through onSuccess: null when isParsedSuccess accepts the
                    // reply, otherwise the ZensanexErrors object. Callers must check the value
                    // they get, because onFail is reached only when parsing throws.
                    response.onSuccess(ZensanexErrors.isParsedSuccess(jsonObject) ? null : ZensanexErrors.parseError(jsonObject));
                } catch (NullPointerException ex) {
                    // something wrong in response, probably error
                    ex.printStackTrace();
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };

        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        // Ids keep the order of the list. An empty list still sends {"delete":[]}.
        for (String id : ids) {
            array.put(id);
        }
        Utils.putToJSONObject(json, "delete", array);


        StringEntity se = Utils.createStringEntity(json, "application/json");
        if (se != null) {
            // The delete is expressed in the PUT body under the "delete" key rather than as an
            // HTTP DELETE. The context argument is null, so the call is not tied to any Android
            // context.
            return ZensanexProductionApi.getClient().put(null, ZensanexProductionApi.BASE_URL() + "community_category", se, "application/json", handler);
        }

        // Reached when createStringEntity returns null. No request is sent, the handler is never
        // run, and the callback is never invoked, so the null return is the only sign of failure.
        return null;
    }

    /**
     * Sends one category edit. The body is {"edit":[categoryJSON]}, where categoryJSON is the
     * category's own JSON with a cover field set.
     */
    public static RequestHandle editCategory(ZensanexCommunityCategory category, ZensanexUploadedImage cover, IThreadCallback callback) {

        final ZensanexResponse response = new ZensanexResponseHandler(callback);

        JsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response) {


            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {

                try {
                    response.onSuccess(ZensanexErrors.isParsedSuccess(jsonObject) ? null : ZensanexErrors.parseError(jsonObject));
                } catch (NullPointerException ex) {
                    // something wrong in response, probably error
                    ex.printStackTrace();

                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };

        JSONObject json = new JSONObject();
        JSONArray edits = new JSONArray();
        // Whatever toJSONObject returns is changed in place below when the cover field is added.
        JSONObject categoryJSON = category.toJSONObject();

        if (cover != null) {
            Utils.putToJSONObject(categoryJSON, "cover", cover.toImageJSONObject());

        }else {
            // A missing cover is written as an explicit JSON null, not left out, so the reply's
            // handling of a cleared cover is requested. createCategory leaves the key out instead.
            Utils.putToJSONObject(categoryJSON, "cover", JSONObject.NULL);
        }

        // The edit list always holds exactly this one category.
        edits.put(categoryJSON);

        Utils.putToJSONObject(json, "edit", edits);


        StringEntity se = Utils.createStringEntity(json, "application/json");
        if (se != null) {
            return ZensanexProductionApi.getClient().put(null, ZensanexProductionApi.BASE_URL() + "community_category", se, "application/json", handler);
        }

        return null;
        
    }

    /**
     * POSTs a new category and, on success, builds a ZensanexCommunityCategory of type
     * COMMUNITY_CATEGORY from the reply's "result" object.
     */
    public static RequestHandle createCategory(String hubId, String title, String detail, int contentType, ZensanexUploadedImage cover, IThreadCallback callback) {

        final ZensanexResponse response = new ZensanexResponseHandler(callback);

        JsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response) {


            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {

                try {
                    // optJSONObject returns null when "result" is missing or not an object, so the
                    // constructor may receive null. If it throws a NullPointerException for that,
                    // the catch below reports the reply through onFail.
                    response.onSuccess(ZensanexErrors.isSuccess(jsonObject) ?
                                    new ZensanexCommunityCategory(jsonObject.optJSONObject("result"), ZensanexCommunityCategory.CategoryType.COMMUNITY_CATEGORY) :
                                    ZensanexErrors.parseError(jsonObject)
                    );

                } catch (NullPointerException ex) {
                    // something wrong in response, probably error
                    ex.printStackTrace();
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };

        JSONObject json = new JSONObject();
        Utils.putToJSONObject(json, "hub_id", hubId);
        // Title and description pass through smileSupportString, which currently returns its input
        // unchanged.
        Utils.putToJSONObject(json, "title", smileSupportString(title));
        Utils.putToJSONObject(json, "description", smileSupportString(detail));
        // contentType is sent as a plain integer under "type" with no range check here.
        Utils.putToJSONObject(json, "type", contentType);
        // Unlike editCategory, a null cover leaves the "cover" key out of the body.
        if (cover != null) {
            Utils.putToJSONObject(json, "cover", cover.toImageJSONObject());
        }

        // Adds the Gigya action fields to the same object. It must run before createStringEntity,
        // because anything added after serialization would not be sent.
        ZensanexGigyaManager.putActionsToJSON(json);

        StringEntity se = Utils.createStringEntity(json, "application/json");
        if (se != null) {
            return ZensanexProductionApi.getClient().post(null, ZensanexProductionApi.BASE_URL() + "community_category", se, "application/json", handler);
        }

        return null;

    }

    //endregion

    public static RequestHandle searchCategories(String hubId, String search, String last, int count, IThreadCallback callback) {

        // Like getCategories with an added search term and no category filter. The full
        // CategoryResponse is delivered.
        final ZensanexResponse response = new ZensanexResponseHandler(callback);

        JsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response) {


            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {

                try {

                    response.onSuccess(new CategoryResponse(jsonObject));

                } catch (NullPointerException ex) {
                    // something wrong in response, probably error
                    ex.printStackTrace();
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };

        RequestParams params = new RequestParams();
        params.put("hub_id", hubId);
        params.put("last", last);
        params.put("count", count);
        params.put("search", search);

        return ZensanexProductionApi.getClient().get(ZensanexProductionApi.BASE_URL() + "community_category", params, handler);
    }

    //region messages
    public static RequestHandle getMessages(String hubId, String topicId, String last, int count, IThreadCallback callback) {
        // Top-level listing: delegates with a null parentId, which RequestParams leaves out of the
        // query.
        return getMessages(hubId, topicId, null, last, count, callback);
    }

    /**
     * Lists messages in a topic. A non-null parentId narrows the list to replies under that
     * message, and the full MessageResponse is delivered.
     */
    public static RequestHandle getMessages(String hubId, String topicId, String parentId, String last, int count, IThreadCallback callback) {

        final ZensanexResponse response = new ZensanexResponseHandler(callback);

        JsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response) {


            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {

                try {

                    response.onSuccess(new MessageResponse(jsonObject));

                } catch (NullPointerException ex) {
                    // something wrong in response, probably error
                    ex.printStackTrace();
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };

        RequestParams params = new RequestParams();
        // The topic id is sent under the key topic_guid, matching the topic endpoints.
        params.put("topic_guid", topicId);
        params.put("last", last);
        params.put("count", count);
        params.put("parent_id", parentId);
        params.put("hub_id", hubId);

        return ZensanexProductionApi.getClient().get(ZensanexProductionApi.BASE_URL() + "community_message", params, handler);
    }
    //endregion

    //region message actions
    public static RequestHandle readTopic(ZensanexCommunityTopic topic, IThreadCallback callback) {
        // Body {"read":true}, sent through markTopic to the topic's own URL.
        JSONObject json = new JSONObject();
        Utils.putToJSONObject(json,"read",true);

        return markTopic(topic, json, callback);
    }

    /**
     * Sends {"favourite":<flag>}, with that spelling of the key, so passing false sends an
     * explicit false rather than removing the field.
     */
    @Deprecated
    public static RequestHandle favoriteTopic(ZensanexCommunityTopic topic, boolean favorite, IThreadCallback callback) {
        JSONObject json = new JSONObject();
        Utils.putToJSONObject(json,"favourite", favorite);

        return markTopic(topic, json, callback);
    }

    /**
     * Body {"inappropriate":true}. The method name is spelled as it stands and has no false
     * variant.
     */
    public static RequestHandle innapropriateTopic(ZensanexCommunityTopic topic, IThreadCallback callback) {
        JSONObject json = new JSONObject();
        Utils.putToJSONObject(json,"inappropriate",true);

        return markTopic(topic, json, callback);
    }

    /**
     * Body {"pin":pinned}, so the same call both pins and unpins.
     */
    public static RequestHandle pinTopic(ZensanexCommunityTopic topic, boolean pinned, IThreadCallback callback) {
        JSONObject json = new JSONObject();
        Utils.putToJSONObject(json,"pin",pinned);

        return markTopic(topic, json, callback);
    }

    /**
     * Moves a topic by sending toCategory.getId() as new_category_guid to the topic's URL. A null
     * toCategory throws before any request is built.
     */
    public static RequestHandle moveTopic(ZensanexCommunityTopic topic, ZensanexCommunityCategory toCategory, IThreadCallback callback) {
        JSONObject jsonObject = new JSONObject();
        Utils.putToJSONObject(jsonObject, "new_category_guid", toCategory.getId());

        return markTopic(topic, jsonObject, callback);
    }

    /**
     * markTopic is the shared sender for the single-flag topic updates. It PUTs whatever JSON the
     * caller built and reports null on success or the parsed error object, both through onSuccess.
     */
    private static RequestHandle markTopic(ZensanexCommunityTopic topic, JSONObject json, IThreadCallback callback) {
        final ZensanexResponse response = new ZensanexResponseHandler(callback);

        JsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response) {


            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {

                try {
                    response.onSuccess(ZensanexErrors.isParsedSuccess(jsonObject) ? null : ZensanexErrors.parseError(jsonObject));
                } catch (NullPointerException ex) {
                    // something wrong in response, probably error
                    ex.printStackTrace();
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };

        StringEntity se = Utils.createStringEntity(json, "application/json");
        if (se != null) {
            // The topic guid is part of the path here, while deleteTopic and editTopic PUT to the
            // collection URL and name the topic in the body. A null topic throws a
            // NullPointerException before the request is made.
            return ZensanexProductionApi.getClient().put(null, ZensanexProductionApi.BASE_URL() + "community_topic/" + topic.getGuid(), se, "application/json", handler);
        }

        return null;
    }

    /**
     * Deletes a single topic by PUTting {"delete":[guid]} to the topic collection, the same shape
     * deleteCategories uses for categories.
     */
    public static RequestHandle deleteTopic(ZensanexCommunityTopic topic, IThreadCallback callback) {

        final ZensanexResponse response = new ZensanexResponseHandler(callback);

        JsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response) {


            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {

                try {
                    response.onSuccess(ZensanexErrors.isParsedSuccess(jsonObject) ? null : ZensanexErrors.parseError(jsonObject));
                } catch (NullPointerException ex) {
                    // something wrong in response, probably error
                    ex.printStackTrace();
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };

        JSONObject json = new JSONObject();
        JSONArray ids = new JSONArray();

        ids.put(topic.getGuid());

        Utils.putToJSONObject(json, "delete",ids);

        StringEntity se = Utils.createStringEntity(json, "application/json");
        if (se != null) {
            return ZensanexProductionApi.getClient().put(null, ZensanexProductionApi.BASE_URL() + "community_topic", se, "application/json", handler);
        }

        return null;
    }

    //endregion

    //region create update topic
    public static RequestHandle createTopic(String categoryId, String title, String detail, int type, ZensanexUploadedImage cover, IThreadCallback callback) {

        // createTopic POSTs a new topic into a category and, on success, builds a
        // ZensanexCommunityTopic from the reply's "result" object.
        final ZensanexResponse response = new ZensanexResponseHandler(callback);

        JsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response) {


            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {

                try {
                    response.onSuccess(ZensanexErrors.isSuccess(jsonObject) ?
                            new ZensanexCommunityTopic(jsonObject.optJSONObject("result"), false) :
                            ZensanexErrors.parseError(jsonObject));
                } catch (NullPointerException ex) {
                    // something wrong in response, probably error
                    ex.printStackTrace();
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };

        JSONObject jsonObject = new JSONObject();

        // The parent category id is sent as category_guid, the same key searchTopics uses.
        Utils.putToJSONObject(jsonObject, "category_guid", categoryId);
        Utils.putToJSONObject(jsonObject, "title", smileSupportString(title));
        Utils.putToJSONObject(jsonObject, "detail", smileSupportString(detail));
        Utils.putToJSONObject(jsonObject, "type", type);
        // A missing cover is sent as an explicit JSON null here, not left out as in
        // createCategory.
        Utils.putToJSONObject(jsonObject, "cover", cover == null ? JSONObject.NULL : cover.toImageJSONObject());
        // The Gigya action fields are added last, just before serialization.
        ZensanexGigyaManager.putActionsToJSON(jsonObject);

        StringEntity se = Utils.createStringEntity(jsonObject, "application/json");
        if (se != null) {
            return ZensanexProductionApi.getClient().post(null, ZensanexProductionApi.BASE_URL() + "community_topic", se, "application/json", handler);
        }

        return null;
    }

    /**
     * editTopic sends the same fields as createTopic, but with guid in place of category_guid,
     * wrapped as {"edit":[topic]}, and as a PUT. No Gigya action fields are added.
     */
    public static RequestHandle editTopic(String topicId, String title, String detail, int type, ZensanexUploadedImage cover, IThreadCallback callback) {

        final ZensanexResponse response = new ZensanexResponseHandler(callback);

        JsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response) {


            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {

                try {
                    // A successful edit returns the updated topic parsed from "result", so callers
                    // get the server's copy rather than their own input.
                    response.onSuccess(ZensanexErrors.isSuccess(jsonObject) ?
                            new ZensanexCommunityTopic(jsonObject.optJSONObject("result"), false) :
                            ZensanexErrors.parseError(jsonObject));
                } catch (NullPointerException ex) {
                    // something wrong in response, probably error
                    ex.printStackTrace();
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };

        JSONObject jsonObject = new JSONObject();

        Utils.putToJSONObject(jsonObject, "guid", topicId);
        Utils.putToJSONObject(jsonObject, "title", smileSupportString(title));
        Utils.putToJSONObject(jsonObject, "detail", smileSupportString(detail));
        Utils.putToJSONObject(jsonObject, "type", type);
        Utils.putToJSONObject(jsonObject, "cover", cover == null ? JSONObject.NULL : cover.toImageJSONObject());

        JSONArray items = new JSONArray();
        items.put(jsonObject);

        JSONObject json = new JSONObject();
        Utils.putToJSONObject(json, "edit", items);


        StringEntity se = Utils.createStringEntity(json, "application/json");
        if (se != null) {
            return ZensanexProductionApi.getClient().put(null, ZensanexProductionApi.BASE_URL() + "community_topic", se, "application/json", handler);
        }

        return null;
    }

    /**
     * replyMessage POSTs a message to a topic. A non-null parentId makes it a reply under that
     * message, and replyToUserId names the user being answered. On success it delivers a
     * ZensanexCommunityPostReplies built from "result".
     */
    public static RequestHandle replyMessage(String hubId, String topicId, String message, String parentId, String replyToUserId, ZensanexUploadedImage picture, IThreadCallback callback) {

        final ZensanexResponse response = new ZensanexResponseHandler(callback);

        JsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response) {


            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {

                try {

                    response.onSuccess(ZensanexErrors.isSuccess(jsonObject) ?
                            new ZensanexCommunityPostReplies(jsonObject.optJSONObject("result")) :
                            ZensanexErrors.parseError(jsonObject));

                } catch (NullPointerException ex) {
                    // something wrong in response, probably error
                    ex.printStackTrace();
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };

        JSONObject jsonObject = new JSONObject();

        Utils.putToJSONObject(jsonObject, "topic_guid", topicId);
        Utils.putToJSONObject(jsonObject, "text", smileSupportString(message));
        // Optional ids are added only when non-null, so a top-level message sends neither key.
        if (parentId != null)
            Utils.putToJSONObject(jsonObject, "parent_id", parentId);
        if (replyToUserId != null)
            Utils.putToJSONObject(jsonObject, "reply_to_user_id", replyToUserId);

        JSONArray jsonArray = new JSONArray();
        // The picture list always has exactly one entry. With no picture the body carries
        // "media":{"picture":[null]}, and with one picture it carries that image's JSON.
        jsonArray.put(picture != null ? picture.toImageJSONObject() : JSONObject.NULL);
        JSONObject pictJSON = new JSONObject();
        Utils.putToJSONObject(pictJSON, "picture", jsonArray);

        Utils.putToJSONObject(jsonObject, "media", pictJSON);

        // hub_id sits in the message object itself, beside topic_guid, unlike editMessage, which
        // puts it on the outer wrapper.
        Utils.putToJSONObject(jsonObject, "hub_id", hubId);

        ZensanexGigyaManager.putActionsToJSON(jsonObject);

        StringEntity se = Utils.createStringEntity(jsonObject, "application/json");
        if (se != null) {
            return ZensanexProductionApi.getClient().post(null, ZensanexProductionApi.BASE_URL() + "community_message", se, "application/json", handler);
        }

        return null;
    }

    /**
     * A top-level post is a reply with no parent and no target user. It uses the same endpoint,
     * body shape and result type as replyMessage.
     */
    public static RequestHandle createMessage(String hubId, String topicId, String text, ZensanexUploadedImage picture, IThreadCallback callback) {
        return replyMessage(hubId, topicId, text, null, null, picture, callback);
    }

    /**
     * editMessage PUTs {"edit":[{guid,text,media}],"hub_id":...} plus the Gigya action fields. It
     * delivers the updated ZensanexCommunityPostReplies on success.
     */
    public static RequestHandle editMessage(String hubId, String messageId, String message, ZensanexUploadedImage picture, IThreadCallback callback) {

        final ZensanexResponse response = new ZensanexResponseHandler(callback);

        JsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response) {


            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {

                try {
                    response.onSuccess(ZensanexErrors.isSuccess(jsonObject) ?
                            new ZensanexCommunityPostReplies(jsonObject.optJSONObject("result")) :
                            ZensanexErrors.parseError(jsonObject));
                } catch (NullPointerException ex) {
                    // something wrong in response, probably error
                    ex.printStackTrace();
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };

        JSONObject jsonObject = new JSONObject();

        Utils.putToJSONObject(jsonObject, "guid", messageId);
        Utils.putToJSONObject(jsonObject, "text", smileSupportString(message));

        JSONArray jsonArray = new JSONArray();
        // As in replyMessage, a missing picture is sent as a one-element list holding JSON null,
        // so the edit always states the picture explicitly.
        jsonArray.put(picture == null ? JSONObject.NULL : picture.toImageJSONObject());
        JSONObject pictJSON = new JSONObject();
        Utils.putToJSONObject(pictJSON, "picture", jsonArray);

        Utils.putToJSONObject(jsonObject, "media", pictJSON);

        JSONArray items = new JSONArray();
        items.put(jsonObject);

        JSONObject json = new JSONObject();
        Utils.putToJSONObject(json, "edit", items);
        // hub_id and the Gigya fields are added to the outer object, outside the edit item.
        Utils.putToJSONObject(json, "hub_id", hubId);
        ZensanexGigyaManager.putActionsToJSON(json);


        StringEntity se = Utils.createStringEntity(json, "application/json");
        if (se != null) {
            return ZensanexProductionApi.getClient().put(null, ZensanexProductionApi.BASE_URL() + "community_message", se, "application/json", handler);
        }

        return null;
    }

    /**
     *
     * @param hubId hub id
     * @param message reply
     */
    public static RequestHandle deleteMessage(String hubId, ZensanexCommunityPostReplies message, IThreadCallback callback) {

        // deleteMessage deletes one message by id within a hub. The reply carries no object, so
        // success is null and a rejected request arrives as an error object through onSuccess.
        final ZensanexResponse response = new ZensanexResponseHandler(callback);

        JsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response) {


            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {

                try {
                    response.onSuccess(ZensanexErrors.isParsedSuccess(jsonObject) ? null : ZensanexErrors.parseError(jsonObject));
                } catch (NullPointerException ex) {
                    // something wrong in response, probably error
                    ex.printStackTrace();
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };

        JSONObject json = new JSONObject();
        JSONArray ids = new JSONArray();

        // The id comes from message.getId(), while the topic calls use getGuid(). A null message
        // throws here before anything is sent.
        ids.put(message.getId());

        Utils.putToJSONObject(json, "delete", ids);
        Utils.putToJSONObject(json, "hub_id", hubId);


        StringEntity se = Utils.createStringEntity(json, "application/json");
        if (se != null) {
            // Edit, delete and report all PUT to the same community_message URL. Only the
            // top-level key, edit, delete or spam, tells the requests apart.
            return ZensanexProductionApi.getClient().put(null, ZensanexProductionApi.BASE_URL() + "community_message", se, "application/json", handler);
        }

        return null;



    }

    /**
     *
     * @param messageId inappropriate message
     */
    public static RequestHandle reportInapropriate(String messageId, IThreadCallback callback) {
        // The body is built before the handler here, the reverse of the other methods. Nothing the
        // handler uses depends on it, so the order has no effect.
        JSONObject jsonObject = new JSONObject();

        JSONArray messageIds = new JSONArray();
        messageIds.put(messageId);

        // The message id goes into a one-element array under "spam". No hub_id is sent, unlike
        // deleteMessage and editMessage.
        Utils.putToJSONObject(jsonObject, "spam", messageIds);

        final ZensanexResponse response = new ZensanexResponseHandler(callback);

        JsonHttpResponseHandler handler = new ZensanexJsonHttpResponseHandler(response) {


            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {

                try {
                    // Same outcome rule as the other PUT actions: null on success, otherwise the
                    // error object, both delivered through onSuccess.
                    response.onSuccess(ZensanexErrors.isParsedSuccess(jsonObject) ? null : ZensanexErrors.parseError(jsonObject));
                } catch (NullPointerException ex) {
                    // something wrong in response, probably error
                    ex.printStackTrace();
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };

        StringEntity stringEntity = Utils.createStringEntity(jsonObject, "application/json");
        if (stringEntity != null) {
            return ZensanexProductionApi.getClient().put(null, ZensanexProductionApi.BASE_URL() + "community_message", stringEntity , "application/json", handler);
        }

        return null;

    }

    //endregion

    public static String smileSupportString(String text) {
        // Returns its input unchanged, and null stays null. Every title, detail and message text
        // in this class passes through it, so one change here affects all of them.
        return text;
    }

    /**
     * getTinyUrl asks a URL-shortening service for a short form of initialUrl and hands the plain
     * text reply to the callback. Nothing is returned to the caller.
     */
    public static void getTinyUrl(String initialUrl, final IThreadCallback callback) {

        // The service is addressed over plain http and does not use BASE_URL, although the request
        // still goes through the shared client.
        final String uri = "http://tinyurl.com/api-create.php";
        RequestParams params = new RequestParams();
        params.put("url", initialUrl);

        // initialUrl is put into the query string as an encoded "url" parameter. The returned
        // RequestHandle is dropped, so this request cannot be cancelled.
        ZensanexProductionApi.getClient().get(uri, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failure is only logged. The callback is never invoked on this path, so a
                // caller waiting on it gets no signal.
                Logger.e(TAG, "error from tinyUrl.com");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The body text is passed on as the result with type SUCCESS. Its content is not
                // checked, so anything the service returns with a success status reaches the
                // callback as is.
                callback.onFinish(responseString, ZensanexResponseType.SUCCESS);
            }
        });
    }

}
