/*
 * Keeps three WebSocket links as static state: one for general notifications, one for a single
 * chat room, and one for changes to a single stream post. Each link sends the session cookie as a
 * Cookie header and is built from the shared options set up in the static block. Successful
 * messages on the general link are parsed into answers, and answers whose action is "notification"
 * are queued in a shared list that the notification methods read and prune. Chat and post messages
 * go to listeners that the caller passes in. A link must be opened before its send methods do
 * anything, and it is set to null when closed so the next open builds a new one.
 */
package me.zensanex.api;

import me.zensanex.core.OfflineHttpClient;

import de.tavendo.autobahn.WebSocket.WebSocketConnectionObserver;
import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;
import de.tavendo.autobahn.WebSocketOptions;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.zensanex.api.broadcast.ZensanexBroadCast;
import me.zensanex.api.chat.ZensanexChat;
import me.zensanex.api.chat.ZensanexChatHistoryMessage;
import me.zensanex.api.chat.ZensanexChatMessage;
import me.zensanex.api.notifications.ZensanexNotificationParams;
import me.zensanex.api.response.ZensanexSocketAnswer;
import me.zensanex.api.response.ZensanexSocketListener;
import me.zensanex.api.stream.ZensanexPostComment;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.core.utils.ZensanexCookie;
import me.zensanex.core.utils.Logger;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ZensanexSocketApi {
	private static final String TAG = ZensanexSocketApi.class.getSimpleName();
	
	/**
	 * Used by connect, isConnected, disconnect and updatePing; null until connect is first called
	 * and again after disconnect.
	 */
	private static WebSocketConnection webSocket;
	private static WebSocketConnection webSocketChat;
	private static WebSocketConnection webSocketPost;
	private static WebSocketOptions options = new WebSocketOptions();
	private static boolean debug = true;
	private static ZensanexSocketListener zensanexSocketListener;
	private static ZensanexSocketAnswer answer;
	

	/**
	 * Shared, unsynchronized queue of notification answers, filled on the socket reader callback
	 * and read or pruned by the public methods below.
	 */
	private static List<ZensanexSocketAnswer> notifications = new ArrayList<ZensanexSocketAnswer>();

	public static final int LISTEN_ALL = 0;
	public static final int LISTEN_CHAT = 1;

	private static final String ALL = "(all)";
	private static final String CHAT = "(chat)";
	private static String SOCKET_URL_ALL, SOCKET_URL_CHAT;
	
	static {
		// With raw text enabled, incoming text frames arrive as bytes in onRawTextMessage, which
		// is where every handler here does its parsing.
		options.setReceiveTextMessagesRaw(true);
		options.setReconnectInterval(10000);
		
		// Picks the endpoint pair for the configured environment, with dev as the fallback, then
		// passes both through OfflineHttpClient.pointed before any connection is made.
		switch(ZensanexProductionApi.CONNECTION) {
			case PRODUCTION:
				SOCKET_URL_ALL = "wss://chatapi.app.example/chat/all";
				SOCKET_URL_CHAT = "wss://chatapi.app.example/chat";
				break;
			case STAGING:
				SOCKET_URL_ALL = "wss://chatapi-staging.app.example/chat/all";
				SOCKET_URL_CHAT = "wss://chatapi-staging.app.example/chat";
				break;
			case QA:
				SOCKET_URL_ALL = "ws://qa.manage.app.example/chat/all";
				SOCKET_URL_CHAT = "ws://qa.manage.app.example/chat";
				break;
			default:
				SOCKET_URL_ALL = "ws://dev.manage.app.example/chat/all";
				SOCKET_URL_CHAT = "ws://dev.manage.app.example/chat";
				break;
		}
		SOCKET_URL_ALL = OfflineHttpClient.pointed(SOCKET_URL_ALL);
		SOCKET_URL_CHAT = OfflineHttpClient.pointed(SOCKET_URL_CHAT);
	}
	
	/**
	 * Rebuilds the queue without the given code: for codes [1, 2, 1] and code 1 the queue ends as
	 * [2]. The copy is needed because the live list is cleared before it is refilled.
	 */
	public static void setReadedNotifications(int code) {
		List<ZensanexSocketAnswer> notificationsData = new ArrayList<ZensanexSocketAnswer>();
		notificationsData.addAll(notifications);
		notifications.clear();
		
		ZensanexSocketAnswer item;
		for (Iterator<ZensanexSocketAnswer> iterator = notificationsData.iterator(); iterator.hasNext();) {
			item = iterator.next();
			if(code != item.getCode()) {
				notifications.add(item);
			}
		}
		notificationsData.clear();
	}

	/**
	 * Returns a new list, so changing it leaves the shared queue as it is.
	 */
	public static List<ZensanexSocketAnswer> getNotifications(int code) {
		List<ZensanexSocketAnswer> notificationsByCode = new ArrayList<ZensanexSocketAnswer>();

		for (Iterator<ZensanexSocketAnswer> iterator = notifications.iterator(); iterator.hasNext();) {
			ZensanexSocketAnswer item = iterator.next();
			if(code == item.getCode())
				notificationsByCode.add(item);
		}

		return notificationsByCode;
	}
	
	/**
	 * Returns the live shared list, so callers that change it also change what the other
	 * notification methods see.
	 */
	public static List<ZensanexSocketAnswer> getNotifications() {
		return notifications;
	}

	/**
	 * <h1>Notifications operations</h1>
	 */
	public static boolean hasChatRoom(String roomId) {
		ZensanexSocketAnswer notification;
		ZensanexNotificationParams params;
		
		boolean hasRoom = false;
		// Stops at the first notification whose room equals roomId; entries with a null room never
		// match.
		for (Iterator<ZensanexSocketAnswer> iterator = notifications.iterator(); iterator.hasNext();) {
			notification = iterator.next();
			params = notification.getParams();
			if(params.getRoom() != null && params.getRoom().equals(roomId)) {
				hasRoom = true;
				break;
			}
		}
					
		return hasRoom;
	}
	
	public static void setReadedChatNotification(String roomId) {
		ZensanexSocketAnswer notification;
		ZensanexNotificationParams params;
		
		// Removes only the first matching notification. The break right after the remove stops the
		// iterator from going on over a list that has just changed.
		for (Iterator<ZensanexSocketAnswer> iterator = notifications.iterator(); iterator.hasNext();) {
			notification = iterator.next();
			params = notification.getParams();
			if(params.getRoom() != null && params.getRoom().equals(roomId)) {
				notifications.remove(notification);
				break;
			}
		}
	}



	/**
	 * Handler for the link opened by connect; only the raw text callback does more than log when
	 * debug is on.
	 */
	private static final WebSocketConnectionObserver connectionHandler = new WebSocketConnectionObserver() {
		public void onOpen() {
			if(debug)	Logger.d(TAG + ALL, "open connection");
		}

		public void onClose(WebSocketCloseNotification code, String reason) {
			if(debug)	Logger.d(TAG + ALL, "close connection - code = " + code + " reason = " + reason);
		}

		public void onTextMessage(String payload) {
			if(debug)	Logger.d(TAG + ALL, "text message:" + payload);
		}

		public void onRawTextMessage(byte[] payload) {
			if(debug)	Logger.d(TAG + ALL, "raw message: " + new String(payload));
			
			try {
				String mes = new String(payload);
				if(mes != null) {
					
					JSONObject object = new JSONObject(mes);
					
					// Every parsed message replaces the stored answer, including ones that are not
					// successful, so getAnswer returns the most recent one of any kind.
					answer = new ZensanexSocketAnswer(object);	
					
					if(answer.isSuccess()) {
						if("notification".equals(answer.getAction())) {
							notifications.add(answer);
						}
						// The broadcast goes out for every successful answer, not only for queued
						// notifications. JSON and other errors are printed and the message is
						// dropped.
						ZensanexBroadCast.sendMessage(ZensanexBroadCast.SOCKET_MESSAGE);
					}				
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch ( Exception ex ) { ex.printStackTrace(); }
			
		}

		public void onBinaryMessage(byte[] payload) {
			if(debug)	Logger.d(TAG + ALL, "binary message: " + new String(payload));
		}
	};

	/**
	 * Handler for the chat link; messages are passed on only when their action is "add_msg" and a
	 * listener was set by openChat.
	 */
	private static final WebSocketConnectionObserver connectionChatHandler = new WebSocketConnectionObserver() {

		@Override
		public void onBinaryMessage(byte[] payload) {
			if(debug)	Logger.d(TAG + CHAT, "binary message: " + new String(payload));
		}

		@Override
		public void onClose(WebSocketCloseNotification code, String reason) {
			if(debug)	Logger.d(TAG + CHAT, "close connection - code = " + code + " reason = " + reason);			
		}

		@Override
		public void onOpen() {
			if(debug)	Logger.d(TAG + CHAT, "open connection");			
		}

		@Override
		public void onRawTextMessage(byte[] payload) {
			if(debug)	Logger.d(TAG + CHAT, "raw message: " + new String(payload));
			
			try {
				String mes = new String(payload);

				if(mes != null) {
					JSONObject object = new JSONObject(mes);
					if(object != null) {
						ZensanexChatHistoryMessage message = new ZensanexChatHistoryMessage(object);
						if(zensanexSocketListener != null && message != null && "add_msg".equals(message.getAction())) {
							zensanexSocketListener.onMessage(message);
						}
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			} catch ( Exception ex ) { ex.printStackTrace(); }
			
		}

		@Override
		public void onTextMessage(String payload) {
			if(debug)	Logger.d(TAG + CHAT, "text message:" + payload);
		}
	};

	/**
	 * Always makes a new connection object, then connects on a new thread so the caller is not
	 * blocked. Nothing happens without a cookie, and any type other than LISTEN_CHAT uses the
	 * general URL.
	 */
	public static void connect(int type) {
        webSocket = new WebSocketConnection();

        if (webSocket.isConnected()) {
            webSocket.disconnect();
        }

        boolean hasCookieAndNotConnected = ZensanexProductionApi.getCookie() != null & !webSocket.isConnected();

        if (hasCookieAndNotConnected) {
            List<BasicNameValuePair> headers = new ArrayList<BasicNameValuePair>();
            BasicNameValuePair h = new BasicNameValuePair("Cookie", ZensanexProductionApi.getCookie().toString());
            headers.add(h);
            
            String url;
            
            switch (type) {
			case LISTEN_CHAT:
				url = SOCKET_URL_CHAT;
				break;
			case LISTEN_ALL:
			default:
				url = SOCKET_URL_ALL;
				break;
			}
            
            try {
				final URI uri = new URI(url);
				new Thread( new Runnable() {
					
					@Override
					public void run() {
						try {
							// Both listen types use connectionHandler, so chat-URL traffic opened
							// here is also handled as notification answers.
							if(webSocket != null)
								webSocket.connect(uri, connectionHandler, options, headers);
						} catch (WebSocketException e) {
							e.printStackTrace();
						}
					}
				}).start();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} 
        }
    } 
	
   /**
    * Also counts as connected while the library is waiting to reconnect, which uses the reconnect
    * interval set in the static block.
    */
   public static boolean isConnected() { return (webSocket != null) && (webSocket.isConnected() || webSocket.shouldReconnect()); }
	
	/**
	 * Unlike connect, this connects on the calling thread, reuses any existing chat connection,
	 * and connects to the chat URL plus "/" and chatId.
	 */
	public static void openChat(String chatId, ZensanexSocketListener zensanexSocketListener) {
		ZensanexSocketApi.zensanexSocketListener = zensanexSocketListener;
		
		if(webSocketChat == null)
			webSocketChat = new WebSocketConnection();

        ZensanexCookie cookie = ZensanexProductionApi.getCookie();
		try {
			boolean hasCookie = cookie != null;
			if (hasCookie) {
                List<BasicNameValuePair> headers = new ArrayList<BasicNameValuePair>();
                BasicNameValuePair h = new BasicNameValuePair("Cookie", ZensanexProductionApi.getCookie().toString());
                headers.add(h);

                String url = SOCKET_URL_CHAT  + "/" + chatId;
                URI uri = null;

                try {
                    uri = new URI(url);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

                webSocketChat.connect(uri, connectionChatHandler, options, headers);
            }
		} catch (WebSocketException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Does nothing unless the chat link is connected; the request JSON is built by ZensanexChat
	 * and sent as raw bytes.
	 */
	public static void startListenChat(String... roomId) {
		if(webSocketChat != null && webSocketChat.isConnected())
			webSocketChat.sendRawTextMessage(ZensanexChat.getListenChat(roomId).toString().getBytes());
	}
	
	public static void sendChatMessage(ZensanexChatMessage message) {
		if(webSocketChat != null && webSocketChat.isConnected())
			webSocketChat.sendRawTextMessage(ZensanexChat.createChatMessage(message).toString().getBytes());
	}
	
	/**
	 * Setting the field to null makes the next openChat build a fresh connection, and clearing the
	 * listener stops later chat messages from being passed on.
	 */
	public static void closeChat() {
		if(webSocketChat != null) {
			webSocketChat.disconnect();
			webSocketChat = null;
		}
		zensanexSocketListener = null;
	}
	
	/*Listens for comment changes & post changes*/
	public static void startListenPost(final ZensanexStreamPost post, final CommentUpdateListener listener) {
		// A new connection is built only when the field is null. If a post link already exists,
		// this only disconnects it, so stopListenConnectedPost has to run first to switch posts.
		if(post == null) return;

        if (webSocketPost != null && webSocketPost.isConnected())
            webSocketPost.disconnect();

		if(webSocketPost == null) {
			webSocketPost = new WebSocketConnection();

            boolean hasCookie = ZensanexProductionApi.getCookie() != null;

			WebSocketConnectionObserver startListenPostListener = new WebSocketConnectionObserver() {

				@Override
				public void onOpen() {}

				@Override
				public void onClose(WebSocketCloseNotification code, String reason) {}

				@Override
				public void onTextMessage(String payload) {}

				@Override
				public void onRawTextMessage(byte[] payload) {				
					// Messages are handled only when they carry "params": a "comment" entry
					// becomes a new comment for the listener, while a "post" entry updates the
					// given post object itself before the listener is told. A message with both is
					// treated only as a comment.
					if(listener != null) {
						try {
							String mes = new String(payload);
							if(mes != null) {
								Logger.e(TAG, "JSON: " + mes);
								JSONObject object = new JSONObject(mes);
								
								if(object != null && object.has("params")) {
									JSONObject paramsJSON = object.optJSONObject("params");
									if(paramsJSON.has("comment")) {
										ZensanexPostComment comment = new ZensanexPostComment(paramsJSON.optJSONObject("comment"));
										if(comment != null)
											listener.onCommentDidReceive(comment);
									}
									else if(paramsJSON.has("post")){
										post.configure(paramsJSON.optJSONObject("post"));
										if(post != null)
											listener.onPostDidChange(post);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				
				}

				@Override
				public void onBinaryMessage(byte[] payload) {}
			};

			if(hasCookie & !webSocketPost.isConnected()) {
				final List<BasicNameValuePair> headers = new ArrayList<BasicNameValuePair>();
				BasicNameValuePair h = new BasicNameValuePair("Cookie", ZensanexProductionApi.getCookie().toString());
				headers.add(h);

                // For a community post with id 42 this gives the chat URL followed by "/topic42",
                // and "/post42" otherwise; no slash is placed before the id.
                final String url = String.format(post.isCommunityPost() ? "%s/topic%s" : "%s/post%s", SOCKET_URL_CHAT, post.getInfo().getId());

                new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							URI uri = new URI(url);
							// Copying the field lets the thread skip connecting if
							// stopListenConnectedPost set it to null before the thread ran.
							WebSocketConnection connection = webSocketPost;
							if(connection != null)
								connection.connect(uri, startListenPostListener, options, headers);
						} catch (WebSocketException | URISyntaxException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		}
	}
	
	/**
	 * Nulls the field even when the link was not connected, so the next startListenPost can build
	 * a new one.
	 */
	public static void stopListenConnectedPost() {
		if(webSocketPost != null && webSocketPost.isConnected()) {
			webSocketPost.disconnect();
		}
		
		webSocketPost = null;
	}

	/**
	 * Only the general link is closed here; the chat and post links have their own close methods.
	 */
	public static void disconnect() {
		if(webSocket != null && webSocket.isConnected()) {
			webSocket.disconnect();
		}
		
		webSocket = null;
	}
		
	public static void setDebug(boolean isDebug) { debug = isDebug; }
	  

	/**
	 * Sends a ping frame with the UTF-8 bytes of "ping", but only while the general link is
	 * connected; a NullPointerException raised during the send is swallowed.
	 */
	public static void updatePing() {	
		try {
			if(webSocket != null && webSocket.isConnected())
				webSocket.sendPing(new String("ping").getBytes(Charset.forName("UTF-8")));
		} catch ( NullPointerException ex ) {}
		
	}
	
	/**
	 * Null until the general link delivers its first parsable message.
	 */
	public static ZensanexSocketAnswer getAnswer() {return answer;}
	
}
