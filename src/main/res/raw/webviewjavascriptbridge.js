(function() {
    if (window.WebViewJavascriptBridge) { return; }
    var messageHandlers = {};
    var responseCallbacks = {};
    var uniqueId = 1;
    var messageHandler;

    function init(handler) {
        if (messageHandler) { throw new Error('WebViewJavascriptBridge.init called twice'); }
        messageHandler = handler;
    }

    function send(data, responseCallback) {
        doSend({ data: data }, responseCallback);
    }

    function registerHandler(handlerName, handler) {
        messageHandlers[handlerName] = handler;
    }

    function callHandler(handlerName, data, responseCallback) {
        doSend({ data: data, handlerName: handlerName }, responseCallback);
    }

    function doSend(message, responseCallback) {
        var callbackId = null;
        if (responseCallback) {
            callbackId = 'js_cb_' + (uniqueId++);
            responseCallbacks[callbackId] = responseCallback;
        }
        var data = message.data;
        if (typeof data !== 'string' && data !== undefined && data !== null) { data = JSON.stringify(data); }
        _WebViewJavascriptBridge._handleMessageFromJs(data === undefined ? null : data, null, null,
            callbackId, message.handlerName || null);
    }

    function handleMessageFromJava(messageJSON) {
        var message = JSON.parse(messageJSON);
        if (message.responseId) {
            var callback = responseCallbacks[message.responseId];
            if (callback) {
                callback(message.responseData);
                delete responseCallbacks[message.responseId];
            }
            return;
        }
        var responseCallback;
        if (message.callbackId) {
            var callbackResponseId = message.callbackId;
            responseCallback = function(responseData) {
                if (typeof responseData !== 'string') { responseData = JSON.stringify(responseData); }
                _WebViewJavascriptBridge._handleMessageFromJs(null, callbackResponseId, responseData, null, null);
            };
        }
        var handler = message.handlerName ? messageHandlers[message.handlerName] : messageHandler;
        if (handler) { handler(message.data, responseCallback); }
    }

    window.WebViewJavascriptBridge = {
        init: init,
        send: send,
        registerHandler: registerHandler,
        callHandler: callHandler,
        _handleMessageFromJava: handleMessageFromJava
    };
    var readyEvent = document.createEvent('Events');
    readyEvent.initEvent('WebViewJavascriptBridgeReady');
    readyEvent.bridge = window.WebViewJavascriptBridge;
    document.dispatchEvent(readyEvent);
})();
