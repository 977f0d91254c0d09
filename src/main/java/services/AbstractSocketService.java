/*
 * Base Android service that keeps one static socket.io Socket, shared by every instance, and
 * reports connection changes to one static display callback. Subclasses create the socket and
 * decide when to connect. makeConnection attaches the connect, disconnect and connect-error
 * listeners and then connects. disconnectFromSocket detaches those listeners, disconnects and
 * clears the socket.
 */
package services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import life.odoc.logger.Log;

public abstract class AbstractSocketService extends Service {

  protected static final String TAG = "Socket Service";

  /**
   * There is only one callback, and it is static, so a later displayListener call replaces the
   * earlier one. The listeners read it when an event fires, and a null value silences their
   * messages.
   */
  private static ApplicationCallback<String> displayCallback;

  public static void displayListener(ApplicationCallback<String> callback) {
    AbstractSocketService.displayCallback = callback;
  }

  /**
   * Null until a subclass assigns it, and null again after disconnectFromSocket; getSocket returns
   * whatever is held at the time.
   */
  protected static Socket mSocket;

  protected abstract void initSockets();

  @Override
  public IBinder onBind(Intent intent) {
    // Returning null means clients cannot bind to this service; it can only be started.
    return null;
  }

  @Override
  public void onCreate() {

  }

  @Override
  public void onDestroy() {
    Log.debug("status", "service_destroyed");

  }

  public static Socket getSocket() {
    return mSocket;
  }

  public abstract void connectToSocket();

  /**
   * Does nothing while no socket exists. Listeners are registered before connect so the first
   * connect event reaches onServerConnect.
   */
  public void makeConnection() {
    if (mSocket != null) {
      registerConnectionAttributes();
      mSocket.connect();
    }
  }

  public void disconnectFromSocket() {
    // Detaching first means this deliberate disconnect does not reach onServerDisconnect or show
    // the "Lost Connection" message.
    unregisterConnectionAttributes();
    if (mSocket != null) {
      mSocket.disconnect();
      // After this, makeConnection does nothing until a subclass creates a new socket.
      mSocket = null;
    }
  }

  protected abstract void updatePushToken();

  public void registerConnectionAttributes() {
    try {
      if (mSocket != null) {
        mSocket.on(Socket.EVENT_CONNECT_ERROR, onConnectionError);
        mSocket.on(Socket.EVENT_DISCONNECT, onServerDisconnect);
        mSocket.on(Socket.EVENT_CONNECT, onServerConnect);
      }
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  public void unregisterConnectionAttributes() {
    try {
      if (mSocket != null) {
        // off matches by listener identity, so it removes the same final listener objects that
        // registerConnectionAttributes passed to on.
        mSocket.off(Socket.EVENT_CONNECT_ERROR, onConnectionError);
        mSocket.off(Socket.EVENT_DISCONNECT, onServerDisconnect);
        mSocket.off(Socket.EVENT_CONNECT, onServerConnect);
      }
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * Connection errors and server disconnects both send the same reconnect message through
   * onSuccess, after logging each event argument with toString.
   */
  private final Emitter.Listener onConnectionError = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      Log.debug("SocketResponse", "onConnectionError");
      for (Object arg : args) {
        Log.debug("SocketResponse", arg.toString());
      }
      if (displayCallback != null) {
        displayCallback.onSuccess("Lost Connection. We are trying to connect you again!");
      }
    }
  };

  private final Emitter.Listener onServerDisconnect = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      Log.debug("SocketResponse", "onServerDisconnection");
      for (Object arg : args) {
        Log.debug("SocketResponse", arg.toString());
      }
      if (displayCallback != null) {
        displayCallback.onSuccess("Lost Connection. We are trying to connect you again!");
      }
    }
  };

  private final Emitter.Listener onServerConnect = new Emitter.Listener() {
    @Override
    public void call(Object... args) {
      Log.debug("SocketResponse", "onServerConnected");
      for (Object arg : args) {
        Log.debug("Socket Response", arg.toString());
      }
      if (displayCallback != null) {
        displayCallback.onSuccess("Server Connected!");
      }
    }
  };

  public interface ApplicationCallback<T> {
    void onSuccess(T data);

    /**
     * The default failure handlers only log under TAG; implementers override them when the UI must
     * react.
     */
    default void onFail(String message) {
      Log.error(TAG, message);
    }

    default void onError(Exception exception) {
      Log.error(TAG, exception.getMessage(), exception);
    }
  }


}
