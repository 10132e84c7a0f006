/*
 * The page half of the SDK's JS bridge. The page calls native handlers with
 * KlevinJsBridge.callHandler(name, data, callback) and offers its own with
 * KlevinJsBridge.registerHandler(name, function (data, reply) {...}). Messages go to the app as
 * JSON through window.KlevinNative.postMessage; the app's come in through _handleMessageFromNative.
 */
(function (root, factory) {
  if (typeof module === 'object' && module.exports) {
    module.exports = factory(root);
  } else {
    root.KlevinJsBridge = factory(root);
  }
})(this, function (root) {
  var handlers = {};
  var callbacks = {};
  var uid = 0;

  function send(message) {
    root.KlevinNative.postMessage(JSON.stringify(message));
  }

  return {
    callHandler: function (name, data, callback) {
      var message = { handlerName: name, data: data };
      if (callback) {
        message.callbackId = 'js_' + (++uid);
        callbacks[message.callbackId] = callback;
      }
      send(message);
    },
    registerHandler: function (name, handler) {
      handlers[name] = handler;
    },
    _handleMessageFromNative: function (json) {
      var message = JSON.parse(json);
      if (message.responseId) {
        var callback = callbacks[message.responseId];
        delete callbacks[message.responseId];
        if (callback) {
          callback(message.responseData);
        }
        return;
      }
      var handler = handlers[message.handlerName];
      var reply = function (result) {
        if (message.callbackId) {
          send({ responseId: message.callbackId, responseData: result });
        }
      };
      if (handler) {
        handler(message.data, reply);
      }
    }
  };
});
